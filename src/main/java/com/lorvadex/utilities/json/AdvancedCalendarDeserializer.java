/*
 * Turns a JSON date token into a java.util.Calendar. It hands the parsing to an
 * AdvancedDateTimeDeserializer and converts the Joda DateTime that comes back, using the optional
 * locale held in _calendarLocale. When the delegate yields no DateTime, the context's null value
 * is returned.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.lorvadex.utilities.Objects;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;

public class AdvancedCalendarDeserializer extends BaseScalarDeserializer<Calendar> {
    // region Constants
    private static final long serialVersionUID = 1765158688127024185L;
    // endregion

    // region Variables
    protected AdvancedDateTimeDeserializer _dateTimeDeserializer;
    /**
     * Passed to DateTime.toCalendar; when it is left null, Joda uses the default locale.
     */
    protected Locale _calendarLocale;
    // endregion

    // region Constructor
    public AdvancedCalendarDeserializer() {
        this(Calendar.class);
        // Only this public constructor creates the delegate, so a subclass that uses the protected
        // constructor must assign _dateTimeDeserializer before deserialize runs.
        this._dateTimeDeserializer = new AdvancedDateTimeDeserializer(DateTime.class);
    }

    protected AdvancedCalendarDeserializer(Class<? extends Calendar> calendarClass) {
        super(calendarClass);
    }
    // endregion

    // region JsonDeserializer Methods
    @Override
    public Calendar deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // The delegate's result is narrowed to DateTime through Objects.as; when that gives null,
        // the null value below is returned.
        DateTime dateTime = Objects.as(_dateTimeDeserializer.deserialize(p, ctxt), DateTime.class);
        if (dateTime != null) {
            return dateTime.toCalendar(_calendarLocale);
        }
        return getNullValue(ctxt);
    }
    // endregion

    // region Properties
    public Locale getCalendarLocale() {
        return _calendarLocale;
    }

    public void setCalendarLocale(Locale val) {
        _calendarLocale = val;
    }
    // endregion
}
