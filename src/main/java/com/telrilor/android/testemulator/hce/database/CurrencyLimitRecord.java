/*
 * Immutable holder of a currency and three limits, all kept as the strings passed in, with no
 * parsing or range checks, so any order among the lower, upper and CVM limits is up to callers.
 */
package com.telrilor.android.testemulator.hce.database;

public class CurrencyLimitRecord {
    private final String currency;
    private final String cvmLimit;
    private final String lowerLimit;
    private final String upperLimit;

    public CurrencyLimitRecord(String currency, String cvmLimit, String lowerLimit, String upperLimit) {
        this.currency = currency;
        this.cvmLimit = cvmLimit;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getCvmLimit() {
        return cvmLimit;
    }

    public final String getLowerLimit() {
        return lowerLimit;
    }

    public final String getUpperLimit() {
        return upperLimit;
    }
}
