package com.lorvadex.attendance.bus.web_services.models.batches;

/**
 * Class that encapsulates key information about an individual item in a REST
 * request where large numbers of items can be processed in a more flexible and
 * efficient way using "batch lists".
 *
 * The purpose of this class is to provide a way to associate unique identifiers
 * with the individual items being uploaded.
 */
public class BatchUploadItem<T> {
    /**
     * Identifier matching this item to its entry in the batch upload response.
     */
    public String Key;
    public T Value;

    /** Constructor that does not accept any parameters. */
    public BatchUploadItem() { }

    /** Constructor that defines all properties on the class. */
    public BatchUploadItem(String key, T value) {
        this.Key = key;
        this.Value = value;
    }
}
