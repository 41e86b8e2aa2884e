package com.lorvadex.attendance.bus.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;
import com.lorvadex.attendance.bus.models.entities.EntityIdentity;
import com.lorvadex.attendance.bus.services.DownloadService;
import com.lorvadex.utilities.HashCodes;

import org.joda.time.DateTime;

/**
 * Structure of a download intent.
 */
public class DownloadIntent extends Intent {

    // region Keys

    public static final String ARG_CLEAR_BEFORE_SAVE = "clear_before_save";

    /**
     * Has the same key text as the cancel intent's category key, so both intents share one extras
     * layout for the category.
     */
    public static final String ARG_DOWNLOAD_CATEGORY = "download_category";

    public static final String ARG_ENTITY = "entity";

    public static final String ARG_IS_MANUAL_REFRESH = "is_manual_refresh";

    public static final String ARG_MODIFIED_SINCE = "modified_since";

    public static final String ARG_ROUTE_EVENT_ID = "route_event_id";

    public static final String ARG_ROUTE_ID = "route_id";

    public static final String ARG_UNIVNUM = "univnum";

    public static final String ARG_USER_ID = "user_id";

    // endregion Keys

    // region Constructors

    /**
     * Constructor.
     */
    public DownloadIntent() {
        super("com.lorvadex.attendance.bus.services.download_service.actions.DOWNLOAD");
        // Targets DownloadService explicitly by using the application context, so it can be built
        // without a caller context.
        setClass(App.getContext(), DownloadService.class);
    }

    /**
     * Constructor.
     *
     * @param intent the intent
     */
    public DownloadIntent(Intent intent){
        super(intent);
        // The component is set after copying, so it overrides any component carried by the source
        // intent.
        setClass(App.getContext(), DownloadService.class);
        // The action is also forced here, so the copy is always treated as a download request,
        // whatever action the source had.
        setAction("com.lorvadex.attendance.bus.services.download_service.actions.DOWNLOAD");
    }

    /**
     * Constructor.
     *
     * @param context            the context
     * @param userId             the user id for whom the operation will be performed
     * @param downloadCategory   the download category to download
     */
    public DownloadIntent(Context context, String userId, DownloadCategories downloadCategory) {
        // This overload takes the component from the given context instead of App.getContext().
        super(context, DownloadService.class);
        setAction("com.lorvadex.attendance.bus.services.download_service.actions.DOWNLOAD");

        setDownloadCategory(downloadCategory);

        setUserId(userId);
    }

    protected DownloadIntent(Parcel parcel) {
        // Restores the full Intent state, including component and action, from the parcel.
        readFromParcel(parcel);
    }

    // endregion Constructors

    // region Creator

    public static final Parcelable.Creator<DownloadIntent> CREATOR = new Parcelable.Creator<DownloadIntent>() {
        @Override
        public DownloadIntent createFromParcel(Parcel parcel) {
            return new DownloadIntent(parcel);
        }

        @Override
        public DownloadIntent[] newArray(int size) {
            return new DownloadIntent[size];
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
        if (object instanceof DownloadIntent) {
            DownloadIntent downloadIntent = (DownloadIntent) object;

            // Equality covers only these nine extras. Action, component, flags and any other
            // extras are ignored, so two intents with the same download parameters compare equal
            // even if they target different components.
            return HashCodes.equals(getClearBeforeSave(), downloadIntent.getClearBeforeSave())
                    && HashCodes.equals(getDownloadCategory(), downloadIntent.getDownloadCategory())
                    && HashCodes.equals(getEntity(), downloadIntent.getEntity())
                    && HashCodes.equals(getIsManualRefresh(), downloadIntent.getIsManualRefresh())
                    && HashCodes.equals(getModifiedSince(), downloadIntent.getModifiedSince())
                    && HashCodes.equals(getRouteEventId(), downloadIntent.getRouteEventId())
                    && HashCodes.equals(getRouteId(), downloadIntent.getRouteId())
                    && HashCodes.equals(getUnivnum(), downloadIntent.getUnivnum())
                    && HashCodes.equals(getUserId(), downloadIntent.getUserId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same fields in the same order as equals, keeping equal intents at equal
        // hashes. If a field is added to one method, it must be added to the other as well.
        int hash = 17;

        hash = HashCodes.hash(hash, getClearBeforeSave());
        hash = HashCodes.hash(hash, getDownloadCategory());
        hash = HashCodes.hash(hash, getEntity());
        hash = HashCodes.hash(hash, getIsManualRefresh());
        hash = HashCodes.hash(hash, getModifiedSince());
        hash = HashCodes.hash(hash, getRouteEventId());
        hash = HashCodes.hash(hash, getRouteId());
        hash = HashCodes.hash(hash, getUnivnum());
        hash = HashCodes.hash(hash, getUserId());

        return hash;
    }

    // endregion Evaluators

    // region Getters

    /**
     * Get the value, indicating whether existing data should be cleared before saving downloaded content.
     *
     * @return the value, indicating whether existing data should be cleared before saving downloaded content
     */
    public boolean getClearBeforeSave() {
        // A missing key reads as false, so an intent that never set the flag equals one that
        // explicitly set false.
        return getBooleanExtra(ARG_CLEAR_BEFORE_SAVE, false);
    }

    /**
     * Get the download category of the intent.
     *
     * @return the download category of the intent
     */
    public DownloadCategories getDownloadCategory() {
        return (DownloadCategories) getSerializableExtra(ARG_DOWNLOAD_CATEGORY);
    }

    /**
     * Get the entity for which information should be downloaded.
     *
     * @return the entity for which information should be downloaded
     */

    public EntityIdentity getEntity() {
        // Returns null when the key is absent. The stored Parcelable must be an EntityIdentity, or
        // the assignment fails.
        return getParcelableExtra(ARG_ENTITY);
    }

    /**
     * Get the value, indicating if the action is the result of a manual refresh.
     *
     * @return the value, indicating if the action is the result of a manual refresh
     */
    public boolean getIsManualRefresh() {
        return getBooleanExtra(ARG_IS_MANUAL_REFRESH, false);
    }

    /**
     * Get the time at which to update information after.
     *
     * @return the time at which to update information after
     */
    public DateTime getModifiedSince() {
        // Read back as Serializable, so the value must have been stored through setModifiedSince.
        // Null means no time bound was given.
        return (DateTime) getSerializableExtra(ARG_MODIFIED_SINCE);
    }

    /**
     * Get the route event ID (if applicable) of the intent.
     *
     * @return the route event ID of the intent
     */
    public String getRouteEventId() {
        return getStringExtra(ARG_ROUTE_EVENT_ID);
    }

    /**
     * Get the route ID (if applicable) of the intent.
     *
     * @return the route ID of the intent
     */
    public String getRouteId() {
        return getStringExtra(ARG_ROUTE_ID);
    }
    /**
     * Get the univnum (if applicable) of the intent.
     *
     * @return the univnum of the intent
     */
    public String getUnivnum() {
        return getStringExtra(ARG_UNIVNUM);
    }

    /**
     * Get the user ID of the intent.
     *
     * @return the user ID of the intent
     */
    public String getUserId() {
        return getStringExtra(ARG_USER_ID);
    }




    // endregion Getters

    // region Setters

    /**
     * Set the value, indicating whether existing data should be cleared before saving downloaded content.
     *
     * @param clearBeforeSave a value, indicating whether existing data should be cleared before saving downloaded content
     */
    public Intent setClearBeforeSave(boolean clearBeforeSave) {
        return putExtra(ARG_CLEAR_BEFORE_SAVE, clearBeforeSave);
    }

    /**
     * Set the download category to download.
     *
     * @param downloadCategory the download category to download
     */
    public Intent setDownloadCategory(DownloadCategories downloadCategory) {
        return putExtra(ARG_DOWNLOAD_CATEGORY, downloadCategory);
    }

    /**
     * Set the entity for which information should be downloaded.
     *
     * @param entity the entity for which information should be downloaded
     */
    public Intent setEntity(EntityIdentity entity) {
        return putExtra(ARG_ENTITY, entity);
    }

    /**
     * Set the value, indicating whether the action was the result of a manual refresh.
     *
     * @param isManualRefresh a value, indicating whether the action was the result of a manual refresh
     */
    public Intent setIsManualRefresh(boolean isManualRefresh) {
        return putExtra(ARG_IS_MANUAL_REFRESH, isManualRefresh);
    }

    /**
     * Set the time after which to update information.
     *
     * @param modifiedSince the time after which to update information
     */
    public Intent setModifiedSince(DateTime modifiedSince) {
        return putExtra(ARG_MODIFIED_SINCE, modifiedSince);
    }

    /**
     * Set the route event ID of the intent.
     *
     * @param routeEventId the route event ID of the intent
     */
    public Intent setRouteEventId(String routeEventId) {
        return putExtra(ARG_ROUTE_EVENT_ID, routeEventId);
    }

    /**
     * Set the route ID of the intent.
     *
     * @param routeId the route ID of the intent
     */
    public Intent setRouteId(String routeId) {
        return putExtra(ARG_ROUTE_ID, routeId);
    }

    /**
     * Set the univnum of the intent.
     *
     * @param univnum the univnum of the intent
     */
    public Intent setUnivnum(String univnum) {
        return putExtra(ARG_UNIVNUM, univnum);
    }

    /**
     * Set the user ID of the intent.
     *
     * @param userId the user ID of the intent
     */
    public Intent setUserId(String userId) {
        return putExtra(ARG_USER_ID, userId);
    }

    // endregion Setters
}
