/*
 * Represents one download record, with its batch, category, target entity, progress counts, status
 * and timestamps on top of the identity fields it inherits under the fixed type "Download". The
 * same fields travel three ways. populateFromCursor fills them from a database row,
 * toContentValues turns them into column values for storage, and writeToParcel with the Parcel
 * constructor moves them between Android components. Each pair depends on matching column names or
 * a matching field order.
 */
package com.lorvadex.attendance.bus.models.downloads;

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

public class Download extends EntityIdentity implements IDataTableObject {


	// ----- Constants ----- //

	public final static String ENTITY_TYPE = "Download";


	// ----- Public Fields ----- //

	public String BatchId;
	public Long BytesDownloaded;
	public String Category;
	public String EntityId;
	public String EntityType;
	public DateTime DateFinished;
	public DateTime DateStarted;
	public String FileExtension;
	public String Status;
	public Long TotalSizeInBytes;
	public String Univnum;
	public String UserId;

	// ----- Constructors ----- //

	// Default constructors.
	public Download() {
		// The cast picks the String constructor; a bare null would be ambiguous with the Parcel
		// constructor.
		this((String) null);
	}
	public Download(String id) {
		super(id, ENTITY_TYPE);
	}

	// The protected Parcel constructor used to create an instance from the passed in Parcel.
	protected Download(Parcel source) {

		// The base identity fields are read first, matching writeToParcel, which writes them
		// through super before the subclass fields.
		super(source);

		ParcelWrapper parcel = new ParcelWrapper(source);
		BatchId = parcel.readString();
		BytesDownloaded = parcel.readNullableLong();
		Category = parcel.readString();
		DateFinished = parcel.readDateTimeLocal();
		DateStarted = parcel.readDateTimeLocal();
		EntityId = parcel.readString();
		EntityType = parcel.readString();
		FileExtension = parcel.readString();
		Status = parcel.readString();
		TotalSizeInBytes = parcel.readNullableLong();
		Univnum = parcel.readString();
		UserId = parcel.readString();
	}


	// ----- IDataTableObject Implementation ----- //

	@Override
	public void populateFromCursor(Cursor source) {

		// A newly queried cursor sits before its first row, so it is moved to the first row before
		// reading; a cursor already positioned elsewhere is read at its current row.
		CursorWrapper cursor = CursorWrapper.toCursorWrapperViaCast(source);
		if (cursor.isBeforeFirst()) {
			cursor.moveToFirst();
		}

		// Type is not read from the row; it keeps whatever the constructor set, which is
		// "Download" for instances built with the public constructors.
		_Id = cursor.safeGetNullableLong("_id");
		Id = cursor.getString("id");
		BatchId = cursor.getString("batch_id");
		BytesDownloaded = cursor.safeGetNullableLong("bytes_downloaded");
		Category = cursor.getString("category");
		DateFinished = cursor.safeGetDateTimeLocal("date_finished_millis");
		DateStarted = cursor.safeGetDateTimeLocal("date_started_millis");
		EntityId = cursor.getString("entity_id");
		EntityType = cursor.getString("entity_type");
		FileExtension = cursor.getString("file_extension");
		Status = cursor.getString("status");
		TotalSizeInBytes = cursor.safeGetNullableLong("total_size_in_bytes");
		Univnum = cursor.getString("univnum");
		UserId = cursor.getString("user_id");
	}

	@Override
	public ContentValues toContentValues() {

		// The capacity of 13 matches the thirteen columns put below. _Id and Type are not
		// included, so the local row id is never written from here.
		ContentValues values = new ContentValues(13);
		ContentValuesWrapper wrapper = new ContentValuesWrapper(values);
		wrapper.put("id", Id);
		wrapper.put("batch_id", BatchId);
		wrapper.put("bytes_downloaded", BytesDownloaded);
		wrapper.put("category", Category);
		wrapper.put("date_finished_millis", DateFinished, false);
		wrapper.put("date_started_millis", DateStarted, false);
		wrapper.put("entity_id", EntityId);
		wrapper.put("entity_type", EntityType);
		wrapper.put("file_extension", FileExtension);
		wrapper.put("status", Status);
		wrapper.put("total_size_in_bytes", TotalSizeInBytes);
		wrapper.put("univnum", Univnum);
		wrapper.put("user_id", UserId);

		return wrapper.getValues();
	}

	// ----- Parcelable Implementation ----- //

	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {

		@Override
		public Download createFromParcel(Parcel source){
			return new Download(source);
		}

		@Override
		public Download[] newArray(int size){
			return new Download[size];
		}
	};

	@Override
	public void writeToParcel(Parcel destination, int flags) {

		// The inherited _Id, Id and Type go first so the Parcel constructor, which calls
		// super(source) first, reads them back in the same positions; the subclass fields that
		// follow must keep the order used there.
		super.writeToParcel(destination, flags);

		ParcelWrapper parcel = new ParcelWrapper(destination);
		parcel.writeString(BatchId);
		parcel.writeNullableLong(BytesDownloaded);
		parcel.writeString(Category);
		parcel.writeDateTime(DateFinished);
		parcel.writeDateTime(DateStarted);
		parcel.writeString(EntityId);
		parcel.writeString(EntityType);
		parcel.writeString(FileExtension);
		parcel.writeString(Status);
		parcel.writeNullableLong(TotalSizeInBytes);
		parcel.writeString(Univnum);
		parcel.writeString(UserId);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
