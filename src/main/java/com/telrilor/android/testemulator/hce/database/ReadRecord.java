/*
 * Immutable holder for one stored record-read entry: the sfi and record values, the response, and
 * the mode, cdol and AID that go with it. All six values are strings kept exactly as passed, with
 * no parsing.
 */
package com.telrilor.android.testemulator.hce.database;

public class ReadRecord {
    private final String sfi;
    private final String record;
    private final String response;
    private final String mode;
    private final String cdol;

    //AID
    private final String aid;

    /**
     * Arguments are stored without checks; any of them may be null, and toString then prints
     * 'null' in quotes for that field.
     */
    public ReadRecord(String sfi, String record, String response, String mode, String cdol, String aid) {
        this.sfi = sfi;
        this.record = record;
        this.response = response;
        this.mode = mode;
        this.cdol = cdol;
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public String getCdol() {
        return cdol;
    }

    public String getMode() {
        return mode;
    }

    public String getRecord() {
        return record;
    }

    public String getResponse() {
        return response;
    }

    public String getSfi() {
        return sfi;
    }

    @Override
    public String toString() {
        return "ReadRecord{" +
                "sfi='" + sfi + '\'' +
                ", record='" + record + '\'' +
                ", response='" + response + '\'' +
                ", mode='" + mode + '\'' +
                ", cdol='" + cdol + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
