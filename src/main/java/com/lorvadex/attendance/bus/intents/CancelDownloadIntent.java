package com.lorvadex.attendance.bus.intents;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.lorvadex.attendance.bus.models.downloads.DownloadCategories;

/**
 * Typed wrapper over an Intent whose action is the download service's cancel action. All state
 * lives in the extras, so an instance rebuilt from a parcel or copied from another intent exposes
 * the same values through these getters.
 */
public class CancelDownloadIntent extends Intent {

    // region Keys

    private static final String ARG_BATCH_ID = "batch_id";

    /**
     * Plural keys hold String arrays and sit beside the singular keys, so one intent can carry a
     * single id, an array of ids, or both.
     */
    private static final String ARG_BATCH_IDS = "batch_ids";

    private static final String ARG_DOWNLOAD_CATEGORY = "download_category";

    private static final String ARG_DOWNLOAD_ID = "download_id";

    private static final String ARG_DOWNLOAD_IDS = "download_ids";

    /**
     * Entity and switching-entity keys are public so code outside this class can read the extras
     * from a plain Intent without wrapping it.
     */
    public static final String ARG_ENTITY_ID = "entity_id";

    public static final String ARG_ENTITY_TYPE = "entity_type";

    public static final String ARG_SWITCHING_ENTITY_ID = "switching_entity_id";

    public static final String ARG_SWITCHING_ENTITY_TYPE = "switching_entity_type";

    // endregion Keys

    // region Creator

    public static final Parcelable.Creator<CancelDownloadIntent> CREATOR = new Parcelable.Creator<CancelDownloadIntent>() {
        @Override
        public CancelDownloadIntent createFromParcel(Parcel parcel) {
            // Gives back the subclass rather than a plain Intent, so a receiver unparcelling this
            // type keeps the typed getters.
            return new CancelDownloadIntent(parcel);
        }

        @Override
        public CancelDownloadIntent[] newArray(int size) {
            return new CancelDownloadIntent[size];
        }
    };

    // endregion Creator

    // region Constructors

    /**
     * Constructor.
     */
    public CancelDownloadIntent() {
        // No component is set here, unlike DownloadIntent, so the delivery target depends on how
        // the caller sends it.
        super("com.lorvadex.attendance.bus.services.download_service.actions.CANCEL_DOWNLOAD");
    }

    /**
     * Constructor.
     *
     * @param intent the intent
     */
    public CancelDownloadIntent(Intent intent) {
        super(intent);
        // Copies the other intent's extras and flags, then replaces its action, so any intent can
        // be turned into a cancel request for the download service.
        setAction("com.lorvadex.attendance.bus.services.download_service.actions.CANCEL_DOWNLOAD");
    }

    /**
     * Constructor.
     *
     * @param downloadId           the download identifier
     * @param batchId              the batch identifier
     * @param downloadCategory     the download category
     * @param entityId             the entity identifier
     * @param entityType           the entity type
     * @param switchingEntityId    the ID of the entity to which the user is switching
     * @param switchingEntityType  the entity type of the entity to which the user is switching
     */
    public CancelDownloadIntent(@Nullable String downloadId, @Nullable String batchId, DownloadCategories downloadCategory, String entityId, String entityType, String switchingEntityId, String switchingEntityType) {
        // The action must be set before the extras are filled in, so this delegates to the
        // no-argument constructor first.
        this();

        // Null downloadId, batchId or entity values are stored as null extras.
        setDownloadId(downloadId);

        setBatchId(batchId);

        setDownloadCategory(downloadCategory);

        setEntityId(entityId);

        setEntityType(entityType);

        setSwitchingEntityId(switchingEntityId);

        setSwitchingEntityType(switchingEntityType);
    }

    protected CancelDownloadIntent(Parcel parcel) {
        // Restores action, component and extras from the parcel. It relies on the parcel having
        // been written by Intent.writeToParcel.
        readFromParcel(parcel);
    }

    // endregion Constructors

    // region Getters

    /**
     * Get the batch id for which a download service action will be canceled.
     *
     * @return the batch id for which a download service action will be canceled
     */
    public String getBatchId() {
        return getStringExtra(ARG_BATCH_ID);
    }

    /**
     * Get the batch ids for which a download service action will be canceled.
     *
     * @return the batch ids for which a download service action will be canceled
     */
    public String[] getBatchIds() {
        return getStringArrayExtra(ARG_BATCH_IDS);
    }

    /**
     * Get the download category of the intent.
     *
     * @return the download category of the intent
     */
    public DownloadCategories getDownloadCategory() {
        // The cast assumes the extra was stored through setDownloadCategory. A different
        // Serializable under this key would throw ClassCastException, and a missing key returns
        // null.
        return (DownloadCategories) getSerializableExtra(ARG_DOWNLOAD_CATEGORY);
    }

    /**
     * Get the download id for which a download service action will be canceled.
     *
     * @return the download id for which a download service action will be canceled
     */
    public String getDownloadId() {
        // Filled in by setDownloadId, which the multi-argument constructor also calls.
        return getStringExtra(ARG_DOWNLOAD_ID);
    }

    /**
     * Get the download ids for which a download service action will be canceled.
     *
     * @return the download ids for which a download service action will be canceled
     */
    public String[] getDownloadIds() {
        return getStringArrayExtra(ARG_DOWNLOAD_IDS);
    }

    /**
     * Get the entity ID of the intent.
     *
     * @return the entity ID of the intent
     */
    public String getEntityId() {
        return getStringExtra(ARG_ENTITY_ID);
    }

    /**
     * Get the entity type of the intent.
     *
     * @return the entity type of the intent
     */
    public String getEntityType() {
        return getStringExtra(ARG_ENTITY_TYPE);
    }

    /**
     * Get the identifier of the entity to which the user is switching.
     *
     * @return the identifier of the entity to which the user is switching
     */
    public String getSwitchingEntityId() {
        return getStringExtra(ARG_SWITCHING_ENTITY_ID);
    }

    /**
     * Get the entity type of the entity to which the user is switching.
     *
     * @return the entity type of the entity to which the user is switching
     */
    public String getSwitchingEntityType() {
        return getStringExtra(ARG_SWITCHING_ENTITY_TYPE);
    }

    // endregion Getters

    // region Setters

    /**
     * Set the batch id for canceling a download service action.
     *
     * @param batchId the batch id for canceling a download service action
     */
    public Intent setBatchId(String batchId) {
        // Every setter returns this intent as a plain Intent so calls can be chained, but chaining
        // loses the subclass type.
        return putExtra(ARG_BATCH_ID, batchId);
    }

    /**
     * Set the batch ids for canceling a download service action.
     *
     * @param batchIds the batch ids for canceling a download service action
     */
    public Intent setBatchIds(String[] batchIds) {
        return putExtra(ARG_BATCH_IDS, batchIds);
    }

    /**
     * Set the download category of the intent.
     *
     * @param downloadCategory the download category of the intent
     */
    public Intent setDownloadCategory(DownloadCategories downloadCategory) {
        return putExtra(ARG_DOWNLOAD_CATEGORY, downloadCategory);
    }

    /**
     * Set the download id for canceling a download service action
     *
     * @param downloadId the download id for canceling a download service action
     */
    public Intent setDownloadId(String downloadId) {
        return putExtra(ARG_DOWNLOAD_ID, downloadId);
    }

    /**
     * Set the download ids for canceling a download service action
     *
     * @param downloadIds the download ids for canceling a download service action
     */
    public Intent setDownloadIds(String[] downloadIds) {
        return putExtra(ARG_DOWNLOAD_IDS, downloadIds);
    }

    /**
     * Set the entity ID of the intent.
     *
     * @param entityId the entity ID of the intent
     */
    public Intent setEntityId(String entityId) {
        return putExtra(ARG_ENTITY_ID, entityId);
    }

    /**
     * Set the entity type of the intent.
     *
     * @param entityType the entity type of the intent
     */
    public Intent setEntityType(String entityType) {
        return putExtra(ARG_ENTITY_TYPE, entityType);
    }

    /**
     * Set the identifier of the entity to which the user is switching.
     *
     * @param nextEntityId the next entity ID
     */
    public Intent setSwitchingEntityId(String nextEntityId) {
        return putExtra(ARG_SWITCHING_ENTITY_ID, nextEntityId);
    }

    /**
     * Set the entity type of the entity to which the user is switching.
     *
     * @param nextEntityType the next entity type
     */
    public Intent setSwitchingEntityType(String nextEntityType) {
        return putExtra(ARG_SWITCHING_ENTITY_TYPE, nextEntityType);
    }

    // endregion Setters
}
