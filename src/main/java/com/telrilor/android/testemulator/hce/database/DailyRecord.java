/*
 * Holds a mode, key and value; only the key can change after construction. Its getter and setter
 * are synchronized on the instance, so a key set in one thread is visible to later reads in
 * another.
 */
package com.telrilor.android.testemulator.hce.database;

public class DailyRecord {
    private final String mode;
    private String dataKey;
    private final String dataValue;

    synchronized public final String getDataKey() {
        return dataKey;
    }

    public final String getDataValue() {
        return dataValue;
    }

    public DailyRecord(String mode, String dataKey, String dataValue) {
        this.mode = mode;
        this.dataKey = dataKey;
        this.dataValue = dataValue;
    }

    public final String getMode() {
        return mode;
    }

    synchronized public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }
}
