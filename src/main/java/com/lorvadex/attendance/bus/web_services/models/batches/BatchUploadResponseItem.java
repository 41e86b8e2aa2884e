package com.lorvadex.attendance.bus.web_services.models.batches;

/**
 * Class describing the result of uploading an individual item whenever a REST
 * method designed to process batches of items uploaded to the server is called
 * by the application.
 */
public class BatchUploadResponseItem<T> {
    /**
     * Server result for one uploaded item; Successful is a boxed Boolean and may be null if the
     * response omits it.
     */
    public T Item;
    public String Reason;
    public String ReasonCode;
    public Boolean Successful;
}
