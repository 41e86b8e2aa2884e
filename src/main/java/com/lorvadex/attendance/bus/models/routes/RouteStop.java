/*
 * Represents one stop on a route with its day, display time, address, coordinates and position. It
 * converts to and from an Android Parcel, a database cursor row and a ContentValues map.
 * parseDisplayTime turns the stored display time text into a DateTime on today's date. When the
 * stop is filled from a cursor, ParsedDisplayTime is recomputed from DisplayTime, while the parcel
 * carries the already parsed value so it is not parsed again. toContentValues writes _id along
 * with Id and the stored columns, but not ParsedDisplayTime.
 */
package com.lorvadex.attendance.bus.models.routes;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;
import com.lorvadex.utilities.AssertionResult;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;

import org.joda.time.DateTime;

public class RouteStop
    extends EntityIdentity
    implements IDataTableObject {
  
  public static final String ENTITY_TYPE = "RouteStop";

  //region Constructors

  public RouteStop() {
    // The cast selects the String constructor rather than the Parcel one.
    this((String)null);
  }
  public RouteStop(String id) {
    super(id, ENTITY_TYPE);
  }

  //endregion


  //region Properties

  public String AlternateId;
  public String Day;
  public String Description;
  public String DisplayTime;
  public String EffectiveUnivnum;
  public String FormattedAddress;
  public Double Latitude;
  public Double Longitude;
  public String RouteId;
  public Integer StopIndex;
  public Integer TimeInMinutes;
  public String Univnum;

  //endregion


  //region Utility Properties and Methods

  public DateTime ParsedDisplayTime;

  /**
   * Parses a display time given as "Hmm" or "HHmm" digits into today's date at that time;
   * otherwise falls back to a general date parse, returning null if that fails too.
   */
  public static DateTime parseDisplayTime(String displayTime) {
    // Trimming first lets padded values such as " 930 " still take the digit path.
    String stopTime = Strings.safeTrim(displayTime);
    if (Strings.isNotNullOrWhitespace(stopTime) &&
        Strings.isDigits(stopTime)) {
      Integer hours = null;
      Integer minutes = null;
      // Three digits are one hour digit and two minute digits, so "930" gives 9 hours and 30
      // minutes.
      if (stopTime.length() == 3) {
        hours = Integer.valueOf(stopTime.substring(0, 1));
        minutes = Integer.valueOf(stopTime.substring(1));
      } else if (stopTime.length() == 4) {
        hours = Integer.valueOf(stopTime.substring(0, 2));
        minutes = Integer.valueOf(stopTime.substring(2));
      }
      if ((hours != null) && (minutes != null)) {
        DateTime now = Dates.getCurrentDateTime();
        // A minute part of 60 or more is carried into the hour once. Two digits hold at most 99,
        // so one carry is enough: "1275" gives 13:15.
        if (minutes >= 60) {
          hours += 1;
          minutes -= 60;
        }
        // Year, month and day come from the current date and time, seconds are zero, and the base
        // chronology from Dates is used.
        return new DateTime(
            now.year().get(),
            now.monthOfYear().get(),
            now.dayOfMonth().get(),
            hours,
            minutes,
            0,
            Dates.getBaseChronology());
      }
    }
    // Reached for blank or non-digit text and for digit strings of other lengths; a failed parse
    // yields null.
    AssertionResult<DateTime> result = Dates.tryParseDate(stopTime);
    return result.getResult() ? result.getOutputValue() : null;
  }

  //endregion


  //region Parcelable Implementation

  protected RouteStop(Parcel in) {
    // Superclass fields come before these in the parcel, because super.writeToParcel writes them
    // first.
    super(in);
    ParcelWrapper wrapper = new ParcelWrapper(in);
    AlternateId = wrapper.readString();
    Day = wrapper.readString();
    Description = wrapper.readString();
    DisplayTime = wrapper.readString();
    EffectiveUnivnum = wrapper.readString();
    FormattedAddress = wrapper.readString();
    Latitude = wrapper.readNullableDouble();
    Longitude = wrapper.readNullableDouble();
    ParsedDisplayTime = wrapper.readDateTimeLocal();
    RouteId = wrapper.readString();
    StopIndex = wrapper.readNullableInteger();
    TimeInMinutes = wrapper.readNullableInteger();
    Univnum = wrapper.readString();
  }

  public static final Parcelable.Creator<RouteStop> CREATOR = new Parcelable.Creator<RouteStop>() {
    @Override
    public RouteStop createFromParcel(Parcel in) {
      return new RouteStop(in);
    }

    @Override
    public RouteStop[] newArray(int size) {
      return new RouteStop[size];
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
    wrapper.writeString(AlternateId);
    wrapper.writeString(Day);
    wrapper.writeString(Description);
    wrapper.writeString(DisplayTime);
    wrapper.writeString(EffectiveUnivnum);
    wrapper.writeString(FormattedAddress);
    wrapper.writeNullableDouble(Latitude);
    wrapper.writeNullableDouble(Longitude);
    // Written between Longitude and RouteId, matching where the Parcel constructor reads it.
    wrapper.writeDateTime(ParsedDisplayTime);
    wrapper.writeString(RouteId);
    wrapper.writeNullableInteger(StopIndex);
    wrapper.writeNullableInteger(TimeInMinutes);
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
    this._Id = cursorWrapper.safeGetNullableLong("_id");
    this.Id = cursorWrapper.getString("id");
    this.AlternateId = cursorWrapper.getString("alternate_id");
    this.Day = cursorWrapper.getString("day");
    this.Description = cursorWrapper.getString("description");
    this.DisplayTime = cursorWrapper.getString("display_time");
    this.EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
    this.FormattedAddress = cursorWrapper.getString("formatted_address");
    this.Latitude = cursorWrapper.safeGetNullableDouble("latitude");
    this.Longitude = cursorWrapper.safeGetNullableDouble("longitude");
    // Must follow the display_time read, because it parses the DisplayTime field just set.
    this.ParsedDisplayTime = RouteStop.parseDisplayTime(DisplayTime);
    this.RouteId = cursorWrapper.getString("route_id");
    this.StopIndex = cursorWrapper.safeGetNullableInt("stop_index");
    this.TimeInMinutes = cursorWrapper.safeGetNullableInt("time_in_minutes");
    this.Univnum = cursorWrapper.getString("univnum");
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues(7);
    values.put("_id", this._Id);
    values.put("id", this.Id);
    values.put("alternate_id", this.AlternateId);
    values.put("day", this.Day);
    values.put("description", this.Description);
    values.put("display_time", this.DisplayTime);
    values.put("effective_univnum", this.EffectiveUnivnum);
    values.put("formatted_address", this.FormattedAddress);
    values.put("latitude", this.Latitude);
    values.put("longitude", this.Longitude);
    values.put("route_id", this.RouteId);
    values.put("stop_index", this.StopIndex);
    values.put("time_in_minutes", this.TimeInMinutes);
    values.put("univnum", this.Univnum);
    return values;
  }

  //endregion
}
