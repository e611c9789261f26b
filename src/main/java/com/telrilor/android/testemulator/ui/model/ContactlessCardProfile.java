/*
 * Groups several CardVariant entries under a card name and a grouping label, and carries them
 * through a Parcel. The two strings come first, then the variants array, which is written with
 * writeTypedArray and rebuilt with createTypedArray using CardVariant.CREATOR; the Parcel
 * constructor must read in that same order.
 */
package com.telrilor.android.testemulator.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactlessCardProfile implements Parcelable {
    public static final Creator<ContactlessCardProfile> CREATOR = new Creator<ContactlessCardProfile>() {
        @Override
        public ContactlessCardProfile createFromParcel(final Parcel source) {
            return new ContactlessCardProfile(source);
        }

        @Override
        public ContactlessCardProfile[] newArray(final int size) {
            return new ContactlessCardProfile[size];
        }
    };

    private final String cardName;
    private final String grouping;
    private final CardVariant[] variants;

    public ContactlessCardProfile(final String cardName, final String grouping, final CardVariant[] variants) {
        this.cardName = cardName;
        this.grouping = grouping;
        this.variants = variants;
    }

    public ContactlessCardProfile(Parcel source) {
        this.cardName = source.readString();
        this.grouping = source.readString();
        this.variants = source.createTypedArray(CardVariant.CREATOR);
    }

    /**
     * Builds a new profile from the same field values; the variants array itself is shared, so
     * assigning an element through one profile shows through the other.
     */
    public ContactlessCardProfile copy() {
        return new ContactlessCardProfile(getCardName(), getGrouping(), getVariants());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCardName() {
        return cardName;
    }

    public String getGrouping() {
        return grouping;
    }

    /**
     * Returns the stored array itself, so callers see and can alter the profile's own variants.
     */
    public CardVariant[] getVariants() {
        return variants;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        dest.writeString(cardName);
        dest.writeString(grouping);
        dest.writeTypedArray(variants, flags);
    }
}
