/*
 * Describes one member's photo: name, extension, size, modification time and owner, plus the
 * string field Base64EncodedBytes. The database row written by toContentValues and read by
 * populateFromCursor holds only the descriptive fields. Base64EncodedBytes is carried only through
 * the Parcel constructor and writeToParcel, so a photo loaded from a cursor has that field null.
 */
package com.lorvadex.attendance.bus.models.members;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;

import org.joda.time.DateTime;

public class MemberPhoto extends EntityIdentity implements IDataTableObject {

    public static final String ENTITY_TYPE = "MemberPhoto";

    public String Base64EncodedBytes;
    public String Extension;
    public DateTime LastModified;
    public String MemberId;
    public String MemberType;
    public String Name;
    /**
     * Size is kept as text in the row and in the parcel.
     */
    public String Size;
    public String EffectiveUnivnum;
    public String Univnum;

    public MemberPhoto() {
        this ((String) null);
    }

    public MemberPhoto(String id) {
        super(id, ENTITY_TYPE);
    }

    @Override
    public void populateFromCursor(Cursor cursor) {
        CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
        // Steps a fresh cursor onto its first row before reading columns.
        if (cursorWrapper.isBeforeFirst()) {
            cursorWrapper.moveToFirst();
        }

        _Id = cursorWrapper.safeGetNullableLong("_id");
        Id = cursorWrapper.getString("id");
        MemberId = cursorWrapper.getString("member_id");
        MemberType = cursorWrapper.getString("member_type");
        Name = cursorWrapper.getString("name");
        Extension = cursorWrapper.getString("extension");
        Size = cursorWrapper.getString("size");
        LastModified = cursorWrapper.safeGetDateTimeLocal("last_modified_millis");
        Univnum = cursorWrapper.getString("univnum");
        EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
    }

    @Override
    public ContentValues toContentValues() {
        // Nine keys are put below, matching the capacity. _id and Base64EncodedBytes are not
        // written.
        ContentValuesWrapper contentValuesWrapper = new ContentValuesWrapper(new ContentValues(9));
        contentValuesWrapper.put("id", Id);
        contentValuesWrapper.put("member_id", MemberId);
        contentValuesWrapper.put("member_type", MemberType);
        contentValuesWrapper.put("name", Name);
        contentValuesWrapper.put("extension", Extension);
        contentValuesWrapper.put("size", Size);
        contentValuesWrapper.put("last_modified_millis", LastModified, false);
        contentValuesWrapper.put("univnum", Univnum);
        contentValuesWrapper.put("effective_univnum", EffectiveUnivnum);

        return contentValuesWrapper.getValues();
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

    protected MemberPhoto(Parcel in) {
        // Superclass fields come first. The reads below must match the order and types used in
        // writeToParcel.
        super(in);
        ParcelWrapper parcelWrapper = new ParcelWrapper(in);
        Base64EncodedBytes = parcelWrapper.readString();
        EffectiveUnivnum = parcelWrapper.readString();
        Extension = parcelWrapper.readString();
        LastModified = parcelWrapper.readDateTimeLocal();
        MemberId = parcelWrapper.readString();
        MemberType = parcelWrapper.readString();
        Name = parcelWrapper.readString();
        Size = parcelWrapper.readString();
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
        // Superclass state goes first so that super(in) in the Parcel constructor reads it back
        // first.
        super.writeToParcel(dest, flags);
        ParcelWrapper parcelWrapper = new ParcelWrapper(dest);
        parcelWrapper.writeString(Base64EncodedBytes);
        parcelWrapper.writeString(EffectiveUnivnum);
        parcelWrapper.writeString(Extension);
        parcelWrapper.writeDateTime(LastModified);
        parcelWrapper.writeString(MemberId);
        parcelWrapper.writeString(MemberType);
        parcelWrapper.writeString(Name);
        parcelWrapper.writeString(Size);
        parcelWrapper.writeString(Univnum);
    }

    /**
     * The Parcelable contract requires this static field; Android uses it to rebuild MemberPhoto
     * objects from parcels.
     */
    public static final Parcelable.Creator<MemberPhoto> CREATOR = new Parcelable.Creator<MemberPhoto>() {

        // This simply calls our constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public MemberPhoto createFromParcel(Parcel in) {
            return new MemberPhoto(in);
        }

        @Override
        public MemberPhoto[] newArray(int size) {
            return new MemberPhoto[size];
        }
    };
}
