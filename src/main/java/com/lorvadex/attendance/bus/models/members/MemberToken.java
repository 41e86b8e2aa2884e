package com.lorvadex.attendance.bus.models.members;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;

/**
 * A member's token record. It maps one to one to a row and to a plain-string Parcel entry.
 */
public class MemberToken extends EntityIdentity implements IDataTableObject {

    public static final String ENTITY_TYPE = "MemberToken";

    public String MemberId;
    public String MemberType;
    public String Token;
    public String TokenType;
    public String Status;
    public String EffectiveUnivnum;
    public String Univnum;

    public MemberToken() {
        this ((String) null);
    }

    public MemberToken(String id) {
        super(id, ENTITY_TYPE);
    }

    @Override
    public void populateFromCursor(Cursor cursor) {
        CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
        if (cursorWrapper.isBeforeFirst()) {
            cursorWrapper.moveToFirst();
        }

        _Id = cursorWrapper.safeGetNullableLong("_id");
        Id = cursorWrapper.getString("id");
        MemberId = cursorWrapper.getString("member_id");
        MemberType = cursorWrapper.getString("member_type");
        Token = cursorWrapper.getString("token");
        TokenType = cursorWrapper.getString("token_type");
        Status = cursorWrapper.getString("status");
        Univnum = cursorWrapper.getString("univnum");
        EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
    }


    @Override
    public ContentValues toContentValues() {
        // Eight columns. _Id is left to the database.
        ContentValues contentValues = new ContentValues(8);
        contentValues.put("id", Id);
        contentValues.put("member_id", MemberId);
        contentValues.put("member_type", MemberType);
        contentValues.put("token", Token);
        contentValues.put("token_type", TokenType);
        contentValues.put("status", Status);
        contentValues.put("univnum", Univnum);
        contentValues.put("effective_univnum", EffectiveUnivnum);

        return contentValues;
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
     * Reads in alphabetical field order to match writeToParcel, not in the column order.
     */
    protected MemberToken(Parcel in) {
        super(in);
        EffectiveUnivnum = in.readString();
        MemberId = in.readString();
        MemberType = in.readString();
        Status = in.readString();
        Token = in.readString();
        TokenType = in.readString();
        Univnum = in.readString();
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
        // The base class first, then the strings in alphabetical order. The constructor relies on
        // this.
        super.writeToParcel(dest, flags);
        dest.writeString(EffectiveUnivnum);
        dest.writeString(MemberId);
        dest.writeString(MemberType);
        dest.writeString(Status);
        dest.writeString(Token);
        dest.writeString(TokenType);
        dest.writeString(Univnum);
    }

    public static final Parcelable.Creator<MemberToken> CREATOR = new Parcelable.Creator<MemberToken>() {

        // This simply calls our constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public MemberToken createFromParcel(Parcel in) {
            return new MemberToken(in);
        }

        @Override
        public MemberToken[] newArray(int size) {
            return new MemberToken[size];
        }
    };
}
