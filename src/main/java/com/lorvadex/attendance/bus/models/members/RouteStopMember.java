/*
 * Holds one record tying a member to a route stop and moves it between three forms: an Android
 * Parcel, a database cursor row and a ContentValues map. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order, each after the EntityIdentity part
 * handled by the superclass. populateFromCursor fills the object from the current row, stepping to
 * the first row when the cursor has not been moved yet. toContentValues produces the eight named
 * columns and leaves out _id and Id.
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

public class RouteStopMember
    extends EntityIdentity
    implements IDataTableObject {

  /**
   * Passed to the superclass constructor as the entity type of every instance.
   */
  public static final String ENTITY_TYPE = "RouteStopMember";

  //region Properties

  public String EffectiveUnivnum;
  /**
   * Nullable, so an unknown validity survives both the parcel round trip and the is_valid_stop
   * column.
   */
  public Boolean IsValid;
  public String MemberId;
  public String MemberType;
  public String RouteId;
  public String StopDay;
  public String StopId;
  public String Univnum;

  //endregion


  //region Constructors

  public RouteStopMember() {
    // The cast picks the String constructor; a bare null would also match the Parcel constructor
    // and would not compile.
    this((String)null);
  }
  public RouteStopMember(String id) {
    super(id, ENTITY_TYPE);
  }

  //endregion


  //region Parcelable Related Members

  protected RouteStopMember(Parcel in) {
    // Superclass fields come first in the parcel, matching super.writeToParcel being called first
    // in writeToParcel.
    super(in);
    ParcelWrapper wrapper = new ParcelWrapper(in);
    EffectiveUnivnum = wrapper.readString();
    IsValid = wrapper.readNullableBoolean();
    MemberId = wrapper.readString();
    MemberType = wrapper.readString();
    RouteId = wrapper.readString();
    StopDay = wrapper.readString();
    StopId = wrapper.readString();
    Univnum = wrapper.readString();
  }

  public static final Parcelable.Creator<RouteStopMember> CREATOR = new Parcelable.Creator<RouteStopMember>() {
    @Override
    public RouteStopMember createFromParcel(Parcel in) {
      return new RouteStopMember(in);
    }

    @Override
    public RouteStopMember[] newArray(int size) {
      return new RouteStopMember[size];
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
    wrapper.writeString(EffectiveUnivnum);
    wrapper.writeNullableBoolean(IsValid);
    wrapper.writeString(MemberId);
    wrapper.writeString(MemberType);
    wrapper.writeString(RouteId);
    wrapper.writeString(StopDay);
    wrapper.writeString(StopId);
    wrapper.writeString(Univnum);
  }

  //endregion


  //region IDataTableObject Implementation

  @Override
  public void populateFromCursor(Cursor cursor) {
    CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
    // A freshly queried cursor sits before the first row, so it can be passed in directly; any
    // other position is read as it is.
    if (cursorWrapper.isBeforeFirst()) {
      cursorWrapper.moveToFirst();
    }
    _Id = cursorWrapper.safeGetNullableLong("_id");
    EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
    IsValid = cursorWrapper.safeGetNullableBoolean("is_valid_stop");
    MemberId = cursorWrapper.getString("member_id");
    MemberType = cursorWrapper.getString("member_type");
    RouteId = cursorWrapper.getString("route_id");
    StopDay = cursorWrapper.getString("stop_day");
    StopId = cursorWrapper.getString("stop_id");
    Univnum = cursorWrapper.getString("univnum");
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues(8);
    values.put("effective_univnum", EffectiveUnivnum);
    values.put("is_valid_stop", IsValid);
    values.put("member_id", MemberId);
    values.put("member_type", MemberType);
    values.put("route_id", RouteId);
    values.put("stop_day", StopDay);
    values.put("stop_id", StopId);
    values.put("univnum", Univnum);
    return values;
  }

  //endregion

}
