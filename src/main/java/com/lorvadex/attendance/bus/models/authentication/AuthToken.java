/*
 * Holds the token returned by an authentication call together with its owning entity, expiry dates
 * and renewal flag, and decides whether it can still be used. isValid rejects a blank token or one
 * whose soft or hard expiry has passed, and treats a missing date as no limit. The object moves
 * between Android components as a Parcel: writeToParcel writes the six fields in a fixed order,
 * and the protected constructor, reached through CREATOR, reads them back in that same order.
 */
package com.lorvadex.attendance.bus.models.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.device.parcels.ParcelWrapper;
import com.lorvadex.utilities.Strings;

import org.joda.time.DateTime;

// The response token from an authentication call.
public class AuthToken implements Parcelable {

    public String Token;
    public String EnvironmentModifier;
    public EntityIdentity Entity;
    public DateTime ExpirationDate;
    public DateTime HardExpirationDate;

    public Boolean Renewable;


    // ----- Constructors / Initialization ----- //

    public AuthToken(){
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value into the wrong field.
     */
    protected AuthToken(Parcel source){
        ParcelWrapper parcel = new ParcelWrapper(source);

        Entity = parcel.readParcelable(EntityIdentity.class.getClassLoader());
        ExpirationDate = parcel.readDateTimeLocal();
        EnvironmentModifier = parcel.readString();
        HardExpirationDate = parcel.readDateTimeLocal();
        Renewable = parcel.readNullableBoolean();
        Token = parcel.readString();
    }


    // ----- Public Methods ----- //

    public String getEntityId() {
        return (Entity != null) ? Entity.Id : null;
    }

    /**
     * A null Renewable counts as not renewable.
     */
    public boolean isRenewable() {
        return (Renewable != null) ? Renewable : false;
    }

    /**
     * Both dates are optional and a null date imposes no limit, so a non-blank token with both
     * dates null is always valid.
     */
    public boolean isValid() {

        // If there is no token then return false.
        if(Strings.isNullOrWhitespace(Token)) {
            return false;
        }

        // Return false if the expiration date has been exceeded.
        if((ExpirationDate != null) && (ExpirationDate.isBeforeNow())) {
            return false;
        }

        // Return false if the hard expiration date has been exceeded.
        if((HardExpirationDate != null) && (HardExpirationDate.isBeforeNow())){
            return false;
        }

        // Return true if it makes it this far all good.
        return true;
    }


    // ----- Parcel Methods ----- //

    public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {

        @Override
        public AuthToken createFromParcel(Parcel source){
            return new AuthToken(source);
        }

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }
    };

    @Override
    public void writeToParcel(Parcel destination, int flags){
        ParcelWrapper parcel = new ParcelWrapper(destination);

        parcel.writeParcelable(Entity, flags);
        parcel.writeDateTime(ExpirationDate);
        parcel.writeString(EnvironmentModifier);
        parcel.writeDateTime(HardExpirationDate);
        parcel.writeNullableBoolean(Renewable);
        parcel.writeString(Token);
    }

    @Override
    public int describeContents(){
        return 0;
    }
}
