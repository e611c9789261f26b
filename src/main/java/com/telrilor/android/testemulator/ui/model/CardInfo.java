/*
 * Wraps a single FileInfo so it can travel between Android components as a Parcelable;
 * writeParcelable and the Parcel constructor must agree on that one nested field.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable {
    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    private final FileInfo fileInfo;

    public CardInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Reads the nested FileInfo with FileInfo's class loader so its CREATOR can be found while
     * unparcelling.
     */
    public CardInfo(Parcel source) {
        this.fileInfo = source.readParcelable(FileInfo.class.getClassLoader());
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fileInfo, flags);
    }

    @Override
    public String toString() {
        return "CardInfo{" +
               "fileInfo=" + fileInfo +
               '}';
    }
}
