/*
 * Writes a Joda DateTime as JSON in one of three styles chosen at construction. It first moves the
 * value to UTC, so that every style expresses the same instant in UTC.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.lorvadex.utilities.Dates;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AdvancedDateTimeSerializer extends JsonSerializer<DateTime> {
    // region Variables
    protected DateSerializationTypes _serializationType;
    // endregion

    // region Constructor
    public AdvancedDateTimeSerializer() {
        this(DateSerializationTypes.Iso8601);
    }

    public AdvancedDateTimeSerializer(DateSerializationTypes serializationType) {
        _serializationType = serializationType;
    }
    // endregion

    // region JsonSerializer Methods
    @Override
    public void serialize(DateTime value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
            JsonProcessingException {
        DateTime dt = value;

        // A non-UTC DateTime is converted to the UTC chronology; this keeps the instant and
        // changes only how it is expressed, which matters for the ISO text.
        if (!dt.getChronology().getZone().equals(DateTimeZone.UTC)) {
            dt = dt.toDateTime(Dates.UTC_CHRONOLOGY);
        }

        switch (_serializationType) {
            case AspNet:
                // For example, epoch millisecond 0 is written as "/Date(0)/", which the
                // deserializer's pattern reads back.
                jgen.writeString("/Date(" + dt.getMillis() + ")/");
                break;
            case Iso8601:
                // Joda's toString gives ISO8601; in UTC, epoch 0 prints as
                // 1970-01-01T00:00:00.000Z.
                jgen.writeString(dt.toString());
                break;
            case Ticks:
                // Written as a JSON integer, which the deserializer's integer branch accepts.
                jgen.writeNumber(dt.getMillis());
                break;
            default:
                break;
        }
    }

    @Override
    public Class<DateTime> handledType() {
        // Tells SimpleModule.addSerializer which type this serializer is registered for.
        return DateTime.class;
    }
    // endregion
}
