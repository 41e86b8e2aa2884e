package com.lorvadex.attendance.bus.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.services.SynchronizationService;
import com.lorvadex.utilities.HashCodes;

/**
 * Explicit intent for SynchronizationService. The only field it carries is the manual-sync flag.
 */
public class SynchronizeDataIntent extends Intent {

    // region Keys

    private static final String ARG_IS_MANUAL_SYNC = "isManualSync";

    // endregion Keys

    // region Constructors

    /**
     * Constructor.
     */
    public SynchronizeDataIntent() {
        super("com.lorvadex.attendance.bus.synchronization_service.actions.SYNCHRONIZE");
        // Uses the application context so the intent can be built without a caller context.
        setClass(App.getContext(), SynchronizationService.class);
    }

    /**
     * Constructor.
     *
     * @param intent the intent
     */
    public SynchronizeDataIntent(Intent intent){
        super(intent);
        // Copies the source intent, then forces the component and action so the copy always
        // reaches the sync service.
        setClass(App.getContext(), SynchronizationService.class);
        setAction("com.lorvadex.attendance.bus.synchronization_service.actions.SYNCHRONIZE");
    }

    /**
     * Constructor.
     *
     * @param context            the context
     * @param isManualSync    {@code true} if the intent was the result of a manual synchronization action; {@code false} otherwise
     */
    public SynchronizeDataIntent(Context context, boolean isManualSync) {
        super(context, SynchronizationService.class);
        setAction("com.lorvadex.attendance.bus.synchronization_service.actions.SYNCHRONIZE");

        setIsManualSync(isManualSync);
    }

    protected SynchronizeDataIntent(Parcel parcel) {
        // Restores action, component and extras from the parcel.
        readFromParcel(parcel);
    }

    // endregion Constructors

    // region Creator

    public static final Parcelable.Creator<SynchronizeDataIntent> CREATOR = new Parcelable.Creator<SynchronizeDataIntent>() {
        @Override
        public SynchronizeDataIntent createFromParcel(Parcel parcel) {
            return new SynchronizeDataIntent(parcel);
        }

        @Override
        public SynchronizeDataIntent[] newArray(int size) {
            return new SynchronizeDataIntent[size];
        }
    };

    // endregion Creator

    // region Evaluators

    @Override
    public boolean equals(Object object) {
        // Validate input parameters
        if (object == null) {
            return false;
        } else if (this == object) {
            return true;
        }

        // Check fields
        if (object instanceof SynchronizeDataIntent) {
            SynchronizeDataIntent synchronizeDataIntent = (SynchronizeDataIntent) object;

            // Only the manual-sync flag is compared. Since a missing flag reads as false, every
            // automatic sync intent equals every other one.
            return HashCodes.equals(getIsManualSync(), synchronizeDataIntent.getIsManualSync());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals. With a single boolean, only two hash values are
        // possible.
        int hash = 17;

        hash = HashCodes.hash(hash, getIsManualSync());

        return hash;
    }

    // endregion Evaluators

    // region Getters

    /**
     * Get the value, indicating if the intent was the result of a manual synchronization action.
     *
     * @return {@code true} if the intent was the result of a manual synchronization action; {@code false} otherwise
     */
    public boolean getIsManualSync() {
        // A missing extra defaults to false, so an intent built by the no-argument constructor
        // counts as automatic.
        return getBooleanExtra(ARG_IS_MANUAL_SYNC, false);
    }

    // endregion Getters

    // region Setters

    /**
     * Set the value, indicating whether the intent was the result of a manual synchronization action.
     *
     * @param isManualSync a value, indicating whether the intent was the result of a manual synchronization action
     */
    public Intent setIsManualSync(boolean isManualSync) {
        return putExtra(ARG_IS_MANUAL_SYNC, isManualSync);
    }

    // endregion Setters
}
