/*
 * Writes a java.util.Date as JSON. It wraps the Date in a UTC DateTime and delegates to an
 * AdvancedDateTimeSerializer set to the same style, so Date and DateTime values serialize the same
 * way.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.lorvadex.utilities.Dates;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;

public class AdvancedDateSerializer extends JsonSerializer<Date> {
    // region Variables
    protected DateSerializationTypes _serializationType;
    protected AdvancedDateTimeSerializer _dateTimeSerializer;
    // endregion

    // region Constructor
    public AdvancedDateSerializer() {
        this(DateSerializationTypes.Iso8601);
    }

    public AdvancedDateSerializer(DateSerializationTypes serializationType) {
        _serializationType = serializationType;
        // The delegate takes its style once, at construction.
        _dateTimeSerializer = new AdvancedDateTimeSerializer(_serializationType);
    }
    // endregion

    // region JsonSerializer Methods
    @Override
    public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // The instant is kept; only the chronology attached to it is the UTC one from Dates.
        DateTime dt = new DateTime(value, Dates.UTC_CHRONOLOGY);
        _dateTimeSerializer.serialize(dt, jgen, provider);
    }

    @Override
    public Class<Date> handledType() {
        // SimpleModule.addSerializer registers this serializer under the type returned here.
        return Date.class;
    }
    // endregion
}
