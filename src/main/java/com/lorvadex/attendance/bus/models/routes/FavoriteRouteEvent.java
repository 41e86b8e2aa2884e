/*
 * Extends a route event with a favorite flag and the user it belongs to. Both are appended after
 * the base RouteEvent data in the parcel, the cursor read and the ContentValues map. Each method
 * here calls the RouteEvent version first, so the base fields come first and these two last.
 */
package com.lorvadex.attendance.bus.models.routes;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.device.database.ContentValuesWrapper;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.parcels.ParcelWrapper;

public class FavoriteRouteEvent
    extends RouteEvent {

  //region Properties

  public Boolean IsFavorite;
  public String UserId;

  //endregion


  //region Constructors

  public FavoriteRouteEvent() {
    this((String)null);
  }
  public FavoriteRouteEvent(String id) {
    super(id);
  }

  //endregion


  //region Parcelable Related Members

  protected FavoriteRouteEvent(Parcel in) {
    // Reading after super(in) keeps the order used by writeToParcel, where these two follow the
    // base fields.
    super(in);
    ParcelWrapper wrapper = new ParcelWrapper(in);
    IsFavorite = wrapper.readNullableBoolean();
    UserId = wrapper.readString();
  }

  public static final Parcelable.Creator<FavoriteRouteEvent> CREATOR = new Parcelable.Creator<FavoriteRouteEvent>() {
    @Override
    public FavoriteRouteEvent createFromParcel(Parcel in) {
      return new FavoriteRouteEvent(in);
    }

    @Override
    public FavoriteRouteEvent[] newArray(int size) {
      return new FavoriteRouteEvent[size];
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
    wrapper.writeNullableBoolean(IsFavorite);
    wrapper.writeString(UserId);
  }

  //endregion


  //region IDataTableObject Implementation

  @Override
  public void populateFromCursor(Cursor cursor) {
    // The base read already moves an unread cursor to its first row, so the same row is read here.
    super.populateFromCursor(cursor);
    CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
    // FALSE is passed as the fallback value for the is_favorite column.
    IsFavorite = cursorWrapper.safeGetNullableBoolean("is_favorite", Boolean.FALSE);
    UserId = cursorWrapper.getString("user_id");
  }

  @Override
  public ContentValues toContentValues() {
    // Starting from the base map puts all RouteEvent columns and these two into one set of values.
    ContentValues values = super.toContentValues();
    ContentValuesWrapper wrapper = new ContentValuesWrapper(values);
    wrapper.put("is_favorite", IsFavorite);
    wrapper.put("user_id", UserId);
    return wrapper.getValues();
  }

  //endregion
}
