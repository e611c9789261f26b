/*
 * Holds one QR test profile: its asset path, directory name, a short info string, the full profile
 * text and the Base64 payload to encode, carried through a Parcel as five strings in the order
 * path, testCaseName, testCaseInfo, fullInfo, base64. The Parcel constructor is private, so
 * unparcelling goes through CREATOR.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QRTestCase implements Parcelable {
    public static final Creator<QRTestCase> CREATOR = new Creator<QRTestCase>() {
        @Override
        public QRTestCase createFromParcel(Parcel source) {
            return new QRTestCase(source);
        }

        @Override
        public QRTestCase[] newArray(int size) {
            return new QRTestCase[size];
        }
    };

    private final String path;
    private final String testCaseName;
    private final String testCaseInfo;
    private final String fullInfo;
    private final String base64;

    public QRTestCase(final String path, final String testCaseName, final String testCaseInfo, final String fullInfo, final String base64) {
        this.path = path;
        this.testCaseName = testCaseName;
        this.testCaseInfo = testCaseInfo;
        this.fullInfo = fullInfo;
        this.base64 = base64;
    }

    private QRTestCase(Parcel source) {
        this.path = source.readString();
        this.testCaseName = source.readString();
        this.testCaseInfo = source.readString();
        this.fullInfo = source.readString();
        this.base64 = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBase64() {
        return base64;
    }

    /**
     * Replaces the long literal name prefix with the short display prefix, which ends in a 0, so a
     * name ending in 3 shows 03 and one ending in 12 shows 012; a name without that prefix is
     * returned unchanged.
     */
    public String getFormattedTestCaseName() {
        return testCaseName.replace("AmexCPQR_TestCase_Profile_", "AXP CPQR 0");
    }

    public String getFullInfo() {
        return fullInfo;
    }

    public String getPath() {
        return path;
    }

    public String getTestCaseInfo() {
        return testCaseInfo;
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    /**
     * Omits base64, the only field not shown here.
     */
    @Override
    public String toString() {
        return "QRTestCase{" +
               "path='" + path + '\'' +
               ", testCaseName='" + testCaseName + '\'' +
               ", testCaseInfo='" + testCaseInfo + '\'' +
               ", fullInfo='" + fullInfo + '\'' +
               '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(testCaseName);
        dest.writeString(testCaseInfo);
        dest.writeString(fullInfo);
        dest.writeString(base64);
    }
}
