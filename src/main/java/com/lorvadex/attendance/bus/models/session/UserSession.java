/*
 * Holds the signed-in user's auth token and user record together and makes the pair parcelable so
 * it can travel between Android components. writeToParcel writes the token and then the user, and
 * the Parcel constructor reads them back in that same order.
 */
package com.lorvadex.attendance.bus.models.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.users.SystemUser;

public class UserSession implements Parcelable
{
	public UserSession()
	{
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes (token first, then user); changing one side
	 * without the other would restore the wrong types.
	 */
	protected UserSession(Parcel in)
	{
		this._authToken = in.readParcelable(AuthToken.class.getClassLoader());
		this._user = in.readParcelable(SystemUser.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<UserSession> CREATOR = new Parcelable.Creator<UserSession>()
    {
		public UserSession createFromParcel(Parcel in)
		{
			return new UserSession(in);
		}
		
        public UserSession[] newArray(int size)
        {
        	return new UserSession[size];
        }
    };
    
	private AuthToken _authToken;
	
	public AuthToken getAuthToken()
	{
		return _authToken;
	}
	
	private SystemUser _user;
	
	public SystemUser getUser()
	{
		return _user;
	}
	
	/**
	 * Gives the user's UserId, or null when no user has been set yet.
	 */
	public String getUsername()
	{
		if(_user != null)
		{
			return _user.UserId;
		}
		
		return null;
	}
	
	public void setAuthToken(AuthToken authToken)
	{
		this._authToken = authToken;
	}
		
	public void setUser(SystemUser user)
	{
		this._user = user;
	}
	
	@Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
    	out.writeParcelable(_authToken, flags);
    	out.writeParcelable(_user, flags);
    }
}
