package com.telrilor.android.testemulator.hce.javacard;

/**
 * The Class ISOException carries a Java card status word for errors that occur
 * in the interactions with the terminal reader.
 */

public class ISOException extends Exception {

    private static final long serialVersionUID = 1L;
    private byte[] statusWord;

    /**
     * The array is kept as passed, not copied, so a caller that changes it later changes this
     * exception's status word too.
     */
    public ISOException(byte[] sw) {
        super("Java card status word exception - get status word for more details");
        statusWord = sw;

    }

    /**
     * Returns the status word information associated with this exception.
     *
     * @return statusWord - byte[] Java card status word associated with this
     * exception.
     */
    public final byte[] getStatusWord() {

        return statusWord;
    }

}
