/*
 * A university record that is stored in a local database table and passed between components as a
 * Parcel. populateFromCursor fills the fields from one row by column name, and toContentValues
 * turns the four data columns back into values for writing. The Parcel constructor and
 * writeToParcel first handle the base-class data and then the same four fields in matching order.
 */
package com.lorvadex.attendance.bus.models.universities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.database.CursorWrapper;
import com.lorvadex.device.database.models.IDataTableObject;
import com.lorvadex.device.parcels.ParcelWrapper;

public class University extends EntityIdentity implements IDataTableObject
{
	public University()
	{
		// The cast picks the String constructor, so the record starts with a null instance id.
		this((String)null);
	}
	
	public University(String entityInstanceId)
	{
		super(entityInstanceId, ENTITY_TYPE);
	}
	
	/**
	 * The base class is read first, then Downloaded, Name, Univnum and UserId, in the same order
	 * writeToParcel writes them.
	 */
	protected University(Parcel in)
	{
		super(in);
		
		ParcelWrapper parcel = new ParcelWrapper(in);
		
		this.Downloaded = parcel.readNullableBoolean();
        this.Name = parcel.readString();
        this.Univnum = parcel.readString();
        this.UserId = parcel.readString();
	}
	
	public static final String ENTITY_TYPE = "University";
		
	public static final Parcelable.Creator<University> CREATOR = new Parcelable.Creator<University>()
    {
		public University createFromParcel(Parcel in)
		{
			return new University(in);
		}
		
        public University[] newArray(int size)
        {
        	return new University[size];
        }
    };
    
    public String Name;
    public String Univnum;
    public String UserId;
    public Boolean Downloaded;
    
    @Override
    public void populateFromCursor(Cursor cursor)
    {
    	CursorWrapper context = CursorWrapper.toCursorWrapperViaCast(cursor);
    	// A cursor that has not yet been moved is positioned on its first row, so a freshly
    	// queried cursor can be passed straight in; otherwise the current row is read.
    	if(context.isBeforeFirst())
    	{
    		context.moveToFirst();
    	}
    	
    	// A nullable read lets a row without an id leave _Id null instead of failing.
    	_Id = context.safeGetNullableLong("_id");
    	
    	Name = context.getString("name");
    	Univnum = context.getString("univnum");
    	UserId = context.getString("user_id");
    	Downloaded = context.safeGetNullableBoolean("downloaded");
    }
    
    /**
     * Only the four data columns are put here and _id is left out; the capacity of 4 matches them.
     */
    public ContentValues toContentValues()
    {
    	ContentValues contentValues = new ContentValues(4);
    	contentValues.put("name", Name);
    	contentValues.put("univnum", Univnum);
    	contentValues.put("user_id", UserId);
    	contentValues.put("downloaded", Downloaded);
    	return contentValues;
    }
	
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    	// Base-class data must come first, because the Parcel constructor calls super(in) before
    	// reading the fields below.
    	super.writeToParcel(out, flags);
    	
    	ParcelWrapper parcel = new ParcelWrapper(out);
    	
        parcel.writeNullableBoolean(this.Downloaded);
        parcel.writeString(this.Name);
        parcel.writeString(this.Univnum);
        parcel.writeString(this.UserId);
    }

}
