/*
 * Ties a test case name and a test plan to the FileInfo of the card image it uses, carries all
 * three through a Parcel, and derives display and log-file names from the card's file name. The
 * Parcel order is cardInfo, testCase, testPlan, which differs from the constructor's argument
 * order but must match between writeToParcel and the Parcel constructor.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EPTestCase implements Parcelable {
    public static final Creator<EPTestCase> CREATOR = new Creator<EPTestCase>() {
        @Override
        public EPTestCase createFromParcel(Parcel source) {
            return new EPTestCase(source);
        }

        @Override
        public EPTestCase[] newArray(int size) {
            return new EPTestCase[size];
        }
    };

    private final FileInfo cardInfo;
    private final String testCase;
    private final String testPlan;

    public EPTestCase(String testCase, FileInfo cardInfo, String testPlan) {
        this.testCase = testCase;
        this.cardInfo = cardInfo;
        this.testPlan = testPlan;
    }

    public EPTestCase(Parcel source) {
        this.cardInfo = source.readParcelable(FileInfo.class.getClassLoader());
        this.testCase = source.readString();
        this.testPlan = source.readString();
    }

    public EPTestCase copy() {
        return new EPTestCase(getTestCase(), getCardInfo(), getTestPlan());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FileInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * Removes every occurrence of the image-folder prefix and of .xml, so L3TG EP Card Images/Card
     * 01.xml becomes Card 01; cardInfo must not be null.
     */
    public String getShortFileName() {
        return cardInfo.getFileName().replace("L3TG EP Card Images/", "").replace(".xml", "");
    }

    public String getTestCase() {
        return testCase;
    }

    public String getTestPlan() {
        return testPlan;
    }

    /**
     * Same stripping as getShortFileName plus spaces turned into underscores, so test case T1 with
     * that file gives T1_Card_01_.
     */
    public String partialLogName() {
        return testCase + "_" + cardInfo.getFileName().replace("L3TG EP Card Images/", "").replace(".xml", "").replace(" ", "_") + "_";
    }

    @Override
    public String toString() {
        return "EPTestCase{" +
               "testCase='" + testCase + '\'' +
               ", cardInfo=" + cardInfo +
               ", testPlan='" + testPlan + '\'' +
               '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cardInfo, flags);
        dest.writeString(testCase);
        dest.writeString(testPlan);
    }
}
