package com.lorvadex.attendance.bus.models.members;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria passed between screens as a Parcel under ARG_SEARCH_FORM. Any field may be null.
 */
public class MemberSearchForm implements Parcelable {

    public static final String ARG_SEARCH_FORM = "_searchForm";
    public static final String ENTITY_TYPE = "MemberSearchForm";

    public String FirstName;
    public String LastName;
    public String PersonalId;

    public MemberSearchForm(String firstName, String lastName, String personalId) {
        FirstName = firstName;
        LastName = lastName;
        PersonalId = personalId;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them.
     */
    protected MemberSearchForm(Parcel in) {
        FirstName = in.readString();
        LastName = in.readString();
        PersonalId = in.readString();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(PersonalId);
    }

    public static final Creator<MemberSearchForm> CREATOR = new Creator<MemberSearchForm>() {

        // This simply calls our constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public MemberSearchForm createFromParcel(Parcel in) {
            return new MemberSearchForm(in);
        }

        @Override
        public MemberSearchForm[] newArray(int size) {
            return new MemberSearchForm[size];
        }
    };
}
