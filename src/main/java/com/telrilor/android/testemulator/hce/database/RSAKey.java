/*
 * Holds a named RSA key whose modulus and private exponent are hex strings and whose public
 * exponent is an int. It converts these to bytes or padded text on request, and nothing is cached,
 * so every call decodes again.
 */
package com.telrilor.android.testemulator.hce.database;

import codec.HexCodec;

public class RSAKey {
    private final String name;
    private final String modulus;
    private final int exponent;
    private final String privateExponent;

    public RSAKey(String name, String modulus, int exponent, String privateExponent) {
        this.name = name;
        this.modulus = modulus;
        this.exponent = exponent;
        this.privateExponent = privateExponent;
    }

    public int getExponent() {
        return exponent;
    }

    public String getExponentString() {
        int exp = getExponent();

        // Adds a leading zero only below 9: 3 gives "03", while 9 gives "9" and 65537 gives
        // "65537". The output is decimal, not hex.
        return exp < 9 ? "0" + exp : "" + exp;
    }

    public String getModulus() {
        return modulus;
    }

    public byte[] getModulusData() {
        return HexCodec.toBytes(modulus);
    }

    public String getName() {
        return name;
    }

    public String getPrivateExponent() {
        return privateExponent;
    }

    public byte[] getPrivateExponentData() {
        // A null private exponent returns null instead of being passed to the decoder.
        return privateExponent == null ? null : HexCodec.toBytes(privateExponent);
    }

    @Override
    public String toString() {
        return "RSAKey{" +
                "name='" + name + '\'' +
                "\nmodulus='" + modulus + '\'' +
                "\nexponent=" + exponent +
                "\nprivateExponent='" + privateExponent + '\'' +
                '}';
    }
}
