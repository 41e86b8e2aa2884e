package com.lorvadex.attendance.bus.web_services.models.photos;

/**
 * Class used as the response model when a photo upload to the server is
 * successful.
 */
public class PhotoUploadResponseModel {
    /** The Id (GUID) under which the student photo is held on the server. */
    public String Id;

    /**
     * The relative web path at which the photo can be found on the file server.
     */
    public String Picture;
}
