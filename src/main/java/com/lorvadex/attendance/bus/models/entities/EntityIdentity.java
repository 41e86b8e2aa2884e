package com.lorvadex.attendance.bus.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.device.parcels.ParcelWrapper;

/**
 * Base identity for stored and parcelled entities; subclasses must write this part first and read
 * it first.
 */
public class EntityIdentity implements Parcelable {


	// ----- Public Data ----- //

	// The local version of the given record.
	public Long _Id;

	// The unique Id for the record.
	public String Id;

	// The type of the object represented by this identity.
	public String Type;


	// ----- Constructors ----- //

	// Default constructor.
	public EntityIdentity() {
	}

	// Constructor specifying an entity Id and type.
	public EntityIdentity(String id, String type) {
		Id = id;
		Type = type;
	}

	// The protected Parcel constructor used to create an instance from the passed in Parcel.
	protected EntityIdentity(Parcel source) {

		// The order the values are read in from the Parcel must be the SAME as in writeToParcel.
		ParcelWrapper parcel = new ParcelWrapper(source);
		// _Id is nullable and uses a nullable read so an unsaved record round-trips as null.
		_Id = parcel.readNullableLong();
		Id = parcel.readString();
		Type = parcel.readString();
	}


	// ----- Parcelable Implementation ----- //

	public static final Parcelable.Creator<EntityIdentity> CREATOR = new Parcelable.Creator<EntityIdentity>() {

		@Override
		public EntityIdentity createFromParcel(Parcel source) {
			return new EntityIdentity(source);
		}

		@Override
		public EntityIdentity[] newArray(int size) {
			return new EntityIdentity[size];
		}
	};

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel destination, int flags) {

		// The order of values must be the SAME as in the protected Parcel constructor above.
		ParcelWrapper parcel = new ParcelWrapper(destination);
		parcel.writeNullableLong(_Id);
		parcel.writeString(Id);
		parcel.writeString(Type);
	}
}
