/*
 * Holds a user's id, names and email address, parcelable after the base-class data. The full name
 * is built from the first and last names on first request, cached, and carried through the parcel
 * with the other fields.
 */
package com.lorvadex.attendance.bus.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.utilities.Strings;

public class SystemUser extends EntityIdentity implements Parcelable
{
	public SystemUser()
	{
	}
	
	protected SystemUser(Parcel in)
	{
		super(in);
		
		this.UserId = in.readString();
        this.FirstName = in.readString();
        this.LastName = in.readString();
        this.EmailAddress = in.readString();
        this._fullName = in.readString();
	}

	public static final String ENTITY_TYPE = "SystemUser";
	
	public static final Parcelable.Creator<SystemUser> CREATOR = new Parcelable.Creator<SystemUser>()
    {
		public SystemUser createFromParcel(Parcel in)
		{
			return new SystemUser(in);
		}
		
        public SystemUser[] newArray(int size)
        {
        	return new SystemUser[size];
        }
    };
    
    public String UserId;
    public String FirstName;
    public String LastName;
    public String EmailAddress;
    
    private String _fullName;
    
    public String getFullName()
    {
    	// The name is computed only once, so later changes to FirstName or LastName do not refresh
    	// it. For example, FirstName "Ana" and LastName null give "Ana " before trimming and "Ana"
    	// after.
    	if(_fullName == null)
    	{
    		_fullName = Strings.trim(Strings.valueOrEmpty(FirstName) + " " + Strings.valueOrEmpty(LastName));
    	}
    	
    	return _fullName;
    }
	
	@Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    	super.writeToParcel(out, flags);
    	
    	out.writeString(this.UserId);
        out.writeString(this.FirstName);
        out.writeString(this.LastName);
        out.writeString(this.EmailAddress);
        // This writes the cached value, which is null if getFullName was never called; the reader
        // restores it as is.
        out.writeString(_fullName);
    }
}
