/*
 * Immutable holder for one cryptogram-generation entry: a P1 value, the expected command data
 * length, a format number, a mode, an IAD preamble and four response fields, all tied to an AID.
 * Every value is fixed in the constructor and returned unchanged, and nothing here parses or
 * checks them.
 */
package com.telrilor.android.testemulator.hce.database;

public class GenACRecord {
    //P1
    private final String p1;

    //Length of the Command Data
    private final int commandDataLength;

    private final String iadPreamble;

    private final String mode;

    private final int format;

    private final String cryptogramInformationData;
    private final String applicationTransactionCounter;
    private final String applicationCryptogram;
    private final String signedDynamicData;

    //AID
    private final String aid;

    /**
     * The parameter order differs from the field order: p1 and aid come last, after
     * signedDynamicData. Several adjacent parameters are Strings, so positional calls must follow
     * this signature exactly or values land silently in the wrong field.
     */
    public GenACRecord(int commandDataLength, String iadPreamble, String mode, int format,
                       String cryptogramInformationData, String applicationTransactionCounter,
                       String applicationCryptogram, String signedDynamicData, String p1, String aid) {
        this.commandDataLength = commandDataLength;
        this.iadPreamble = iadPreamble;
        this.mode = mode;
        this.format = format;
        this.cryptogramInformationData = cryptogramInformationData;
        this.applicationTransactionCounter = applicationTransactionCounter;
        this.applicationCryptogram = applicationCryptogram;
        this.signedDynamicData = signedDynamicData;
        this.p1 = p1;
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public int getCommandDataLength() {
        return commandDataLength;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public int getFormat() {
        return format;
    }

    public String getIadPreamble() {
        return iadPreamble;
    }

    public String getMode() {
        return mode;
    }

    public String getP1() {
        return p1;
    }

    public String getSignedDynamicData() {
        return signedDynamicData;
    }

    @Override
    public String toString() {
        // Prints all ten fields with the strings in quotes, so a null string appears as 'null' and
        // an empty one as ''.
        return "GenACRecord{" +
                "commandDataLength=" + commandDataLength +
                ", iadPreamble='" + iadPreamble + '\'' +
                ", mode='" + mode + '\'' +
                ", format=" + format +
                ", cryptogramInformationData='" + cryptogramInformationData + '\'' +
                ", applicationTransactionCounter='" + applicationTransactionCounter + '\'' +
                ", applicationCryptogram='" + applicationCryptogram + '\'' +
                ", signedDynamicData='" + signedDynamicData + '\'' +
                ", p1='" + p1 + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
