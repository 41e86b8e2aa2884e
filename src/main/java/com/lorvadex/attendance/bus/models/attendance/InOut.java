/*
 * Holds one attendance in/out record and moves it between four forms: a local database row, an
 * Android parcel, JSON, and a copy taken from a route-stop member record. Enum fields are stored
 * as their short code strings and parsed back through the enums' lookup maps. populateFromCursor
 * and toContentValues share the same column names. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them. In JSON, several fields take names that differ from the
 * Java ones, and the entry time is written under two names.
 */
package com.lorvadex.attendance.bus.models.attendance;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;

import org.joda.time.DateTime;

/**
 * entryTime is written before entryTimeMillis. When that output is read back, setEntryTime keeps
 * the first value it receives, so entryTime is the value that takes effect.
 */
@JsonPropertyOrder({
        "entryTime",
        "entryTimeMillis"
})
public class InOut extends EntityIdentity implements IDataTableObject {

    // Type name handed to EntityIdentity by the id-based constructors.
    public static final String ENTITY_TYPE = "InOutMobile";

    public InOut() {
        // The cast selects the String overload; a bare null would match both InOut(String) and
        // InOut(Parcel) and would not compile.
        this((String) null);
    }

    public InOut(String id) {
        super(id, ENTITY_TYPE);
    }

    protected InOut(Parcel inParcel) {
        // The base reads its own state first, matching writeToParcel, which writes the base state
        // before these fields.
        super(inParcel);

        ParcelWrapper parcelWrapper = new ParcelWrapper(inParcel);

        // Every read below must keep the same order and count as the writes in writeToParcel; one
        // reordered read shifts every later field.
        String raw = parcelWrapper.readString();
        AttendanceCode = AttendanceCodes.parseOrDefault(raw, AttendanceCodes.Unknown);
        DeviceId = parcelWrapper.readString();
        EntryTime = parcelWrapper.readDateTimeLocal();

        raw = parcelWrapper.readString();
        // Unlike the attendance code, an unrecognized entry type code read here leaves EntryType
        // null rather than Unknown.
        EntryType = EntryTypes.parseOrDefault(raw, null);

        EventId = parcelWrapper.readString();
        Ignore = parcelWrapper.readNullableBoolean();
        InOutCode = parcelWrapper.readString();
        InRoute = parcelWrapper.readNullableBoolean();
        IsPending = parcelWrapper.readNullableBoolean();
        IsValidStop = parcelWrapper.readNullableBoolean();
        MemberId = parcelWrapper.readString();
        RouteId = parcelWrapper.readString();
        ServerId = parcelWrapper.readString();
        StopId = parcelWrapper.readString();
        TimeIgnored = parcelWrapper.readDateTimeLocal();
        TimeUploaded = parcelWrapper.readDateTimeLocal();
        TimeUploadedDevice = parcelWrapper.readDateTimeLocal();
        TagUid = parcelWrapper.readString();
        Univnum = parcelWrapper.readString();
    }

    public String DeviceId;
    public String EventId;
    public Boolean Ignore;
    public String InOutCode;
    public String MemberId;
    public String RouteId;
    public String StopId;
    public Boolean InRoute;
    public Boolean IsValidStop;
    public Boolean IsPending;
    public String TagUid;
    public String Univnum;
    public String ServerId;

    public AttendanceCodes AttendanceCode;

    public EntryTypes EntryType;

    public DateTime EntryTime;

    @JsonProperty("dateIgnored")
    public DateTime TimeIgnored;

    @JsonProperty("dateCreated")
    public DateTime TimeUploaded;

    // TimeUploadedDevice has no column in populateFromCursor or toContentValues, so it survives
    // only through parcels and JSON.
    @JsonProperty("dateUploadedDevice")
    public DateTime TimeUploadedDevice;

    // Serializes the enum as its short code, or null when unset, rather than as the enum name.
    @JsonGetter("attendanceCode")
    private String getAttendanceCode() {
        return AttendanceCode != null ? AttendanceCode.getCode() : null;
    }

    private void setAttendanceCode(String value) {
        // Text matching no code or name becomes Unknown rather than null.
        AttendanceCode = AttendanceCodes.parseOrDefault(value, AttendanceCodes.Unknown);
    }

    @JsonGetter("entryTime")
    private DateTime getEntryTime() {
        return EntryTime;
    }

    // Only the first value received is kept, so either JSON name can supply it
    @JsonSetter("entryTime")
    private void setEntryTime(DateTime value) {
        // Example: for JSON carrying entryTime and then entryTimeMillis, EntryTime is taken from
        // the first and the second is ignored. An EntryTime already set on the object is never
        // replaced here.
        if (EntryTime == null) {
            EntryTime = value;
        }
    }

    @JsonGetter("entryTimeMillis")
    private DateTime getEntryTimeMillis() {
        // Emits the same DateTime under a second name, so a reader expecting either name finds it.
        return getEntryTime();
    }

    @JsonSetter("entryTimeMillis")
    private void setEntryTimeMillis(DateTime value) {
        setEntryTime(value);
    }

    @JsonGetter("entryType")
    private String getEntryType() {
        return EntryType != null ? EntryType.getCode() : null;
    }

    private void setEntryType(String value) {
        // Unlike the parcel and cursor paths, this setter maps unrecognized entry type text to
        // Unknown.
        EntryType = EntryTypes.parseOrDefault(value, EntryTypes.Unknown);
    }

    @JsonGetter("localSequenceId")
    private long getLocalSequenceId() {
        // Exposes the local row id _Id in JSON as localSequenceId, and setLocalId writes it back.
        return _Id;
    }

    @JsonSetter("localSequenceId")
    private void setLocalId(long value) {
        _Id = value;
    }

    @Override
    public void populateFromCursor(Cursor inCursor) {
        CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(inCursor);

        // Only an unpositioned cursor is moved to its first row; a cursor that is already
        // positioned is read at its current row.
        if (cursorWrapper.isBeforeFirst()) {
            cursorWrapper.moveToFirst();
        }

        // toContentValues never puts _id, so the values written from this object do not carry the
        // row id.
        this._Id = cursorWrapper.safeGetNullableLong("_id");
        this.Id = cursorWrapper.getString("id");

        String raw = cursorWrapper.getString("attendance_code");
        this.AttendanceCode = AttendanceCodes.parseOrDefault(raw, AttendanceCodes.Unknown);

        this.DeviceId = cursorWrapper.getString("device_id");

        // Prefer the millisecond column, fall back to the older one
        this.EntryTime = cursorWrapper.safeGetDateTimeLocal("entry_time_millis");
        if (this.EntryTime == null) {
            this.EntryTime = cursorWrapper.safeGetDateTimeLocal("entry_time");
        }

        raw = cursorWrapper.getString("entry_type");
        // Unrecognized entry type text leaves EntryType null here, as in the parcel path.
        this.EntryType = EntryTypes.parseOrDefault(raw, null);

        this.EventId = cursorWrapper.getString("event_id");
        this.Ignore = cursorWrapper.safeGetNullableBoolean("ignore");
        this.InOutCode = cursorWrapper.getString("in_out_code");
        this.InRoute = cursorWrapper.safeGetNullableBoolean("in_route");
        this.IsPending = cursorWrapper.safeGetNullableBoolean("is_pending");
        this.IsValidStop = cursorWrapper.safeGetNullableBoolean("is_valid_stop");
        this.MemberId = cursorWrapper.getString("member_id");
        this.RouteId = cursorWrapper.getString("route_id");
        this.ServerId = cursorWrapper.getString("server_id");
        this.StopId = cursorWrapper.getString("stop_id");

        // These times are read only from millisecond columns, and TimeUploadedDevice is not read
        // at all.
        this.TimeIgnored = cursorWrapper.safeGetDateTimeLocal("time_ignored_millis");
        this.TimeUploaded = cursorWrapper.safeGetDateTimeLocal("time_uploaded_millis");

        this.TagUid = cursorWrapper.getString("tag_uid");
        this.Univnum = cursorWrapper.getString("univnum");
    }

    // Copies the member's latest attendance state. Id, DeviceId, Ignore, IsPending, ServerId,
    // TagUid and the three ignored/uploaded times are not touched, so they keep whatever values
    // they already had.
    public void populateFromRouteStopMemberAttendanceRecord(RouteStopMemberAttendanceRecord inRecord) {
        this.AttendanceCode = inRecord.LastAttendanceCode;
        this.EntryTime = inRecord.LastEntryTime;
        this.EntryType = inRecord.LastEntryType;
        this.EventId = inRecord.EventId;
        this.InOutCode = inRecord.LastInOutCode;
        this.InRoute = inRecord.InRoute;
        this.IsValidStop = inRecord.LastStopIsValid;
        this.MemberId = inRecord.MemberId;
        this.RouteId = inRecord.RouteId;
        this.StopId = inRecord.LastStopId;
        this.Univnum = inRecord.EffectiveUnivnum;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValuesWrapper wrapper = new ContentValuesWrapper(new ContentValues(19));

        wrapper.put("id", this.Id);
        wrapper.put("attendance_code", this.AttendanceCode != null ? this.AttendanceCode.getCode() : null);
        wrapper.put("device_id", this.DeviceId);
        // The same EntryTime goes to both the older column and the millisecond column, each with
        // its own flag to ContentValuesWrapper. This way populateFromCursor finds the value
        // whichever column it checks.
        wrapper.put("entry_time", this.EntryTime, true);
        wrapper.put("entry_time_millis", this.EntryTime, false);
        wrapper.put("entry_type", this.EntryType != null ? this.EntryType.getCode() : null);
        wrapper.put("event_id", this.EventId);
        wrapper.put("ignore", this.Ignore);
        wrapper.put("in_out_code", this.InOutCode);
        wrapper.put("in_route", this.InRoute);
        wrapper.put("is_pending", this.IsPending);
        wrapper.put("is_valid_stop", this.IsValidStop);
        wrapper.put("member_id", this.MemberId);
        wrapper.put("route_id", this.RouteId);
        wrapper.put("server_id", this.ServerId);
        wrapper.put("stop_id", this.StopId);
        // Only millisecond columns are written for these times, and TimeUploadedDevice gets no
        // column.
        wrapper.put("time_ignored_millis", this.TimeIgnored, false);
        wrapper.put("time_uploaded_millis", this.TimeUploaded, false);
        wrapper.put("tag_uid", this.TagUid);
        wrapper.put("univnum", this.Univnum);

        return wrapper.getValues();
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        // The base writes first, because the parcel constructor calls super(inParcel) before
        // reading these fields.
        super.writeToParcel(outParcel, flags);

        ParcelWrapper parcelWrapper = new ParcelWrapper(outParcel);

        // Enums are written as their short codes and parsed back by the parcel constructor; any
        // new field must be added at the same position in both methods.
        parcelWrapper.writeString(AttendanceCode != null ? AttendanceCode.getCode() : null);
        parcelWrapper.writeString(DeviceId);
        parcelWrapper.writeDateTime(EntryTime);
        parcelWrapper.writeString(EntryType != null ? EntryType.getCode() : null);
        parcelWrapper.writeString(EventId);
        parcelWrapper.writeNullableBoolean(Ignore);
        parcelWrapper.writeString(InOutCode);
        parcelWrapper.writeNullableBoolean(InRoute);
        parcelWrapper.writeNullableBoolean(IsPending);
        parcelWrapper.writeNullableBoolean(IsValidStop);
        parcelWrapper.writeString(MemberId);
        parcelWrapper.writeString(RouteId);
        parcelWrapper.writeString(ServerId);
        parcelWrapper.writeString(StopId);
        parcelWrapper.writeDateTime(TimeIgnored);
        parcelWrapper.writeDateTime(TimeUploaded);
        parcelWrapper.writeDateTime(TimeUploadedDevice);
        parcelWrapper.writeString(TagUid);
        parcelWrapper.writeString(Univnum);
    }

    // Android uses this to rebuild an InOut through the parcel constructor and to allocate typed
    // arrays.
    public static final Parcelable.Creator<InOut> CREATOR = new Parcelable.Creator<InOut>() {
        @Override
        public InOut createFromParcel(Parcel in) {
            return new InOut(in);
        }

        @Override
        public InOut[] newArray(int size) {
            return new InOut[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
