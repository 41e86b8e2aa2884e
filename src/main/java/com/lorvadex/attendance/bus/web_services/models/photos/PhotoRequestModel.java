package com.lorvadex.attendance.bus.web_services.models.photos;

/**
 * Every field is boxed, so any left null may be omitted from the request rather than sent as a
 * default.
 */
public class PhotoRequestModel {

    /**
     * This is the acknowledged format for a Base-64 string which might be
     * passed in, which would represent raw image data.  If passed in the
     * property is expected to be in the format of:
     * data:image/[jpeg || png];base64,[the-actual-image-data]
     */
    public String ImageFormat;

    /** The height measurement to use when scaling the pre-processed image. */
    public Integer Height;

    /**
     * Boolean indicating whether or not the image returned needs to maintain
     * the aspect ratio of the original image.
     */
    public Boolean KeepAspectRatio;

    /**
     * Boolean indicating that we should actually return the information
     * of the photo stored on the server, as opposed to the photo data itself.
     */
    public Boolean InfoOnly;

    /** The width measurement to use when scaling the pre-processed image. */
    public Integer Width;

    /**
     * Boolean representing if the contents of the photo should be compressed
     * in the returned response IF and ONLY IF we are returning the file from
     * the server to the device.
     */
    public Boolean Zipped;

}
