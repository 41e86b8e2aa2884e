package com.lorvadex.utilities.json;

/**
 * Represents the styles of serialization supported by the custom serializers
 */
public enum DateSerializationTypes {
    /**
     * Serializes to a JSON string in the format "/Date([millis])/" with [millis] equal to the
     * number of milliseconds since the Unix epoch (UTC).
     */
    AspNet,

    /**
     * Serializes to the number of milliseconds since the Unix epoch (UTC).
     */
    Ticks,

    /**
     * Serializes to an ISO8601-formatted JSON string in UTC.
     */
    Iso8601
}
