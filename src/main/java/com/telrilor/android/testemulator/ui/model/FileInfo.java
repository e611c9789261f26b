/*
 * Carries a file's name, last-modified text and size text, plus an optional numeric timestamp,
 * through a Parcel and formats them for display. All four fields are written and read in the same
 * order: fileName, lastModified, size, timestamp.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(final Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(final int size) {
            return new FileInfo[size];
        }
    };

    private final String fileName;
    private final String lastModified;
    private final String size;

    /**
     * Not final because the three-argument constructor leaves it unset, in which case it stays 0
     * and is still parcelled as 0.
     */
    private long timestamp;

    public FileInfo(Parcel source) {
        this.fileName = source.readString();
        this.lastModified = source.readString();
        this.size = source.readString();
        this.timestamp = source.readLong();
    }

    public FileInfo(final String fileName, final String lastModified, final String size) {
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.size = size;
    }

    public FileInfo(final String fileName, final String lastModified, final String size, final long timestamp) {
        this.fileName = fileName;
        this.lastModified = lastModified;
        this.size = size;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Puts the last-modified text and size in parentheses after the name, e.g. log.txt, M and 2 KB
     * give log.txt (Created on: M, size: 2 KB).
     */
    public String displayName() {
        return getFileName() + " (Created on: " + getLastModified() + ", size: " + getSize() + ")";
    }

    public String getFileName() {
        return fileName;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Just the last-modified text and the size separated by one space, without the name.
     */
    public String shortInfo() {
        return getLastModified() + " " + getSize();
    }

    /**
     * Leaves out the timestamp.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "fileName='" + fileName + '\'' +
                ", lastModified='" + lastModified + '\'' +
                ", size='" + size + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(fileName);
        dest.writeString(lastModified);
        dest.writeString(size);
        dest.writeLong(timestamp);
    }
}
