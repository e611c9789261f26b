package com.telrilor.android.testemulator.hce.database;

/**
 * The Class SessionKeyRecord is responsible to hold session keys and derived
 * IAD while the transaction is being performed.
 */
public class SessionKeyRecord {

	private final String sessionKey;
	private final String sessionKeyEnc;
	private final String additionalIAD;
	/**
	 * Volatile because the counter is the only field that changes after construction, and a write
	 * in one thread must be seen by another reading the same record.
	 */
	private volatile String atc;


	public SessionKeyRecord(String atc, String sessionKey, String sessionKeyEnc, String additionalIAD) {
        this.atc = atc;
        this.sessionKey = sessionKey;
		this.sessionKeyEnc = sessionKeyEnc;
		this.additionalIAD = additionalIAD;
	}

	
	public final String getAdditionalIAD() {
		return this.additionalIAD;
	}

	
	public final String getAtc() {
		return this.atc;
	}

	
	public final String getSessionKey() {
		return this.sessionKey;
	}

	
	public final String getSessionKeyEnc() {
		return this.sessionKeyEnc;
	}

	
	/**
	 * The counter is the only mutable part of the record; the keys and derived data stay fixed for
	 * its lifetime.
	 */
	public void setAtc(String atc) {
		this.atc = atc;
	}

}
