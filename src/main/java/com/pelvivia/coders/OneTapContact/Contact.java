/*
 * Carries a picked contact's id and name between activities as a Parcelable. The parcel
 * constructor reads the fields back in the order writeToParcel writes them, and CREATOR rebuilds
 * instances, for example from the picker's result list.
 */
package com.pelvivia.coders.OneTapContact;

import android.os.Parcel;
import android.os.Parcelable;

/** A device contact as the picker lists it and hands it back: its id and display name. */
public class Contact implements Parcelable {
    public String id;
    public String name;

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id before name to mirror writeToParcel; swapping either order would swap the two
     * fields on arrival.
     */
    protected Contact(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
