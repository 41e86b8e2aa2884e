/*
 * Holds one university member's identity, names, type and status and converts it to and from an
 * Android Parcel, a database cursor row and a ContentValues map. The Parcel constructor and
 * writeToParcel mirror each other field for field after the superclass part, so any new field must
 * go into both at the same position. populateFromCursor and toContentValues share one set of
 * column names, including Id under "id"; _id is read from the cursor but not written back.
 * getFullName derives a display name from the two name fields and keeps it.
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
import com.lorvadex.utilities.Strings;

public class UniversityMember
    extends EntityIdentity
    implements IDataTableObject {


  public static final String ENTITY_TYPE = "UniversityMember";

  //region Properties

  public String ActivePhotoId;
  public String EffectiveUnivnum;
  public String FirstName;
  public String LastName;
  public String MemberCode;
  public String MemberType;
  public String MiddleName;
  public String PersonalId;
  public String Prefix;
  public String Status;
  public String Suffix;
  public Boolean Suspended;
  public String Univnum;

  //endregion


  //region Constructors

  public UniversityMember() {
    // Casting null selects the String constructor over the protected Parcel one.
    this((String)null);
  }

  public UniversityMember(String id) {
    super(id, ENTITY_TYPE);
  }

  //endregion


  //region Utility Properties

  private String _fullName;

  /**
   * The name is built on the first call and then kept in _fullName, so FirstName and LastName must
   * be set before calling; for "Ana" and "Lee" it returns "Ana Lee", with the single space always
   * placed between the two parts.
   */
  public String getFullName() {
    if (_fullName == null) {
      _fullName = Strings.valueOrEmpty(FirstName) +
          " " + Strings.valueOrEmpty(LastName);
    }
    return _fullName;
  }

  //endregion


  //region Parcelable Related Members

  protected UniversityMember(Parcel in) {
    // Must run before the wrapper reads, since super.writeToParcel writes the superclass fields
    // ahead of these.
    super(in);

    ParcelWrapper wrapper = new ParcelWrapper(in);
    ActivePhotoId = wrapper.readString();
    EffectiveUnivnum = wrapper.readString();
    FirstName = wrapper.readString();
    LastName = wrapper.readString();
    MemberCode = wrapper.readString();
    MemberType = wrapper.readString();
    MiddleName = wrapper.readString();
    PersonalId = wrapper.readString();
    Prefix = wrapper.readString();
    Status = wrapper.readString();
    Suffix = wrapper.readString();
    // Read as a nullable Boolean, matching writeNullableBoolean, so null stays distinct from
    // false.
    Suspended = wrapper.readNullableBoolean();
    Univnum = wrapper.readString();
  }

  public static final Parcelable.Creator<UniversityMember> CREATOR = new Parcelable.Creator<UniversityMember>() {
    @Override
    public UniversityMember createFromParcel(Parcel in) {
      return new UniversityMember(in);
    }

    @Override
    public UniversityMember[] newArray(int size) {
      return new UniversityMember[size];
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
    wrapper.writeString(ActivePhotoId);
    wrapper.writeString(EffectiveUnivnum);
    wrapper.writeString(FirstName);
    wrapper.writeString(LastName);
    wrapper.writeString(MemberCode);
    wrapper.writeString(MemberType);
    wrapper.writeString(MiddleName);
    wrapper.writeString(PersonalId);
    wrapper.writeString(Prefix);
    wrapper.writeString(Status);
    wrapper.writeString(Suffix);
    wrapper.writeNullableBoolean(Suspended);
    wrapper.writeString(Univnum);
  }

  //endregion


  //region IDataTableObject Implementation

  @Override
  public void populateFromCursor(Cursor cursor) {
    CursorWrapper cursorWrapper = CursorWrapper.toCursorWrapperViaCast(cursor);
    // Steps onto the first row only for an unread cursor; otherwise the current row is used.
    if (cursorWrapper.isBeforeFirst()) {
      cursorWrapper.moveToFirst();
    }
    _Id = cursorWrapper.safeGetNullableLong("_id");
    Id = cursorWrapper.getString("id");
    PersonalId = cursorWrapper.getString("personal_id");
    FirstName = cursorWrapper.getString("first_name");
    LastName = cursorWrapper.getString("last_name");
    MiddleName = cursorWrapper.getString("middle_name");
    Prefix = cursorWrapper.getString("prefix");
    Suffix = cursorWrapper.getString("suffix");
    // MemberCode is stored under the column member_type_code, separate from member_type, which
    // holds MemberType.
    MemberCode = cursorWrapper.getString("member_type_code");
    MemberType = cursorWrapper.getString("member_type");
    ActivePhotoId = cursorWrapper.getString("active_photo_id");
    Status = cursorWrapper.getString("status");
    Suspended = cursorWrapper.safeGetNullableBoolean("suspended");
    Univnum = cursorWrapper.getString("univnum");
    EffectiveUnivnum = cursorWrapper.getString("effective_univnum");
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues(13);
    values.put("id", Id);
    values.put("personal_id", PersonalId);
    values.put("first_name", FirstName);
    values.put("last_name", LastName);
    values.put("middle_name", MiddleName);
    values.put("prefix", Prefix);
    values.put("suffix", Suffix);
    values.put("member_type_code", MemberCode);
    values.put("member_type", MemberType);
    values.put("active_photo_id", ActivePhotoId);
    values.put("status", Status);
    // Suspended may be null, in which case the column is given a null value.
    values.put("suspended", Suspended);
    values.put("univnum", Univnum);
    values.put("effective_univnum", EffectiveUnivnum);
    return values;
  }

  //endregion
}
