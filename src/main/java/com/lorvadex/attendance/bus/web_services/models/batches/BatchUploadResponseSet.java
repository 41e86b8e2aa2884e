package com.lorvadex.attendance.bus.web_services.models.batches;

import java.util.ArrayList;

/**
 * Class used to track which TItems were successfully uploaded to the server
 * and which were not so that the callers can be notified of the actual result
 * of the operation and deal with individual failures as opposed to simply
 * and blindly letting the number of exceptions dictate how the operation
 * performed.
 *
 */
public class BatchUploadResponseSet<TItem> {
    /**
     * Both lists start empty, so callers can add to them without null checks.
     */
    public ArrayList<TItem> Successful = new ArrayList<>();
    public ArrayList<TItem> Failed = new ArrayList<>();
}
