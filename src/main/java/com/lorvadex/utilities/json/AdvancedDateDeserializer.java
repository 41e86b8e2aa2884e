/*
 * Reads a JSON date token into a java.util.Date by delegating to an AdvancedDateTimeDeserializer.
 * The parsed DateTime is reduced to its instant, and the context's null value is used when nothing
 * is parsed.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.lorvadex.utilities.Objects;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;

public class AdvancedDateDeserializer extends BaseScalarDeserializer<Date> {
    // region Constants
    private static final long serialVersionUID = 1362610911525224588L;
    // endregion

    // region Variables
    protected AdvancedDateTimeDeserializer _dateTimeDeserializer;
    // endregion

    // region Constructor
    public AdvancedDateDeserializer() {
        this(Date.class);
        // Only the no-argument constructor creates the delegate; the protected constructors leave
        // it null, so subclasses must set it before deserialize is called.
        this._dateTimeDeserializer = new AdvancedDateTimeDeserializer(DateTime.class);
    }

    protected AdvancedDateDeserializer(Class<?> dateClass) {
        super(dateClass);
    }

    protected AdvancedDateDeserializer(JavaType dateType) {
        // Like the Class constructor, this one does not create the delegate.
        super(dateType);
    }
    // endregion

    // region JsonDeserializer Methods
    @Override
    public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        DateTime dateTime = Objects.as(_dateTimeDeserializer.deserialize(p, ctxt), DateTime.class);
        if (dateTime != null) {
            // A Date holds only epoch milliseconds, so the DateTime's zone and chronology are
            // dropped here.
            return dateTime.toDate();
        }
        return getNullValue(ctxt);
    }
    // endregion
}
