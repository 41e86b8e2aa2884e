/*
 * Writes a Calendar as JSON by turning it into a Joda DateTime and passing that to an
 * AdvancedDateTimeSerializer built with the same serialization style. Calendar output therefore
 * takes the same shape as DateTime output.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.lorvadex.utilities.Dates;

import java.io.IOException;
import java.util.Calendar;

import org.joda.time.DateTime;

public class AdvancedCalendarSerializer extends JsonSerializer<Calendar> {
    // region Variables
    protected AdvancedDateTimeSerializer _dateTimeSerializer;
    protected DateSerializationTypes _serializationType;
    // endregion

    // region Constructor
    public AdvancedCalendarSerializer() {
        this(DateSerializationTypes.Iso8601);
    }

    public AdvancedCalendarSerializer(DateSerializationTypes serializationType) {
        _serializationType = serializationType;
        // The delegate is built once, from the style given here; assigning _serializationType
        // later does not change what it writes.
        _dateTimeSerializer = new AdvancedDateTimeSerializer(_serializationType);
    }
    // endregion

    // region JsonSerializer Methods
    @Override
    public void serialize(Calendar value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // The DateTime keeps the Calendar's instant and is given the UTC chronology from Dates, so
        // the delegate writes it without converting it again.
        DateTime dt = new DateTime(value, Dates.UTC_CHRONOLOGY);
        _dateTimeSerializer.serialize(dt, jgen, provider);
    }

    @Override
    public Class<Calendar> handledType() {
        // SimpleModule.addSerializer uses this type to decide which values the serializer is
        // registered for.
        return Calendar.class;
    }
    // endregion
}
