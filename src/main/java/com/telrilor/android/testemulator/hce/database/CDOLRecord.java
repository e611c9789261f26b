/*
 * Parses a hex CDOL string once, at construction, into the byte offset where each of eight known
 * tags would start in the matching data, plus the total data length. Entries that start with "9F"
 * or "5F" are read as two-byte tags, and every other entry as a one-byte tag. Getters expose the
 * results, with -1 meaning the tag was not found or the CDOL value was null.
 */
package com.telrilor.android.testemulator.hce.database;

public class CDOLRecord {
    private final String TAG = CDOLRecord.class.getSimpleName();

    private final String TAG_AMOUNT_AUTH = "9F02";
    private final String TAG_AMOUNT_OTHER = "9F03";
    private final String TAG_TERMINAL_COUNTRY_CODE = "9F1A";
    private final String TAG_TERMINAL_VERIFICATION = "95";
    private final String TAG_TRANSACTION_CURRENCY_CODE = "5F2A";
    private final String TAG_TRANSACTION_DATE = "9A";
    private final String TAG_TRANSACTION_TYPE = "9C";
    private final String TAG_UNPREDICTABLE_NUMBER = "9F37";

    private final String CdolValueHex;

    //type of the CDOL record
    private String CdolType;

    //position of each item in CDOL
    private int AmountAuthPosition = -1;
    private int AmountOtherPosition = -1;
    private int TerminalCountryCodePosition = -1;
    private int TerminalVerificationResultsPosition = -1;
    private int TransactionCurrencyCodePosition = -1;
    private int TransactionDatePosition = -1;
    private int TransactionTypePosition = -1;
    private int UnpredictableNumberPosition = -1;

    //total length of the CDOL in bytes
    private int expectedTotalCDOLLength = -1;

    /**
     * cdolType is only stored; only cdolValue is parsed.
     */
    public CDOLRecord(String cdolType, String cdolValue) {
        CdolType = cdolType;
        CdolValueHex = cdolValue;

        parsePositions();
    }

    /**
     * Keeps a running offset, so each entry's position is the sum of the declared lengths before
     * it. Example: "9F02069F03069505" gives amount-auth 0, amount-other 6, terminal verification
     * 12 and a total of 17.
     */
    private void parsePositions() {
        String buffer = CdolValueHex;

        // A null value leaves every position and the total at -1.
        if (buffer == null)
            return;

        long tagLength;
        String tag;

        int totalCDOLLength = 0;
        //loop until the end of the buffer
        while ((buffer.length() > 0)) {
            // These two prefixes are compared case-sensitively, so "9f02" takes the one-byte
            // branch even though the tag checks below ignore case, and "DF01" is read as tag "DF"
            // with length 1.
            if (buffer.startsWith("9F") || buffer.startsWith("5F")) {
                tag = buffer.substring(0, 4);
                // The length field is one hex byte, so "0A" reads as 10. A buffer shorter than 6
                // characters throws on substring.
                tagLength = Integer.parseInt(buffer.substring(4, 6), 16);

                // Tags outside the known set still add their length below, so later offsets stay
                // correct; a repeated tag keeps its last offset.
                if (tag.equalsIgnoreCase(TAG_AMOUNT_AUTH))
                    AmountAuthPosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_AMOUNT_OTHER))
                    AmountOtherPosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_TERMINAL_COUNTRY_CODE))
                    TerminalCountryCodePosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_TRANSACTION_CURRENCY_CODE))
                    TransactionCurrencyCodePosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_UNPREDICTABLE_NUMBER))
                    UnpredictableNumberPosition = totalCDOLLength;

                // The offset grows by the declared length, but the buffer advances by exactly six
                // characters for tag and length, so the string must hold no data values.
                totalCDOLLength = (int) (totalCDOLLength + tagLength);
                buffer = buffer.substring(6);
            } else {
                tag = buffer.substring(0, 2);
                // Also hex. A leftover tail shorter than 4 characters throws.
                tagLength = Integer.parseInt(buffer.substring(2, 4), 16);

                if (tag.equalsIgnoreCase(TAG_TERMINAL_VERIFICATION))
                    TerminalVerificationResultsPosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_TRANSACTION_DATE))
                    TransactionDatePosition = totalCDOLLength;
                else if (tag.equalsIgnoreCase(TAG_TRANSACTION_TYPE))
                    TransactionTypePosition = totalCDOLLength;

                totalCDOLLength = (int) (totalCDOLLength + tagLength);
                // Same rule for one-byte tags: the buffer skips only four characters, tag and
                // length.
                buffer = buffer.substring(4);
            }
        }

        // Set only after the whole buffer parses; an exception in the loop leaves the constructor
        // without a result.
        expectedTotalCDOLLength = totalCDOLLength;
    }

    /**
     * Every position getter returns a byte offset into the data the list describes, or -1.
     */
    public int getAmountAuthPosition() {
        return AmountAuthPosition;
    }

    public int getAmountOtherPosition() {
        return AmountOtherPosition;
    }

    public String getCdolType() {
        return CdolType;
    }

    public String getCdolValueHex() {
        return CdolValueHex;
    }

    public int getExpectedTotalCDOLLength() {
        return expectedTotalCDOLLength;
    }

    public int getTerminalCountryCodePosition() {
        return TerminalCountryCodePosition;
    }

    public int getTerminalVerificationResultsPosition() {
        return TerminalVerificationResultsPosition;
    }

    public int getTransactionCurrencyCodePosition() {
        return TransactionCurrencyCodePosition;
    }

    public int getTransactionDatePosition() {
        return TransactionDatePosition;
    }

    public int getTransactionTypePosition() {
        return TransactionTypePosition;
    }

    public int getUnpredictableNumberPosition() {
        return UnpredictableNumberPosition;
    }

    @Override
    public String toString() {
        return "CDOLRecord{" +
                "CdolValueHex='" + CdolValueHex + '\'' +
                ", AmountAuthPosition=" + AmountAuthPosition +
                ", AmountOtherPosition=" + AmountOtherPosition +
                ", TerminalCountryCodePosition=" + TerminalCountryCodePosition +
                ", TerminalVerificationResultsPosition=" + TerminalVerificationResultsPosition +
                ", TransactionCurrencyCodePosition=" + TransactionCurrencyCodePosition +
                ", TransactionDatePosition=" + TransactionDatePosition +
                ", TransactionTypePosition=" + TransactionTypePosition +
                ", UnpredictableNumberPosition=" + UnpredictableNumberPosition +
                ", expectedTotalCDOLLength=" + expectedTotalCDOLLength +
                ", CdolType='" + CdolType + '\'' +
                '}';
    }
}
