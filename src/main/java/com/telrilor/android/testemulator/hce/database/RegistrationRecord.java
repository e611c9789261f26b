/*
 * Holds one registration entry as five strings fixed at construction and read back through
 * getters. Equality and hashing look only at the mode and data key, so the other three fields
 * never make two records differ.
 */
package com.telrilor.android.testemulator.hce.database;

/**
 * This class keeps track of each registration data record.
 */

public class RegistrationRecord {

	private final String mode;
	private final String dataKey;
	private final String dataValue;
	private final String sendFlag;
	private final String aid;

    public RegistrationRecord(String mode, String dataKey, String dataValue,
                              String sendFlag, String aid) {
		
		this.mode = mode;
		this.dataKey = dataKey;
		this.dataValue = dataValue;
		this.sendFlag = sendFlag;
		this.aid = aid;
	}

    @Override
	public final boolean equals(Object obj) {
		
		boolean result = false;
		
		if ((obj != null) && (obj instanceof RegistrationRecord)) {
			// Calls equals on this record's own key and mode, so both must be non-null. A null key
			// or mode in the other record only gives false.
			if (this.dataKey.equals(((RegistrationRecord) obj).dataKey)
					&& (this.mode.equals(((RegistrationRecord) obj).mode))) {
				result = true;
			}
		}
		
		return result;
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

	public final String getMode() {
		return mode;
	}

	public final String getSendFlag() {
		return sendFlag;
	}

    @Override
	public final int hashCode() {
		// Adds the two hashes so records that are equal under equals share a code; the int sum may
		// overflow and wrap, which is harmless.
		return this.mode.hashCode() + this.dataKey.hashCode();
	}

    @Override
    public String toString() {
        return "RegistrationRecord{" +
                "mode='" + mode + '\'' +
                ", dataKey='" + dataKey + '\'' +
                ", dataValue='" + dataValue + '\'' +
                ", sendFlag='" + sendFlag + '\'' +
                ", aid='" + aid + '\'' +
                '}';
    }
}
