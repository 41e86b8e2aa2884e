/*
 * Holds one location fix tied to a parent entity and moves it between four forms: an Android
 * Location via populateFromLocation, a database row via populateFromCursor and toContentValues, a
 * Parcel via the Parcel constructor and writeToParcel, and JSON via Jackson annotations. The
 * identity fields Id and _Id belong to EntityIdentity. The parcel path hands them to the
 * superclass first, and the JSON path exposes them through private accessors under other key
 * names. The row and parcel forms carry the same fourteen data fields, so a new field must be
 * added to all four of those methods.
 */
package com.lorvadex.attendance.bus.models.geolocations;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;
import com.lorvadex.utilities.Dates;

import org.joda.time.DateTime;

public class Geolocation extends EntityIdentity implements IDataTableObject {

    /**
     * Passed to EntityIdentity as the entity type by both public constructors.
     */
    public static final String ENTITY_TYPE = "Geolocation";

    public Float Accuracy;
    public Double Altitude;
    public String EffectiveUnivnum;
    public Float Heading;
    public Boolean IsPending;
    public Double Latitude;
    public Double Longitude;
    public String ParentId;
    public String ParentType;
    public String ServerId;
    public Float Speed;
    /**
     * Time of the fix itself, set from Location.getTime() by populateFromLocation and stored in
     * the timestamp_millis column.
     */
    public DateTime TimeStamp;

    /**
     * Appears in JSON under the key dateCreated rather than the field name, while the database
     * keeps it in the time_uploaded_millis column.
     */
    @JsonProperty("dateCreated")
    public DateTime TimeUploaded;

    public String Univnum;

    public Geolocation() {
        this ((String) null);
    }

    public Geolocation(String id) {
        super(id, ENTITY_TYPE);
    }

    /**
     * Private, so Jackson sees Id only under the key guid through this annotated accessor, not as
     * a property named Id.
     */
    @JsonGetter("guid")
    private String getId() {
        return Id;
    }

    @JsonSetter("guid")
    private void setId(String id) {
        Id = id;
    }

    /**
     * Maps the local row key _Id to the JSON key localSequenceId, paired with setLocalId below.
     */
    @JsonGetter("localSequenceId")
    private Long getLocalSequenceId() {
        return _Id;
    }

    @JsonSetter("localSequenceId")
    private void setLocalId(long localId) {
        _Id = localId;
    }

    @Override
    public void populateFromCursor(Cursor cursor) {
        CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
        // A freshly returned query cursor sits before its first row, so this steps onto row one
        // and a new result can be passed straight in. A cursor that is already positioned is read
        // at its current row.
        if (cursorWrapper.isBeforeFirst()) {
            cursorWrapper.moveToFirst();
        }

        // _id is read back here but is never put by toContentValues, so the row key is not part of
        // the values written.
        _Id = cursorWrapper.safeGetNullableLong("_id");
        Id = cursorWrapper.getString("id");
        Accuracy = cursorWrapper.safeGetNullableFloat("accuracy");
        Altitude = cursorWrapper.safeGetNullableDouble("altitude");
        EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
        Heading = cursorWrapper.safeGetNullableFloat("heading");
        IsPending = cursorWrapper.safeGetNullableBoolean("is_pending");
        Latitude = cursorWrapper.safeGetNullableDouble("latitude");
        Longitude = cursorWrapper.safeGetNullableDouble("longitude");
        ParentId = cursorWrapper.getString("parent_id");
        ParentType = cursorWrapper.getString("parent_type");
        ServerId = cursorWrapper.getString("server_id");
        Speed = cursorWrapper.safeGetNullableFloat("speed");
        TimeStamp = cursorWrapper.safeGetDateTimeLocal("timestamp_millis");
        TimeUploaded = cursorWrapper.safeGetDateTimeLocal("time_uploaded_millis");
        Univnum = cursorWrapper.getString("univnum");
    }

    /**
     * Copies only the measured values of a device fix. Id, parent, univnum, pending, server and
     * upload fields are left untouched.
     */
    public void populateFromLocation(Location location) {
        Accuracy = location.getAccuracy();
        Altitude = location.getAltitude();
        // Location calls this value bearing; it is stored here as Heading.
        Heading = location.getBearing();
        Latitude = location.getLatitude();
        Longitude = location.getLongitude();
        Speed = location.getSpeed();
        // getTime() is UTC milliseconds since the epoch, converted to a DateTime by
        // Dates.toDateTime.
        TimeStamp = Dates.toDateTime(location.getTime());
    }

    @Override
    public ContentValues toContentValues() {
        // Keys match the column names read in populateFromCursor, except _id, which is never
        // written.
        ContentValuesWrapper contentValuesWrapper = new ContentValuesWrapper(new ContentValues(19));
        contentValuesWrapper.put("id", Id);
        contentValuesWrapper.put("accuracy", Accuracy);
        contentValuesWrapper.put("altitude", Altitude);
        contentValuesWrapper.put("effective_univnum", EffectiveUnivnum);
        contentValuesWrapper.put("heading", Heading);
        contentValuesWrapper.put("is_pending", IsPending);
        contentValuesWrapper.put("latitude", Latitude);
        contentValuesWrapper.put("longitude", Longitude);
        contentValuesWrapper.put("parent_id", ParentId);
        contentValuesWrapper.put("parent_type", ParentType);
        contentValuesWrapper.put("server_id", ServerId);
        contentValuesWrapper.put("speed", Speed);
        contentValuesWrapper.put("time_uploaded_millis", TimeUploaded, false);
        contentValuesWrapper.put("timestamp_millis", TimeStamp, false);
        contentValuesWrapper.put("univnum", Univnum);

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

    protected Geolocation(Parcel in) {
        // The superclass reads its own fields first, matching super.writeToParcel. The reads below
        // must follow the exact order and types of writeToParcel, or every later field is read
        // from the wrong position.
        super(in);
        ParcelWrapper parcelWrapper = new ParcelWrapper(in);
        Accuracy = parcelWrapper.readNullableFloat();
        Altitude = parcelWrapper.readNullableDouble();
        EffectiveUnivnum = parcelWrapper.readString();
        Heading = parcelWrapper.readNullableFloat();
        IsPending = parcelWrapper.readNullableBoolean();
        Latitude = parcelWrapper.readNullableDouble();
        Longitude = parcelWrapper.readNullableDouble();
        ParentId = parcelWrapper.readString();
        ParentType = parcelWrapper.readString();
        ServerId = parcelWrapper.readString();
        Speed = parcelWrapper.readNullableFloat();
        TimeStamp = parcelWrapper.readDateTimeLocal();
        TimeUploaded = parcelWrapper.readDateTimeLocal();
        Univnum = parcelWrapper.readString();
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
        // Superclass state goes first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(dest, flags);
        ParcelWrapper parcelWrapper = new ParcelWrapper(dest);
        parcelWrapper.writeNullableFloat(Accuracy);
        parcelWrapper.writeNullableDouble(Altitude);
        parcelWrapper.writeString(EffectiveUnivnum);
        parcelWrapper.writeNullableFloat(Heading);
        parcelWrapper.writeNullableBoolean(IsPending);
        parcelWrapper.writeNullableDouble(Latitude);
        parcelWrapper.writeNullableDouble(Longitude);
        parcelWrapper.writeString(ParentId);
        parcelWrapper.writeString(ParentType);
        parcelWrapper.writeString(ServerId);
        parcelWrapper.writeNullableFloat(Speed);
        parcelWrapper.writeDateTime(TimeStamp);
        parcelWrapper.writeDateTime(TimeUploaded);
        parcelWrapper.writeString(Univnum);
    }

    /**
     * The Parcelable contract requires this static field; Android uses it to rebuild Geolocation
     * objects from parcels.
     */
    public static final Parcelable.Creator<Geolocation> CREATOR = new Parcelable.Creator<Geolocation>() {

        // This simply calls our constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public Geolocation createFromParcel(Parcel in) {
            return new Geolocation(in);
        }

        @Override
        public Geolocation[] newArray(int size) {
            return new Geolocation[size];
        }
    };
}
