/*
 * Records one member's place on an event's bus route, along with the member's last boarding and
 * leaving points, times, stops and stop validity. Only some fields reach the database.
 * populateFromCursor and toContentValues carry Id plus EffectiveUnivnum, EventId, InRoute,
 * MemberType, RouteId and Univnum. Every Last* field travels only through the Parcel constructor
 * and writeToParcel. Parceling relies on EntityIdentity handling the identity fields first and on
 * both methods keeping one field order.
 */
package com.lorvadex.attendance.bus.models.members;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;

import org.joda.time.DateTime;

public class EventMember extends EntityIdentity implements IDataTableObject {

    public static final String ENTITY_TYPE = "EventMember";

    public String EffectiveUnivnum;
    public String EventId;
    public Boolean InRoute;
    public Double LastInLatitude;
    public Double LastInLongitude;
    public String LastInOutCode;
    public DateTime LastInOutTime;
    /**
     * Each Last*Time has both a DateTime and a Long millis twin. Both are parceled separately, and
     * nothing in this class keeps the two in step.
     */
    public Long LastInOutTimeMillis;
    public String LastInStopId;
    public Boolean LastInStopIsValid;
    public DateTime LastInTime;
    public Long LastInTimeMillis;
    public Double LastLatitude;
    public Double LastLongitude;
    public Double LastOutLatitude;
    public Double LastOutLongitude;
    public String LastOutStopId;
    public Boolean LastOutStopIsValid;
    public DateTime LastOutTime;
    public Long LastOutTimeMillis;
    public String LastStopId;
    public Boolean LastStopIsValid;
    public String MemberType;
    public String RouteId;
    public String Univnum;

    public EventMember() {
        this ((String) null);
    }

    public EventMember(String id) {
        super(id, ENTITY_TYPE);
    }

    @Override
    public void populateFromCursor(Cursor cursor) {
        CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
        // Steps a fresh cursor onto its first row; an already positioned cursor is read where it
        // stands.
        if (cursorWrapper.isBeforeFirst()) {
            cursorWrapper.moveToFirst();
        }

        // _id is read back but is not written by toContentValues.
        _Id = cursorWrapper.safeGetNullableLong("_id");
        Id = cursorWrapper.getString("id");
        EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
        EventId = cursorWrapper.getString("event_id");
        InRoute = cursorWrapper.safeGetNullableBoolean("in_route");
        MemberType = cursorWrapper.getString("member_type");
        RouteId = cursorWrapper.getString("route_id");
        Univnum = cursorWrapper.getString("univnum");
    }

    @Override
    public ContentValues toContentValues() {
        // The capacity of 7 matches the seven keys put below. The Boolean InRoute goes straight
        // into ContentValues, so a null stays null in the row.
        ContentValues contentValues = new ContentValues(7);
        contentValues.put("id", Id);
        contentValues.put("effective_univnum", EffectiveUnivnum);
        contentValues.put("event_id", EventId);
        contentValues.put("in_route", InRoute);
        contentValues.put("member_type", MemberType);
        contentValues.put("route_id", RouteId);
        contentValues.put("univnum", Univnum);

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

    protected EventMember(Parcel in) {
        // Superclass fields come first, matching super.writeToParcel. Every read after this must
        // mirror writeToParcel in order and type.
        super(in);
        ParcelWrapper parcelWrapper = new ParcelWrapper(in);
        EffectiveUnivnum = parcelWrapper.readString();
        EventId = parcelWrapper.readString();
        InRoute = parcelWrapper.readNullableBoolean();
        // From here through LastStopIsValid, the fields exist only in parcels. An object filled
        // from a cursor leaves them null.
        LastInLatitude = parcelWrapper.readNullableDouble();
        LastInLongitude = parcelWrapper.readNullableDouble();
        LastInOutCode = parcelWrapper.readString();
        LastInOutTime = parcelWrapper.readDateTimeLocal();
        LastInOutTimeMillis = parcelWrapper.readNullableLong();
        LastInStopId = parcelWrapper.readString();
        LastInStopIsValid = parcelWrapper.readNullableBoolean();
        LastInTime = parcelWrapper.readDateTimeLocal();
        LastInTimeMillis = parcelWrapper.readNullableLong();
        LastLatitude = parcelWrapper.readNullableDouble();
        LastLongitude = parcelWrapper.readNullableDouble();
        LastOutLatitude = parcelWrapper.readNullableDouble();
        LastOutLongitude = parcelWrapper.readNullableDouble();
        LastOutStopId = parcelWrapper.readString();
        LastOutStopIsValid = parcelWrapper.readNullableBoolean();
        LastOutTime = parcelWrapper.readDateTimeLocal();
        LastOutTimeMillis = parcelWrapper.readNullableLong();
        LastStopId = parcelWrapper.readString();
        LastStopIsValid = parcelWrapper.readNullableBoolean();
        MemberType = parcelWrapper.readString();
        RouteId = parcelWrapper.readString();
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
        // Superclass state must be written first because the Parcel constructor reads it first.
        super.writeToParcel(dest, flags);
        ParcelWrapper parcelWrapper = new ParcelWrapper(dest);
        parcelWrapper.writeString(EffectiveUnivnum);
        parcelWrapper.writeString(EventId);
        parcelWrapper.writeNullableBoolean(InRoute);
        parcelWrapper.writeNullableDouble(LastInLatitude);
        parcelWrapper.writeNullableDouble(LastInLongitude);
        parcelWrapper.writeString(LastInOutCode);
        parcelWrapper.writeDateTime(LastInOutTime);
        parcelWrapper.writeNullableLong(LastInOutTimeMillis);
        parcelWrapper.writeString(LastInStopId);
        parcelWrapper.writeNullableBoolean(LastInStopIsValid);
        parcelWrapper.writeDateTime(LastInTime);
        parcelWrapper.writeNullableLong(LastInTimeMillis);
        parcelWrapper.writeNullableDouble(LastLatitude);
        parcelWrapper.writeNullableDouble(LastLongitude);
        parcelWrapper.writeNullableDouble(LastOutLatitude);
        parcelWrapper.writeNullableDouble(LastOutLongitude);
        parcelWrapper.writeString(LastOutStopId);
        parcelWrapper.writeNullableBoolean(LastOutStopIsValid);
        parcelWrapper.writeDateTime(LastOutTime);
        parcelWrapper.writeNullableLong(LastOutTimeMillis);
        parcelWrapper.writeString(LastStopId);
        parcelWrapper.writeNullableBoolean(LastStopIsValid);
        parcelWrapper.writeString(MemberType);
        parcelWrapper.writeString(RouteId);
        parcelWrapper.writeString(Univnum);
    }

    /**
     * The Parcelable contract requires this static field; Android uses it to rebuild EventMember
     * objects from parcels.
     */
    public static final Parcelable.Creator<EventMember> CREATOR = new Parcelable.Creator<EventMember>() {

        // This simply calls our constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public EventMember createFromParcel(Parcel in) {
            return new EventMember(in);
        }

        @Override
        public EventMember[] newArray(int size) {
            return new EventMember[size];
        }
    };
}
