package com.telrilor.android.testemulator.hce.database;

/**
 * This class is used to hold the symmetric keys that are managed by the system.
 */

public class SymmetricKey {

    /* Member Variables */
	private final String keyName;
    private final String keyData;

    /* Constructor */
    public SymmetricKey(String keyName, String keyData) {
        this.keyName = keyName;
        this.keyData = keyData;
    }

    /**
     * Returns the Key Data
     * @return String - key data
     */
    public String getKeyData() {
		return keyData;
	}

    /**
     * Returns the key name
     * @return String - key name
     */
    public String getKeyName() {
		return keyName;
	}

    @Override
    public String toString() {
        // The returned text includes the raw key data, so anything that logs or prints this object
        // also exposes the key material.
        return "SymmetricKey{" +
                "keyName='" + keyName + '\'' +
                ", keyData='" + keyData + '\'' +
                '}';
    }



}
