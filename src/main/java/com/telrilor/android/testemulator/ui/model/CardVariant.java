/*
 * Holds one card variant as four strings carried through a Parcel, and derives a log-file name
 * prefix and a readable expiry from them. writeToParcel and the Parcel constructor use the same
 * order, path, expiry, info, label, and any new field must keep that order on both sides.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CardVariant implements Parcelable {
    public static final Creator<CardVariant> CREATOR = new Creator<CardVariant>() {
        @Override
        public CardVariant createFromParcel(final Parcel source) {
            return new CardVariant(source);
        }

        @Override
        public CardVariant[] newArray(final int size) {
            return new CardVariant[size];
        }
    };

    private final String path;
    private final String expiry;
    private final String info;
    private final String label;

    /**
     * Field initialisers run in every constructor, so each instance, including an unparcelled one,
     * gets its own formatters; month names follow the default locale.
     */
    private final SimpleDateFormat sourceFormatter = new SimpleDateFormat("yy MM dd");
    private final SimpleDateFormat destinationFormatter = new SimpleDateFormat("dd MMM yyyy");

    public CardVariant(final String path, final String expiry, final String info, final String label) {
        this.path = path;
        this.expiry = expiry;
        this.info = info;
        this.label = label;
    }

    public CardVariant(Parcel source) {
        this.path = source.readString();
        this.expiry = source.readString();
        this.info = source.readString();
        this.label = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * E.g. aid X and label Gold give X_Gold_, with the trailing underscore left for whatever
     * follows.
     */
    public String generateLogFilePreamble(String aid) {
        return aid + "_" + label + "_";
    }

    /**
     * Reads expiry as year, month, day and writes it day first, so 25 12 31 becomes 31 Dec 2025;
     * on a ParseException the trace is printed and the unchanged expiry is used.
     */
    public String getExpiry() {
        String reformattedExpiry = expiry;
        try {
            final Date date = sourceFormatter.parse(expiry);
            reformattedExpiry = destinationFormatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "Expiry: " + reformattedExpiry;
    }

    public String getInfo() {
        return info;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(path);
        dest.writeString(expiry);
        dest.writeString(info);
        dest.writeString(label);
    }
}
