/*
 * Represents one scheduled run of a route on an attendance date, with planned and actual start and
 * end times and a download status. It converts to and from an Android Parcel, a database cursor
 * row and a ContentValues map. Parcel reading and writing follow one fixed field order after the
 * superclass part, and subclasses append their own fields after it. Both the parcel and the
 * database forms store DownloadStatus as its int value, with null written as Unknown's value.
 * hasEnded judges from the scheduled end time and the attendance date.
 */
package com.lorvadex.attendance.bus.models.routes;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.downloads.DownloadStatuses;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;
import com.lorvadex.utilities.Dates;

import org.joda.time.DateTime;

public class RouteEvent
    extends EntityIdentity
    implements IDataTableObject {

  public static final String ENTITY_TYPE = "RouteEvent";
  public static final String ROUTE_ENTITY_TYPE = "Route";

  //region Properties and Fields

  public DateTime AttendanceDate;
  public String Description;
  public DownloadStatuses DownloadStatus;
  public String EffectiveUnivnum;
  public String RouteId;
  public DateTime ScheduledEndTime;
  public DateTime ScheduledStartTime;
  public DateTime TimeEnded;
  public DateTime TimeStarted;
  public String Univnum;

  //endregion


  //region Constructors

  public RouteEvent() {
    this((String)null);
  }
  public RouteEvent(String id) {
    super(id, ENTITY_TYPE);
  }

  //endregion


  //region Utility Methods

  public boolean hasEnded() {
    // A scheduled end already in the past settles the answer. Otherwise, when the attendance date
    // is known, the event counts as ended whenever that date's start of day is not the same
    // instant as Dates.getCurrentDate(). For example, with no scheduled end and an attendance date
    // of yesterday at 08:00, the start of yesterday differs and the result is true. With neither
    // value set the result is false.
    if ((this.ScheduledEndTime != null) &&
        this.ScheduledEndTime.isBeforeNow())
      return true;
    if (this.AttendanceDate != null)
      return !this.AttendanceDate
          .withTimeAtStartOfDay()
          .isEqual(Dates.getCurrentDate());
    return false;
  }


  //endregion


  //region Parcelable Implementation

  protected RouteEvent(Parcel in) {
    super(in);
    ParcelWrapper wrapper = new ParcelWrapper(in);
    // Dates are read with readDateTimeLocal as the counterparts of writeDateTime in writeToParcel,
    // in the same order.
    AttendanceDate = wrapper.readDateTimeLocal();
    Description = wrapper.readString();
    // An unrecognised stored value becomes Unknown, so DownloadStatus is never null after
    // reading.
    DownloadStatus = DownloadStatuses.parseOrDefault(
        wrapper.readInt(),
        DownloadStatuses.Unknown);
    EffectiveUnivnum = wrapper.readString();
    RouteId = wrapper.readString();
    ScheduledEndTime = wrapper.readDateTimeLocal();
    ScheduledStartTime = wrapper.readDateTimeLocal();
    TimeEnded = wrapper.readDateTimeLocal();
    TimeStarted = wrapper.readDateTimeLocal();
    Univnum = wrapper.readString();
  }

  public static final Parcelable.Creator<RouteEvent> CREATOR = new Parcelable.Creator<RouteEvent>() {
    @Override
    public RouteEvent createFromParcel(Parcel in) {
      return new RouteEvent(in);
    }

    @Override
    public RouteEvent[] newArray(int size) {
      return new RouteEvent[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    ParcelWrapper wrapper = new ParcelWrapper(dest);
    // writeDateTime is paired with readDateTimeLocal in the Parcel constructor, and both sides
    // must list the dates in the same order.
    wrapper.writeDateTime(AttendanceDate);
    wrapper.writeString(Description);
    // Null is written as Unknown's value, so the reader always finds an int here. This matches the
    // plain int read, which maps it back to Unknown.
    wrapper.writeInt(
        (DownloadStatus == null) ?
            DownloadStatuses.Unknown.getValue() :
            DownloadStatus.getValue());
    wrapper.writeString(EffectiveUnivnum);
    wrapper.writeString(RouteId);
    wrapper.writeDateTime(ScheduledEndTime);
    wrapper.writeDateTime(ScheduledStartTime);
    wrapper.writeDateTime(TimeEnded);
    wrapper.writeDateTime(TimeStarted);
    wrapper.writeString(Univnum);
  }

  //endregion


  //region IDataTableObject Implementation

  @Override
  public void populateFromCursor(Cursor cursor) {
    CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
    if (cursorWrapper.isBeforeFirst()) {
      cursorWrapper.moveToFirst();
    }
    // _id is read here but not written by toContentValues, while Id is both read and written.
    this._Id = cursorWrapper.safeGetNullableLong("_id");
    this.Id = cursorWrapper.getString("id");
    this.AttendanceDate = cursorWrapper.safeGetDateTimeLocal("attendance_date");
    this.Description = cursorWrapper.getString("description");
    // Applies the same Unknown default as the parcel path, so DownloadStatus is set after either
    // kind of read.
    this.DownloadStatus = DownloadStatuses.parseOrDefault(
        cursorWrapper.safeGetNullableInt("download_status"),
        DownloadStatuses.Unknown);
    this.EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
    this.RouteId = cursorWrapper.getString("route_id");
    this.ScheduledEndTime = cursorWrapper.safeGetDateTimeLocal("scheduled_end_time_millis");
    this.ScheduledStartTime = cursorWrapper.safeGetDateTimeLocal("scheduled_start_time_millis");
    this.TimeEnded = cursorWrapper.safeGetDateTimeLocal("time_ended_millis");
    this.TimeStarted = cursorWrapper.safeGetDateTimeLocal("time_started_millis");
    this.Univnum = cursorWrapper.getString("univnum");
  }

  @Override
  public ContentValues toContentValues() {
    ContentValuesWrapper wrapper = new ContentValuesWrapper(new ContentValues(12));
    wrapper.put("id", this.Id);
    wrapper.putDateAsString("attendance_date", this.AttendanceDate);
    wrapper.put("description", this.Description);
    // As in the parcel write, a null status is stored as Unknown's value, so the column always
    // receives an int.
    wrapper.put(
        "download_status",
        (this.DownloadStatus == null) ?
            DownloadStatuses.Unknown.getValue() :
            this.DownloadStatus.getValue());
    wrapper.put("effective_univnum", this.EffectiveUnivnum);
    wrapper.put("route_id", this.RouteId);
    wrapper.put("scheduled_end_time_millis", this.ScheduledEndTime, false);
    wrapper.put("scheduled_start_time_millis", this.ScheduledStartTime, false);
    wrapper.put("time_ended_millis", this.TimeEnded, false);
    wrapper.put("time_started_millis", this.TimeStarted, false);
    wrapper.put("univnum", this.Univnum);
    return wrapper.getValues();
  }

  //endregion

}
