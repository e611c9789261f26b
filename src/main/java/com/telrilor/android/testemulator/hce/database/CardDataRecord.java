/*
 * Immutable holder that pairs a data key and value with the AID they belong to; all three strings
 * are stored exactly as passed, with no null or format checks.
 */
package com.telrilor.android.testemulator.hce.database;

public class CardDataRecord {
    private final String dataKey;
    private final String dataValue;
    private final String aid;

    public CardDataRecord(String dataKey, String dataValue, String aid) {
        this.dataKey = dataKey;
        this.dataValue = dataValue;
        this.aid = aid;
    }

    public String getAid() {
        return aid;
    }

    public final String getDataKey() {
        return dataKey;
    }

    public final String getDataValue() {
        return dataValue;
    }

    @Override
    public String toString() {
        return "CardDataRecord{" +
                "dataKey='" + dataKey + '\'' +
                ", dataValue='" + dataValue + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
