package com.telrilor.android.testemulator.hce.contactless.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.database.RSAKey;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.hce.database.SymmetricKey;
import com.telrilor.android.testemulator.util.LogUtil;

import codec.HexCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.canonical.Canonicalizer;

/**
 * Static helpers for SHA-1, RSA signing and XML canonicalisation, plus per-instance triple-DES
 * state for session key and AC calculation. An instance holds mutable key buffers and must not be
 * shared across threads.
 */
public class CryptoHelper
{
  /**
   * Returns the upper-case or lower-case hex SHA-1 of the UTF-8 bytes of text, whichever HexCodec
   * produces. Returns null only if SHA-1 or UTF-8 is unavailable.
   */
  public static String SHA1(String text)
  {
    byte[] sha1 = null;
    MessageDigest md = null;
    try
    {
      md = MessageDigest.getInstance("SHA1");
      sha1 = md.digest(text.getBytes("UTF-8"));

      return HexCodec.toHex(sha1, 0, sha1.length);
    }
    catch (NoSuchAlgorithmException e)
    {
      return null;
    }
    catch (UnsupportedEncodingException e)
    {
      return null;
    }
  }

  /**
   * Use a standard XML canonicalisation tool to perform the canonicalisation <br >
   * of the supplied XML text.
   *
   * @param signatureText
   * The XML text to be canonicalised.
   * @return A String containing the canonicalised XML text.<br>
   * <code>null</code> will be returned if the data cannot be canonicalised.
   */
  public static String canonicalise(String signatureText)
  {
    ByteArrayInputStream bais = null;
    ByteArrayOutputStream baos = null;
    Document doc = null;
    byte[] canonicalisedXMLBytes = null;
    try
    {
      bais = new ByteArrayInputStream(signatureText.getBytes("UTF-8"));
      Builder parser = new Builder();
      doc = parser.build(bais);
      baos = new ByteArrayOutputStream();
      // This variant uses exclusive canonicalisation. The two-argument overload below uses the
      // inclusive form, with or without comments.
      Canonicalizer c14n = new Canonicalizer(baos, "http://www.w3.org/2001/10/xml-exc-c14n#");
      c14n.write(doc);
      canonicalisedXMLBytes = baos.toByteArray();

      return new String(canonicalisedXMLBytes, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      return null;
    }
    catch (ParsingException e)
    {
      return null;
    }
  }

  /**
   * Method to calculate the digital signature for a digest. The digest is combined with <br >
   * ASN.1 tags to create a string with PKCS#1 v1.5 DER encoded padding. The signing <br >
   * process is performed using the private key stored in the <code>RSAKey</code> object <br >
   * that is supplied.<br >
   *
   * @param digest
   * The hex value of the digest to be signed using the supplied private key.<br>
   * @param key
   * The private RSA key that is to be used to sign the supplied digest.<br>
   *
   * @return a String representation of the hex bytes that make up the signature, or<br>
   * <code>null</code> if an error occurs.
   */
  public static String getDigitalSignature(String digest, RSAKey key)
  {
    if ((digest != null) && (key != null))
    {
      // Builds a 128-byte (1024-bit) PKCS#1 v1.5 block by hand: 00 01, FF padding, a 00 separator,
      // then the SHA-1 DigestInfo prefix and the 20-byte digest. Raw RSA is then applied to this
      // block. The length fits only a 1024-bit modulus and a 40-hex-character digest.
      String digestString = "0001FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF003021300906052B0E03021A05000414" + digest;

      try
      {
        PrivateKey privKey = loadPrivateKey(key);
        byte[] digestBytes = HexCodec.toBytes(digestString);
        // Need to encode the digest to bytes
        Cipher cipher = Cipher.getInstance("RSA/None/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, privKey);
        byte[] encryptedDigest = cipher.doFinal(digestBytes);

        // Any failure, including a key of a different size, yields null rather than an exception.
        return HexCodec.toHex(encryptedDigest, 0, encryptedDigest.length);
      }
      catch (Exception e)
      {
        return null;
      }
    }

    return null;
  }

  /**
   * Method to load an RSA private key that can be used to encrypt the data.
   *
   * @param exponentString
   * Exponent of the RSA key supplied as a hexadecimal String.
   * @param modulusString
   * Modulus of the RSA key supplied as a hexadecimal String.
   * @return the <code>PrivateKey</code> that has been created for use to encrypt and digital<br >
   * signature for the signed info digest.
   */
  private static PrivateKey loadPrivateKey(String exponentString, String modulusString) throws NoSuchAlgorithmException, InvalidKeySpecException
  {
    // RSAPrivateKeySpec takes modulus first and exponent second, the reverse of this method's
    // parameters. Signum 1 keeps a leading high bit from making either value negative.
    BigInteger exponent = null;
    BigInteger modulus = null;

    exponent = new BigInteger(1, HexCodec.toBytes(exponentString));
    modulus = new BigInteger(1, HexCodec.toBytes(modulusString));

    RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
    KeyFactory keyFact = KeyFactory.getInstance("RSA");

    return keyFact.generatePrivate(privateKeySpec);
  }
  /**
   * Generates a SHA-1 hash for the input byte array.
   *
   * @param input
   * The input data.
   * @return The hash of the input data as a byte array.
   */
  public static byte[] SHA1(@NonNull byte[] input)
  {
    // Null is still checked despite @NonNull, because the annotation is not enforced at run time.
    if (input == null)
    {
      return null;
    }

    try
    {
      MessageDigest hashEngine = MessageDigest.getInstance("SHA-1");
      hashEngine.update(input, 0, input.length);
      return hashEngine.digest();
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Loads a private key for the supplied key data.
   *
   * @param key
   * Key data from a key record in the database.
   * @return The private key.
   */
  private static PrivateKey loadPrivateKey(@NonNull RSAKey key) throws NoSuchAlgorithmException, InvalidKeySpecException
  {
    if (key == null)
    {
      return null;
    }

    BigInteger exponent = new BigInteger(1, key.getPrivateExponentData());
    BigInteger modulus = new BigInteger(1, key.getModulusData());

    RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
    KeyFactory keyFact = KeyFactory.getInstance("RSA");

    return keyFact.generatePrivate(privateKeySpec);
  }

  /**
   * Returns the digital signature for the input data using the key provided.
   *
   * @param input
   * The data to be signed.
   * @param key
   * The signing key.
   * @return The digial signature for the data as a byte array.
   */
  public static byte[] getDigitalSignature(@NonNull byte[] input, @NonNull RSAKey key)
  {
    // Input is encrypted as raw RSA with no padding. The caller must supply a block already padded
    // to the modulus length.
    if ((input == null) || (key == null))
    {
      return null;
    }

    try
    {
      PrivateKey privateKey = loadPrivateKey(key);

      Cipher cipher = Cipher.getInstance("RSA/None/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, privateKey);
      return cipher.doFinal(input);
    }
    catch (GeneralSecurityException e)
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Use a standard XML canonicalisation tool to perform the canonicalisation <br >
   * of the supplied XML text.
   *
   * @param signatureText
   * The XML text to be canonicalised.
   * @param bIncludeComments
   * Boolean value indicating if comments in the text should be kept or not.
   * @return A String containing the canonicalised XML text.<br>
   * <code>null</code> will be returned if the data cannot be canonicalised.
   */
  public static String canonicalise(String signatureText, boolean bIncludeComments)
  {
    ByteArrayInputStream bais = null;
    ByteArrayOutputStream baos = null;
    Document doc = null;
    byte[] canonicalisedXMLBytes = null;
    try
    {
      bais = new ByteArrayInputStream(signatureText.getBytes("UTF-8"));
      Builder parser = new Builder();
      doc = parser.build(bais);
      baos = new ByteArrayOutputStream();
      Canonicalizer c14n = new Canonicalizer(baos, bIncludeComments);
      c14n.write(doc);
      canonicalisedXMLBytes = baos.toByteArray();

      return new String(canonicalisedXMLBytes, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      return null;
    }
    catch (ParsingException e)
    {
      return null;
    }
  }

  /**
   * Constants.
   */
  private static final String TAG = "CryptoHelper";

  /**
   * SIGN_POSITIVE, SIGN_NEGATIVE and TAG are not referenced by the shown methods.
   */
  private static final int SIGN_POSITIVE = 1;
  private static final int SIGN_NEGATIVE = -1;

  /**
   * The session key derivation block is exactly 8 bytes, one DES block.
   */
  private static final int MAX_INPUT_LENGTH = 8;

  /**
   * Values.
   */
  private boolean desCryptoAvailable;

  /**
   * Initial value used in the triple-DES encryption for the AC calculation.
   */
  private final byte[] cryptoIV = { 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Holds the first half of the AC key. acDESKeyBBytes holds the second half. Both are filled by
   * initialiseACKeys.
   */
  private byte[] acDESKeyABytes = new byte[8];

  private byte[] acDESKeyBBytes = new byte[8];

  private final int HALF_KEY_LENGTH_BYTES = 8;

  /**
   * Overwritten by every tripleDES call. If the cipher fails, it stays all zeros after the reset
   * at the start of that call.
   */
  private byte[] applicationCryptogramCurrent = { 0, 0, 0, 0, 0, 0, 0, 0 };

  public CryptoHelper()
  {
  }

  /**
   * Utility method to create the XML Digital Signature block. SHA-1 is used.
   *
   * @param digestSource
   * Source data used to provide the digest.
   * @param key
   * Key and certificate details.
   * @param bAddKeyInfo
   * Boolean value indicating if key information should be added to the signature. If <br >
   * true then the RSA key value is added.
   * @return A String containing the Signature Block information.
   */
  public static String createXMLSignatureBlock(String digestSource, @NonNull RSAKey key, boolean bAddKeyInfo)
  {
    // Canonicalise digest text
    String canonicalisedDigestSource = canonicalise(digestSource);
    // Both canonicalisations must succeed. The signed-info result is not null-checked, so a
    // failure there surfaces as an exception further down.
    if (canonicalisedDigestSource == null)
    {
      return null;
    }

    String digest = SHA1(canonicalisedDigestSource);
    String digestValue = android.util.Base64.encodeToString(HexCodec.toBytes(digest), android.util.Base64.NO_WRAP);

    // The SignedInfo text is assembled literally and then canonicalised with comments kept
    // (inclusive c14n). This matches the CanonicalizationMethod it declares. The same canonical
    // text is both hashed for the signature and embedded in the output.
    StringBuilder signedInfo = new StringBuilder(LogUtil.constructTag(LogConstants.TAG_SIGNED_INFO_WITH_NAMESPACE)).append(LogUtil.constructTag(LogConstants.TAG_CANONICALISATION_METHOD)).append(LogUtil.constructTag(LogConstants.TAG_SIGNATURE_METHOD)).append(LogUtil.constructTag(LogConstants.TAG_REFERENCE_URI)).append(LogUtil.constructTag(LogConstants.TAG_TRANSFORMS)).append(LogUtil.constructTag(LogConstants.TAG_TRANSFORM_ALGO)).append(LogUtil.constructEndTag(LogConstants.TAG_TRANSFORMS)).append(LogUtil.constructTag(LogConstants.TAG_DIGEST_METHOD_ALGO)).append(LogUtil.constructTag(LogConstants.TAG_DIGEST_VALUE)).append(digestValue).append(LogUtil.constructEndTag(LogConstants.TAG_DIGEST_VALUE)).append(LogUtil.constructEndTag(LogConstants.TAG_REFERENCE)).append(LogUtil.constructEndTag(LogConstants.TAG_SIGNED_INFO));

    String canonicalisedSignedInfo = canonicalise(signedInfo.toString(), true);
    String digitalSignature = getDigitalSignature(SHA1(canonicalisedSignedInfo), key);
    String signatureValue = android.util.Base64.encodeToString(HexCodec.toBytes(digitalSignature), android.util.Base64.NO_WRAP);

    // Start building the signature tag
    StringBuilder signature = new StringBuilder(LogUtil.constructTag(LogConstants.TAG_SIGNATURE_START));

    // Add the canonicalised signed info data
    signature.append(canonicalisedSignedInfo);

    // Add the signature data
    signature.append(LogUtil.constructTag(LogConstants.TAG_SIGNATURE_VALUE));
    signature.append(signatureValue);
    signature.append(LogUtil.constructEndTag(LogConstants.TAG_SIGNATURE_VALUE));

    // Add keyinfo item to the text
    signature.append(LogUtil.constructTag(LogConstants.TAG_KEY_INFO));

    signature.append(LogUtil.constructTag(LogConstants.TAG_KEY_NAME));
    signature.append(key.getName());
    signature.append(LogUtil.constructEndTag(LogConstants.TAG_KEY_NAME));

    if (bAddKeyInfo)
    {
      // Add the RSA key value
      signature.append(LogUtil.constructTag(LogConstants.TAG_KEY_VALUE));
      signature.append(LogUtil.constructTag(LogConstants.TAG_RSA_KEY_VALUE));
      signature.append(LogUtil.constructTag(LogConstants.TAG_RSA_MODULUS));
      signature.append(android.util.Base64.encodeToString(key.getModulusData(), android.util.Base64.NO_WRAP));
      signature.append(LogUtil.constructEndTag(LogConstants.TAG_RSA_MODULUS));
      signature.append(LogUtil.constructTag(LogConstants.TAG_RSA_EXPONENT));
      // The public exponent is stored as hex and the modulus as bytes, so only the exponent needs
      // decoding before Base64.
      String exponent = key.getExponentString();
      signature.append(android.util.Base64.encodeToString(HexCodec.toBytes(exponent), android.util.Base64.NO_WRAP));
      signature.append(LogUtil.constructEndTag(LogConstants.TAG_RSA_EXPONENT));
      signature.append(LogUtil.constructEndTag(LogConstants.TAG_RSA_KEY_VALUE));
      signature.append(LogUtil.constructEndTag(LogConstants.TAG_KEY_VALUE));
    }

    signature.append(LogUtil.constructEndTag(LogConstants.TAG_KEY_INFO));
    signature.append(LogUtil.constructEndTag(LogConstants.TAG_SIGNATURE));

    return signature.toString();
  }

  /**
   * Loops without a body; nothing is printed.
   */
  private static void print(String text)
  {
    int maxLogSize = 200;
    for (int i = 0; i < (text.length() / maxLogSize); i++)
    {
    }
  }

  /**
   * Performs an XOR operation on each byte in the input array <code>input</code> with the supplied<br >
   * <code>xorValue</code> and returns the output in the <code>output</code> array.
   *
   * @param input
   * The input byte array to XOR
   * @param xorValue
   * The XOR value to apply to each byte
   * @return The resulting XOR'd array
   */
  private byte[] xorArray(byte[] input, byte xorValue)
  {
    byte[] output = new byte[input.length];
    for (int i = 0; i < input.length; i++)
    {
      // compute output for each byte
      // byte xor with xorValue
      output[i] = (byte) (input[i] ^ xorValue);
    } // end of for loop
    return output;
  }

  /**
   * Calculates a session key from the supplied key and card data.<br>
   * <br >
   * The PAN (with any 'F' padding removed) is followed by the expiry date, or by "00" if no<br>
   * expiry date is supplied. The resulting data is justified into an 8-byte block:
   *
   * <p >
   * <ol >
   * <li >If the length is greater than 8 then the rightmost 8 bytes are used.
   * <li >If the length is equal to 8 then no formatting needs to be applied.
   * <li >If the length is less than 8 then the data is right justified.
   * </ol>
   *
   * <p >
   * The block and its one's complement are each encrypted with a triple-DES key derived from the<br>
   * 16-byte key data, using ECB mode, and the two 8-byte results make up a 16-byte session key.
   *
   * @param sessionKey
   * SymmetricKey object containing the key data
   * @param pan
   * RegistrationRecord object containing the PAN
   * @param expiryDate
   * RegistrationRecord object containing the expiry date
   * @return The session key as a hex string, or <code>null</code> if it cannot be calculated.
   */
  public String calculateSessionKey(@NonNull SymmetricKey sessionKey, @NonNull RegistrationRecord pan, @Nullable RegistrationRecord expiryDate)
  {
    if ((sessionKey == null) || (pan == null))
    {
      return null;
    }

    // Every F is stripped, not just trailing padding. A leading 0 then restores an even nibble
    // count. For example, a 15-digit PAN plus F becomes 15 digits and is padded to 16.
    String hexPAN = pan.getDataValue().replace("F", "");
    if (hexPAN.length() % 2 != 0)
    {
      hexPAN = "0".concat(hexPAN);
    }

    String formattedHexString = null;

    if (expiryDate != null)
    {
      formattedHexString = (new StringBuilder(hexPAN)).append(expiryDate.getDataValue()).toString();
    }
    else
    {
      formattedHexString = hexPAN.concat("00");
    }

    byte[] compositeDataToEncrypt = HexCodec.toBytes(formattedHexString);
    int formattedHexLength = compositeDataToEncrypt.length;
    byte[] encryptionData = new byte[8];
    // j is the distance from 8. For 10 bytes, j = 2 and bytes 2..9 are kept. For 6 bytes, j = 2
    // and the data lands at offset 2, leaving two leading zero bytes.
    int j = Math.abs(MAX_INPUT_LENGTH - formattedHexLength);

    /*
     * Perform a justification.
     */
    if (formattedHexLength > MAX_INPUT_LENGTH)
    {
      // Keep the rightmost 8 bytes
      System.arraycopy(compositeDataToEncrypt, j, encryptionData, 0, MAX_INPUT_LENGTH);
    }
    else if (formattedHexLength < MAX_INPUT_LENGTH)
    {
      // Data is right aligned
      System.arraycopy(compositeDataToEncrypt, 0, encryptionData, j, formattedHexLength);
    }
    else
    {
      System.arraycopy(compositeDataToEncrypt, 0, encryptionData, 0, formattedHexLength);
    }

    /*
     * Generate the temporary key.
     */
    byte[] temporaryKey = new byte[24];
    // Copy bytes into temporary key
    byte[] tempTemporaryKey = HexCodec.toBytes(sessionKey.getKeyData());
    // Expects 16 key bytes. K1 and K2 are laid out, then K1 is repeated as K3 to form the 24-byte
    // double-length triple-DES key DESedeKeySpec needs. Longer key data overflows the array and
    // throws.
    System.arraycopy(tempTemporaryKey, 0, temporaryKey, 0, tempTemporaryKey.length);
    // Copy the first half of the key bytes into the last half
    System.arraycopy(tempTemporaryKey, 0, temporaryKey, 16, HALF_KEY_LENGTH_BYTES);
    // 1's Compliment the data to encrypt
    byte[] secondBlockToEncrypt = xorArray(encryptionData, (byte) 0xFF);
    byte[] result1 = null;
    byte[] result2 = null;

    try
    {
      DESedeKeySpec ks = new DESedeKeySpec(temporaryKey);
      SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
      SecretKey key = skf.generateSecret(ks);
      Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, key);

      // PKCS5 padding adds a second block to the 8-byte input. Only the first 8 bytes of output
      // are kept, which equal the ECB encryption of the block.
      byte[] output = cipher.doFinal(encryptionData);
      result1 = new byte[8];
      System.arraycopy(output, 0, result1, 0, 8);

      // Re-initialise the cipher for the second block
      cipher.init(Cipher.ENCRYPT_MODE, key);
      output = cipher.doFinal(secondBlockToEncrypt);
      result2 = new byte[8];
      System.arraycopy(output, 0, result2, 0, 8);
    }
    catch (Exception e)
    {
    }

    // Any crypto failure leaves a result null and the method returns null.
    if ((result1 == null) || (result2 == null))
    {
      return null;
    }

    byte[] sesKey = new byte[16];
    System.arraycopy(result1, 0, sesKey, 0, 8);
    System.arraycopy(result2, 0, sesKey, 8, 8);

    return HexCodec.toHex(sesKey, 0, sesKey.length);
  }

  /**
   * Initialise the Triple-DES keys used for the AC calculation.
   *
   * @param key16Bytes
   * 16-bytes of key data used to derive the triple-DES key.
   * @return True if initialisation successful, false otherwise.
   */
  public boolean initialiseACKeys(@NonNull byte[] key16Bytes)
  {
    // Cleared first so a failed call never leaves an earlier key marked as available.
    desCryptoAvailable = false;

    /*
     * Check the data supplied.
     */
    if ((key16Bytes == null) || (key16Bytes.length != (HALF_KEY_LENGTH_BYTES * 2)))
    {
      // The initialisation is not possible
      return false;
    }

    /*
     * Copy the first 8 bytes into the A key.
     */
    System.arraycopy(key16Bytes, 0, acDESKeyABytes, 0, HALF_KEY_LENGTH_BYTES);

    /*
     * Copy the second 8 bytes into the B key.
     */
    System.arraycopy(key16Bytes, HALF_KEY_LENGTH_BYTES, acDESKeyBBytes, 0, HALF_KEY_LENGTH_BYTES);

    desCryptoAvailable = true;

    return true;
  }

  /**
   * Calculates a "DES in CBC" algorithm using a triple-DES padded key and 8-byte padded data.
   *
   * @param input
   * Data to receive triple-DES algorithm.
   * @return 8 byte CBC data.
   */
  public byte[] tripleDES(@NonNull byte[] input)
  {
    // Reset working and current application cryptogram, in a new array so that an earlier result
    // stays as it was.
    applicationCryptogramCurrent = new byte[8];

    /*
     * Check is data is 8-byte alignment.
     */
    int inputDataLength = input.length;
    byte[] suppliedData = null;

    if ((inputDataLength % 8) == 0)
    {
      suppliedData = new byte[inputDataLength];
      System.arraycopy(input, 0, suppliedData, 0, suppliedData.length);
    }
    else
    {
      // Pad the supplied data to 8-byte alignment.
      suppliedData = new byte[inputDataLength + (8 - (input.length % 8))];
      Arrays.fill(suppliedData, (byte) 0);
      System.arraycopy(input, 0, suppliedData, 0, inputDataLength);
    }

    byte[] workingField = null;
    SecretKeySpec keyA = null;
    SecretKeySpec keyB = null;

    try
    {
      keyA = new SecretKeySpec(acDESKeyABytes, "DES");
      keyB = new SecretKeySpec(acDESKeyBBytes, "DES");

      Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
      IvParameterSpec iv = new IvParameterSpec(cryptoIV);

      /*
       * Perform the "DES in CBC" algorithm.
       */

      des.init(Cipher.ENCRYPT_MODE, keyA, iv);

      // Empty input gives an empty result, and indexing the last 8 bytes below then throws
      // ArrayIndexOutOfBoundsException, which is not caught.
      workingField = des.doFinal(suppliedData);

      /*
       * Extract the last 8 bytes of the encrypted data.
       */
      byte[] lastEightBytesData = new byte[8];

      for (int count = 0; count < 8; count++)
      {
        lastEightBytesData[count] = workingField[workingField.length - 8 + count];
      }

      // Single-DES CBC-MAC under key A, then decrypt with B and encrypt with A on the last block.
      // This is the retail MAC form. With a zero IV, the single-block CBC steps act as ECB.
      des.init(Cipher.DECRYPT_MODE, keyB, iv);

      workingField = des.doFinal(lastEightBytesData);

      des.init(Cipher.ENCRYPT_MODE, keyA, iv);

      applicationCryptogramCurrent = des.doFinal(workingField);
    }
    catch (NoSuchAlgorithmException e)
    {
      // Any exception caught is ignored
    }
    catch (NoSuchPaddingException e)
    {
      // Any exception caught is ignored
    }
    catch (InvalidKeyException e)
    {
      // Any exception caught is ignored
    }
    catch (InvalidAlgorithmParameterException e)
    {
      // Any exception caught is ignored
    }
    catch (IllegalBlockSizeException e)
    {
      // Any exception caught is ignored
    }
    catch (BadPaddingException e)
    {
      // Any exception caught is ignored
    }

    // Keys are not checked against desCryptoAvailable. Before initialiseACKeys succeeds, the
    // all-zero buffers are used as keys.
    return applicationCryptogramCurrent;
  }
}
