/*
 * Packages the custom date handling as a single Jackson module. It registers deserializers for
 * Calendar, Date, DateTime, ReadableInstant and ReadableDateTime, and serializers for Calendar,
 * Date and DateTime that all share one serialization style. Common registers this module after
 * JodaModule when it builds the advanced mapper.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;
import org.joda.time.ReadableInstant;

public class AdvancedDateTimeModule extends SimpleModule {
    // region Constants
    private static final long serialVersionUID = 2633403792763145513L;

    protected static final String NAME = "AdvancedDateTimeFormatter";
    /**
     * Version 1.0.0, with empty snapshot info, group id and artifact id.
     */
    protected static final Version VERSION = new Version(1, 0, 0, "", "", "");
    // endregion

    // region Variables
    protected DateSerializationTypes _serializationType;
    // endregion

    // region Constructor
    public AdvancedDateTimeModule() {
        this(DateSerializationTypes.Iso8601);
    }

    public AdvancedDateTimeModule(DateSerializationTypes serializationType) {
        super(NAME, VERSION);

        // Stored first, because the serializers below are built from this field.
        _serializationType = serializationType;

        // The deserializers take no style, so input in any supported format is read whichever
        // style the module writes.
        super.addDeserializer(Calendar.class, new AdvancedCalendarDeserializer());
        super.addDeserializer(Date.class, new AdvancedDateDeserializer());
        super.addDeserializer(DateTime.class, AdvancedDateTimeDeserializer.forType(DateTime.class));
        super.addDeserializer(ReadableInstant.class, AdvancedDateTimeDeserializer.forType(ReadableInstant.class));
        super.addDeserializer(ReadableDateTime.class, AdvancedDateTimeDeserializer.forType(ReadableDateTime.class));
        // Each serializer is registered under the type its handledType returns.
        super.addSerializer(new AdvancedCalendarSerializer(_serializationType));
        super.addSerializer(new AdvancedDateSerializer(_serializationType));
        super.addSerializer(new AdvancedDateTimeSerializer(_serializationType));

    }
    // endregion
}
