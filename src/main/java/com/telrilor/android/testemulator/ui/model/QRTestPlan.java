/*
 * Immutable record of a test plan's name, display text and optional expiry date, made Parcelable
 * so it can travel in an Intent extra. writeToParcel and the private Parcel constructor must use
 * the same order: name, then display text, then the expiry as epoch milliseconds.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class QRTestPlan implements Parcelable {

    public final String testPlanName;
    public final String testPlanDisplay;
    public final Date testPlanExpiry;

    public QRTestPlan(String testPlanName, String testPlanDisplay, Date testPlanExpiry) {
        this.testPlanName = testPlanName;
        this.testPlanDisplay = testPlanDisplay;
        this.testPlanExpiry = testPlanExpiry;
    }

    private QRTestPlan(Parcel in) {
        testPlanName = in.readString();
        testPlanDisplay = in.readString();
        long testDate = in.readLong();
        // A stored 0 stands for no expiry, so an expiry of exactly epoch zero reads back as null.
        if (testDate != 0) {
            testPlanExpiry = new Date(testDate);
        } else {
            testPlanExpiry = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTestPlanName() {
        return testPlanName;
    }

    public String getTestPlanDisplay() {
        return testPlanDisplay;
    }

    public Date getTestPlanExpiry() {
        return testPlanExpiry;
    }

    public static final Parcelable.Creator<QRTestPlan> CREATOR = new Parcelable.Creator<QRTestPlan>() {
        public QRTestPlan createFromParcel(Parcel in) {
            return new QRTestPlan(in);
        }

        public QRTestPlan[] newArray(int size) {
            return new QRTestPlan[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testPlanName);
        dest.writeString(testPlanDisplay);
        // A null Date cannot be written as a long, so a missing expiry is written as 0, which the
        // Parcel constructor turns back into null.
        if (testPlanExpiry != null) {
            dest.writeLong(testPlanExpiry.getTime());
        } else {
            dest.writeLong(0);
        }
    }
}
