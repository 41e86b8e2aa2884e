/*
 * Holds one member's attendance state for a bus route and moves it between three forms: a database
 * row, a ContentValues map for writing back, and an Android Parcel. populateFromCursor reads named
 * columns from the cursor's current row, turns stored codes into AttendanceCodes, EntryTypes and
 * MemberStatuses values, and then sets the inherited _Id. toContentValues writes the same columns
 * back. writeToParcel and the protected Parcel constructor carry every field across component
 * boundaries. Both parcel paths handle the EntityIdentity part first and then the fields in one
 * fixed order, so the two sequences must stay matched.
 */
package com.lorvadex.attendance.bus.models.attendance;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.attendance.bus.models.members.MemberStatuses;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;
import com.lorvadex.utilities.Objects;

import org.joda.time.DateTime;

/**
 * Extends EntityIdentity, which supplies the _Id key this class assigns, and implements
 * IDataTableObject, whose cursor and ContentValues methods are overridden below; the Parcelable
 * methods are overridden below too.
 */
public class RouteStopMemberAttendanceRecord extends EntityIdentity implements IDataTableObject {

    /***************************************************************************************************
     * Constant
     ***************************************************************************************************/

    public static final String ENTITY_TYPE = "RouteStopMemberAttendance";

    /***************************************************************************************************
     * Members
     ***************************************************************************************************/

    public String ActivePhotoId;
    public String EffectiveUnivnum;
    public String EventId;
    public String FirstName;
    /**
     * Boolean fields here use the boxed type so null can stand apart from false; the parcel and
     * cursor code read and write them through nullable helpers that keep that third state.
     */
    public Boolean InRoute;
    /**
     * The Last, LastIn and LastOut groups have the same shape: attendance code, entry time, entry
     * type, id, ignored flag, server id, stop id, stop description, stop validity, and ignored and
     * uploaded times. Keep the three groups in step across cursor, ContentValues and parcel code
     * when adding a field.
     */
    public AttendanceCodes LastAttendanceCode;
    public DateTime LastEntryTime;
    public EntryTypes LastEntryType;
    /**
     * When set, this value also becomes _Id in populateFromCursor; when null, _Id is built from
     * the event, member and stop ids instead.
     */
    public Long LastId;
    public Boolean LastIgnored;
    public AttendanceCodes LastInAttendanceCode;
    public DateTime LastInEntryTime;
    public EntryTypes LastInEntryType;
    public Long LastInId;
    public Boolean LastInIgnored;
    public String LastInInOutCode;
    public String LastInInOutId;
    public String LastInOutCode;
    public String LastInOutId;
    public String LastInServerId;
    public String LastInStopDescription;
    public String LastInStopId;
    public Boolean LastInStopIsValid;
    public DateTime LastInTimeIgnored;
    public DateTime LastInTimeUploaded;
    public String LastName;
    public AttendanceCodes LastOutAttendanceCode;
    public DateTime LastOutEntryTime;
    public EntryTypes LastOutEntryType;
    public Long LastOutId;
    public Boolean LastOutIgnored;
    public String LastOutInOutCode;
    public String LastOutInOutId;
    public String LastOutServerId;
    public String LastOutStopDescription;
    public String LastOutStopId;
    public Boolean LastOutStopIsValid;
    public DateTime LastOutTimeIgnored;
    public DateTime LastOutTimeUploaded;
    public String LastServerId;
    public String LastStopDescription;
    public String LastStopId;
    public Boolean LastStopIsValid;
    public DateTime LastTimeIgnored;
    public DateTime LastTimeUploaded;
    public String MemberId;
    /**
     * Filled from the "member_status" code; with no usable code it falls back to Unknown when read
     * from a cursor, but to Active when read from a parcel.
     */
    public MemberStatuses MemberStatus;
    public String MemberType;
    public String MemberTypeCode;
    public String PersonalId;
    public String RouteId;
    public Boolean Suspended;

    /***************************************************************************************************
     * Constructor(s)
     ***************************************************************************************************/

    public RouteStopMemberAttendanceRecord() {
        // The cast picks the String constructor, because a bare null would fit both this and the
        // Parcel constructor and not compile. The record then has a null entity type id but still
        // carries ENTITY_TYPE.
        this((String) null);
    }

    public RouteStopMemberAttendanceRecord(String entityTypeId) {
        // Every record built through the public constructors gets ENTITY_TYPE as its entity type,
        // whatever id is passed.
        super(entityTypeId, ENTITY_TYPE);
    }

    /**
     * Reached only through CREATOR. Rebuilds a record from a parcel written by writeToParcel.
     */
    protected RouteStopMemberAttendanceRecord(Parcel in) {
        // Must run first, as Java requires, and it consumes the EntityIdentity part of the parcel,
        // so the reads below start exactly where super.writeToParcel stopped writing.
        super(in);

        // Each read below pairs with the write at the same position in writeToParcel; reordering,
        // adding or removing one on only one side shifts every later value into the wrong field.
        // Enum fields travel as their code strings and are parsed back with parseOrDefault, so an
        // unknown or absent attendance code becomes Unknown and an entry type becomes null.
        final ParcelWrapper parcel = new ParcelWrapper(in);
        /**_Id                     */  this._Id = parcel.readLong();
        /**ActivePhotoId           */  this.ActivePhotoId = parcel.readString();
        /**EffectiveUnivnum        */  this.EffectiveUnivnum = parcel.readString();
        /**EventId                 */  this.EventId = parcel.readString();
        /**FirstName               */  this.FirstName = parcel.readString();
        /**InRoute                 */  this.InRoute = parcel.readNullableBoolean();
        /**LastAttendanceCode      */  this.LastAttendanceCode = AttendanceCodes.parseOrDefault(parcel.readString(), AttendanceCodes.Unknown);
        /**LastEntryTime           */  this.LastEntryTime = parcel.readDateTimeLocal();
        /**LastEntryType           */  this.LastEntryType = EntryTypes.parseOrDefault(parcel.readString(), null);
        /**LastId                  */  this.LastId = parcel.readLong();
        /**LastIgnored             */  this.LastIgnored = parcel.readNullableBoolean();
        /**LastInAttendanceCode    */  this.LastInAttendanceCode = AttendanceCodes.parseOrDefault(parcel.readString(), AttendanceCodes.Unknown);
        /**LastInEntryTime         */  this.LastInEntryTime = parcel.readDateTimeLocal();
        /**LastInEntryType         */  this.LastInEntryType = EntryTypes.parseOrDefault(parcel.readString(), null);
        /**LastInId                */  this.LastInId = parcel.readLong();
        /**LastInIgnored           */  this.LastInIgnored = parcel.readNullableBoolean();
        /**LastInInOutCode         */  this.LastInInOutCode = parcel.readString();
        /**LastInInOutId           */  this.LastInInOutId = parcel.readString();
        /**LastInOutCode           */  this.LastInOutCode = parcel.readString();
        /**LastInOutId             */  this.LastInOutId = parcel.readString();
        /**LastInServerId          */  this.LastInServerId = parcel.readString();
        /**LastInStopDescription   */  this.LastInStopDescription = parcel.readString();
        /**LastInStopId            */  this.LastInStopId = parcel.readString();
        /**LastInStopIsValid       */  this.LastInStopIsValid = parcel.readNullableBoolean();
        /**LastInTimeIgnored       */  this.LastInTimeIgnored = parcel.readDateTimeLocal();
        /**LastInTimeUploaded      */  this.LastInTimeUploaded = parcel.readDateTimeLocal();
        /**LastName                */  this.LastName = parcel.readString();
        /**LastOutAttendanceCode   */  this.LastOutAttendanceCode = AttendanceCodes.parseOrDefault(parcel.readString(), AttendanceCodes.Unknown);
        /**LastOutEntryTime        */  this.LastOutEntryTime = parcel.readDateTimeLocal();
        /**LastOutEntryType        */  this.LastOutEntryType = EntryTypes.parseOrDefault(parcel.readString(), null);
        /**LastOutId               */  this.LastOutId = parcel.readLong();
        /**LastOutIgnored          */  this.LastOutIgnored = parcel.readNullableBoolean();
        /**LastOutInOutCode        */  this.LastOutInOutCode = parcel.readString();
        /**LastOutInOutId          */  this.LastOutInOutId = parcel.readString();
        /**LastOutServerId         */  this.LastOutServerId = parcel.readString();
        /**LastOutStopDescription  */  this.LastOutStopDescription = parcel.readString();
        /**LastOutStopId           */  this.LastOutStopId = parcel.readString();
        /**LastOutStopIsValid      */  this.LastOutStopIsValid = parcel.readNullableBoolean();
        /**LastOutTimeIgnored      */  this.LastOutTimeIgnored = parcel.readDateTimeLocal();
        /**LastOutTimeUploaded     */  this.LastOutTimeUploaded = parcel.readDateTimeLocal();
        /**LastServerId            */  this.LastServerId = parcel.readString();
        /**LastStopDescription     */  this.LastStopDescription = parcel.readString();
        /**LastStopId              */  this.LastStopId = parcel.readString();
        /**LastStopIsValid         */  this.LastStopIsValid = parcel.readNullableBoolean();
        /**LastTimeIgnored         */  this.LastTimeIgnored = parcel.readDateTimeLocal();
        /**LastTimeUploaded        */  this.LastTimeUploaded = parcel.readDateTimeLocal();
        /**MemberId                */  this.MemberId = parcel.readString();
        /**MemberStatus            */  this.MemberStatus = MemberStatuses.parseOrDefault(parcel.readString(), MemberStatuses.Active);
        /**MemberType              */  this.MemberType = parcel.readString();
        /**MemberTypeCode          */  this.MemberTypeCode = parcel.readString();
        /**PersonalId              */  this.PersonalId = parcel.readString();
        /**RouteId                 */  this.RouteId = parcel.readString();
        /**Suspended               */  this.Suspended = parcel.readNullableBoolean();

    }

    /***************************************************************************************************
     * IDataTableObject Interface Method(s)
     ***************************************************************************************************/

    @Override
    public void populateFromCursor(Cursor c) {
        // Wraps the raw cursor so columns can be fetched by name and with the safe nullable
        // getters used below.
        final CursorWrapper cursor = CursorWrapper.toCursorWrapperViaCast(c);

        // Only a cursor not yet positioned is moved to its first row; a cursor already on a row is
        // read where it stands, so a caller looping over rows keeps its place.
        if (cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }

        // Plain string columns are copied as they are; a missing value stays null.
        this.ActivePhotoId = cursor.getString("active_photo_id");
        this.EffectiveUnivnum = cursor.getString("effective_univnum");
        this.EventId = cursor.getString("event_id");
        this.FirstName = cursor.getString("first_name");
        this.InRoute = cursor.safeGetNullableBoolean("in_route");
        // A stored code that parseOrDefault cannot map, including a null one, becomes
        // AttendanceCodes.Unknown rather than null, so this field is never left null by this
        // method.
        this.LastAttendanceCode = AttendanceCodes.parseOrDefault(cursor.getString("last_attendance_code"), AttendanceCodes.Unknown);
        // The _millis column is tried first; only when it yields null is the plain column read on
        // the next line. toContentValues writes both columns, so either one can restore the time.
        this.LastEntryTime = cursor.safeGetDateTimeLocal("last_entry_time_millis");
        if ( this.LastEntryTime == null ) this.LastEntryTime = cursor.safeGetDateTimeLocal("last_entry_time");
        // Unlike attendance codes, an unmapped entry type stays null.
        this.LastEntryType = EntryTypes.parseOrDefault(cursor.getString("last_entry_type"), null);
        // May be null, and that null decides how _Id is derived at the end of this method.
        this.LastId = cursor.safeGetNullableLong("last_id");
        this.LastIgnored = cursor.safeGetNullableBoolean("last_ignored");
        this.LastInAttendanceCode = AttendanceCodes.parseOrDefault(cursor.getString("last_in_attendance_code"), AttendanceCodes.Unknown);
        this.LastInEntryTime = cursor.safeGetDateTimeLocal("last_in_entry_time_millis");
        if ( this.LastInEntryTime == null ) this.LastInEntryTime = cursor.safeGetDateTimeLocal("last_in_entry_time");
        this.LastInEntryType = EntryTypes.parseOrDefault(cursor.getString("last_in_entry_type"), null);
        this.LastInId = cursor.safeGetNullableLong("last_in_id");
        this.LastInIgnored = cursor.safeGetNullableBoolean("last_in_ignored");
        this.LastInInOutCode = cursor.getString("last_in_in_out_code");
        this.LastInInOutId = cursor.getString("last_in_in_out_id");
        this.LastInOutCode = cursor.getString("last_in_out_code");
        this.LastInOutId = cursor.getString("last_in_out_id");
        this.LastInServerId = cursor.getString("last_in_server_id");
        this.LastInStopDescription = cursor.getString("last_in_stop_description");
        this.LastInStopId = cursor.getString("last_in_stop_id");
        this.LastInStopIsValid = cursor.safeGetNullableBoolean("last_in_stop_is_valid");
        // The ignored and uploaded times exist only as _millis columns; there is no plain column
        // to fall back on.
        this.LastInTimeIgnored = cursor.safeGetDateTimeLocal("last_in_time_ignored_millis");
        this.LastInTimeUploaded = cursor.safeGetDateTimeLocal("last_in_time_uploaded_millis");
        this.LastName = cursor.getString("last_name");
        this.LastOutAttendanceCode = AttendanceCodes.parseOrDefault(cursor.getString("last_out_attendance_code"), AttendanceCodes.Unknown);
        this.LastOutEntryTime = cursor.safeGetDateTimeLocal("last_out_entry_time_millis");
        if ( this.LastOutEntryTime == null ) this.LastOutEntryTime = cursor.safeGetDateTimeLocal("last_out_entry_time");
        this.LastOutEntryType = EntryTypes.parseOrDefault(cursor.getString("last_out_entry_type"), null);
        this.LastOutId = cursor.safeGetNullableLong("last_out_id");
        this.LastOutIgnored = cursor.safeGetNullableBoolean("last_out_ignored");
        this.LastOutInOutCode = cursor.getString("last_out_in_out_code");
        this.LastOutInOutId = cursor.getString("last_out_in_out_id");
        this.LastOutServerId = cursor.getString("last_out_server_id");
        this.LastOutStopDescription = cursor.getString("last_out_stop_description");
        this.LastOutStopId = cursor.getString("last_out_stop_id");
        this.LastOutStopIsValid = cursor.safeGetNullableBoolean("last_out_stop_is_valid");
        this.LastOutTimeIgnored = cursor.safeGetDateTimeLocal("last_out_time_ignored_millis");
        this.LastOutTimeUploaded = cursor.safeGetDateTimeLocal("last_out_time_uploaded_millis");
        this.LastServerId = cursor.getString("last_server_id");
        this.LastStopDescription = cursor.getString("last_stop_description");
        this.LastStopId = cursor.getString("last_stop_id");
        this.LastStopIsValid = cursor.safeGetNullableBoolean("last_stop_is_valid");
        this.LastTimeIgnored = cursor.safeGetDateTimeLocal("last_time_ignored_millis");
        this.LastTimeUploaded = cursor.safeGetDateTimeLocal("last_time_uploaded_millis");
        this.MemberId = cursor.getString("member_id");
        // Here the fallback is Unknown, while the Parcel constructor falls back to Active for the
        // same field.
        this.MemberStatus = MemberStatuses.parseOrDefault(cursor.getString("member_status"), MemberStatuses.Unknown);
        this.MemberType = cursor.getString("member_type");
        this.MemberTypeCode = cursor.getString("member_type_code");
        this.PersonalId = cursor.getString("personal_id");
        this.RouteId = cursor.getString("route_id");
        this.Suspended = cursor.safeGetNullableBoolean("suspended");

        // rawId is simply LastId, null or not.
        final Long rawId = LastId == null ? null : LastId;

        // Without a last id, derive the key from the event, member and stop ids
        this._Id = rawId == null ? (Objects.safeCastTo(this.EventId, Long.class, true, 0l) + Objects.safeCastTo(this.MemberId, Long.class, true, 0l) + Objects.safeCastTo(this.LastStopId, Long.class, true, 0l)) : rawId;

    }

    /**
     * Turns the record into ContentValues keyed by the same column names populateFromCursor reads,
     * so a row written here can be loaded back. Enum fields are stored by getCode(), with null
     * kept as null.
     */
    @Override
    public ContentValues toContentValues() {
        // 25 is only the initial capacity given to ContentValues; 56 keys are put below, counting
        // _id.
        final ContentValuesWrapper values = new ContentValuesWrapper(new ContentValues(25));

        // _id is written from the inherited key, whether it came from LastId or from the derived
        // sum in populateFromCursor.
        values.put("_id", this._Id);

        values.put("active_photo_id", this.ActivePhotoId);
        values.put("effective_univnum", this.EffectiveUnivnum);
        values.put("event_id", this.EventId);
        values.put("first_name", this.FirstName);
        values.put("in_route", this.InRoute);
        // A null code is stored as null, but on reading back it becomes Unknown, so a null
        // attendance code does not survive a round trip through the table.
        values.put("last_attendance_code", ((this.LastAttendanceCode != null) ? this.LastAttendanceCode.getCode() : null));
        // Each entry time goes into two columns from the same DateTime: the plain column with the
        // third argument true, and the _millis column on the next line with it false.
        // populateFromCursor prefers the _millis column.
        values.put("last_entry_time", this.LastEntryTime, true);
        values.put("last_entry_time_millis", this.LastEntryTime, false);
        values.put("last_entry_type", ((this.LastEntryType != null) ? this.LastEntryType.getCode() : null));
        values.put("last_id", this.LastId);
        values.put("last_ignored", this.LastIgnored);
        values.put("last_in_attendance_code", ((this.LastInAttendanceCode != null) ? this.LastInAttendanceCode.getCode() : null));
        values.put("last_in_entry_time", this.LastInEntryTime, true);
        values.put("last_in_entry_time_millis", this.LastInEntryTime, false);
        values.put("last_in_entry_type", ((this.LastInEntryType != null) ? this.LastInEntryType.getCode() : null));
        values.put("last_in_id", this.LastInId);
        values.put("last_in_ignored", this.LastInIgnored);
        values.put("last_in_in_out_code", this.LastInInOutCode);
        values.put("last_in_in_out_id", this.LastInInOutId);
        values.put("last_in_out_code", this.LastInOutCode);
        values.put("last_in_out_id", this.LastInOutId);
        values.put("last_in_server_id", this.LastInServerId);
        values.put("last_in_stop_description", this.LastInStopDescription);
        values.put("last_in_stop_id", this.LastInStopId);
        values.put("last_in_stop_is_valid", this.LastInStopIsValid);
        // Only the _millis form is written for ignored and uploaded times, matching the single
        // column read for them.
        values.put("last_in_time_ignored_millis", this.LastInTimeIgnored, false);
        values.put("last_in_time_uploaded_millis", this.LastInTimeUploaded, false);
        values.put("last_name", this.LastName);
        values.put("last_out_attendance_code", ((this.LastOutAttendanceCode != null) ? this.LastOutAttendanceCode.getCode() : null));
        values.put("last_out_entry_time", this.LastOutEntryTime, true);
        values.put("last_out_entry_time_millis", this.LastOutEntryTime, false);
        values.put("last_out_entry_type", ((this.LastOutEntryType != null) ? this.LastOutEntryType.getCode() : null));
        values.put("last_out_id", this.LastOutId);
        values.put("last_out_ignored", this.LastOutIgnored);
        values.put("last_out_in_out_code", this.LastOutInOutCode);
        values.put("last_out_in_out_id", this.LastOutInOutId);
        values.put("last_out_server_id", this.LastOutServerId);
        values.put("last_out_stop_description", this.LastOutStopDescription);
        values.put("last_out_stop_id", this.LastOutStopId);
        values.put("last_out_stop_is_valid", this.LastOutStopIsValid);
        values.put("last_out_time_ignored_millis", this.LastOutTimeIgnored, false);
        values.put("last_out_time_uploaded_millis", this.LastOutTimeUploaded, false);
        values.put("last_server_id", this.LastServerId);
        values.put("last_stop_description", this.LastStopDescription);
        values.put("last_stop_id", this.LastStopId);
        values.put("last_stop_is_valid", this.LastStopIsValid);
        values.put("last_time_ignored_millis", this.LastTimeIgnored, false);
        values.put("last_time_uploaded_millis", this.LastTimeUploaded, false);
        values.put("member_id", this.MemberId);
        // The member status code written here is read back with Unknown as the fallback.
        values.put("member_status", ((this.MemberStatus != null) ? this.MemberStatus.getCode() : null));
        values.put("member_type", this.MemberType);
        values.put("member_type_code", this.MemberTypeCode);
        values.put("personal_id", this.PersonalId);
        values.put("route_id", this.RouteId);
        values.put("suspended", this.Suspended);

        // Returns the ContentValues object the wrapper was built on, now holding every column put
        // above.
        return values.getValues();
    }

    /**
     * Writes the EntityIdentity part first, then every field in the exact order the Parcel
     * constructor reads them. Enums go out as getCode() strings or null, DateTime fields go
     * through writeDateTime, and Boolean fields through writeNullableBoolean so null stays
     * distinct from false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must come before the field writes so the Parcel constructor's super(in) reads the base
        // part from the front of the parcel.
        super.writeToParcel(dest, flags);

        // _Id and the Long ids are written with writeLong, which the constructor pairs with
        // readLong at the same positions; the LastId, LastInId and LastOutId fields are boxed
        // Long.
        final ParcelWrapper out = new ParcelWrapper(dest);
        /**_Id                     */  out.writeLong(this._Id);
        /**ActivePhotoId           */  out.writeString(this.ActivePhotoId);
        /**EffectiveUnivnum        */  out.writeString(this.EffectiveUnivnum);
        /**EventId                 */  out.writeString(this.EventId);
        /**FirstName               */  out.writeString(this.FirstName);
        /**InRoute                 */  out.writeNullableBoolean(this.InRoute);
        /**LastAttendanceCode      */  out.writeString((this.LastAttendanceCode != null) ? this.LastAttendanceCode.getCode() : null);
        /**LastEntryTime           */  out.writeDateTime(this.LastEntryTime);
        /**LastEntryType           */  out.writeString((this.LastEntryType != null) ? this.LastEntryType.getCode() : null);
        /**LastId                  */  out.writeLong(this.LastId);
        /**LastIgnored             */  out.writeNullableBoolean(this.LastIgnored);
        /**LastInAttendanceCode    */  out.writeString((this.LastInAttendanceCode != null) ? this.LastInAttendanceCode.getCode() : null);
        /**LastInEntryTime         */  out.writeDateTime(this.LastInEntryTime);
        /**LastInEntryType         */  out.writeString((this.LastInEntryType != null) ? this.LastInEntryType.getCode() : null);
        /**LastInId                */  out.writeLong(this.LastInId);
        /**LastInIgnored           */  out.writeNullableBoolean(this.LastInIgnored);
        /**LastInInOutCode         */  out.writeString(this.LastInInOutCode);
        /**LastInInOutId           */  out.writeString(this.LastInInOutId);
        /**LastInOutCode           */  out.writeString(this.LastInOutCode);
        /**LastInOutId             */  out.writeString(this.LastInOutId);
        /**LastInServerId          */  out.writeString(this.LastInServerId);
        /**LastInStopDescription   */  out.writeString(this.LastInStopDescription);
        /**LastInStopId            */  out.writeString(this.LastInStopId);
        /**LastInStopIsValid       */  out.writeNullableBoolean(this.LastInStopIsValid);
        /**LastInTimeIgnored       */  out.writeDateTime(this.LastInTimeIgnored);
        /**LastInTimeUploaded      */  out.writeDateTime(this.LastInTimeUploaded);
        /**LastName                */  out.writeString(this.LastName);
        /**LastOutAttendanceCode   */  out.writeString((this.LastOutAttendanceCode != null) ? this.LastOutAttendanceCode.getCode() : null);
        /**LastOutEntryTime        */  out.writeDateTime(this.LastOutEntryTime);
        /**LastOutEntryType        */  out.writeString((this.LastOutEntryType != null) ? this.LastOutEntryType.getCode() : null);
        /**LastOutId               */  out.writeLong(this.LastOutId);
        /**LastOutIgnored          */  out.writeNullableBoolean(this.LastOutIgnored);
        /**LastOutInOutCode        */  out.writeString(this.LastOutInOutCode);
        /**LastOutInOutId          */  out.writeString(this.LastOutInOutId);
        /**LastOutServerId         */  out.writeString(this.LastOutServerId);
        /**LastOutStopDescription  */  out.writeString(this.LastOutStopDescription);
        /**LastOutStopId           */  out.writeString(this.LastOutStopId);
        /**LastOutStopIsValid      */  out.writeNullableBoolean(this.LastOutStopIsValid);
        /**LastOutTimeIgnored      */  out.writeDateTime(this.LastOutTimeIgnored);
        /**LastOutTimeUploaded     */  out.writeDateTime(this.LastOutTimeUploaded);
        /**LastServerId            */  out.writeString(this.LastServerId);
        /**LastStopDescription     */  out.writeString(this.LastStopDescription);
        /**LastStopId              */  out.writeString(this.LastStopId);
        /**LastStopIsValid         */  out.writeNullableBoolean(this.LastStopIsValid);
        /**LastTimeIgnored         */  out.writeDateTime(this.LastTimeIgnored);
        /**LastTimeUploaded        */  out.writeDateTime(this.LastTimeUploaded);
        /**MemberId                */  out.writeString(this.MemberId);
        /**MemberStatus            */  out.writeString((this.MemberStatus != null) ? this.MemberStatus.getCode() : null);
        /**MemberType              */  out.writeString(this.MemberType);
        /**MemberTypeCode          */  out.writeString(this.MemberTypeCode);
        /**PersonalId              */  out.writeString(this.PersonalId);
        /**RouteId                 */  out.writeString(this.RouteId);
        /**Suspended               */  out.writeNullableBoolean(this.Suspended);
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor, so no special flag
     * applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /***************************************************************************************************
     * Parcelable
     ***************************************************************************************************/

    public final static Parcelable.Creator<RouteStopMemberAttendanceRecord> CREATOR = new Parcelable.Creator<RouteStopMemberAttendanceRecord>() {
        // Android calls this to rebuild a record from a parcel; it hands the parcel to the
        // protected constructor, which reads the fields in writeToParcel's order.
        @Override
        public RouteStopMemberAttendanceRecord createFromParcel(Parcel in) {
            return new RouteStopMemberAttendanceRecord(in);
        }

        // Lets Android size an array for a batch of records. The array comes back with every slot
        // null; Android fills it afterwards.
        @Override
        public RouteStopMemberAttendanceRecord[] newArray(int count) {
            // The new array's slots all start as null.
            return new RouteStopMemberAttendanceRecord[count];
        }
    };

}
