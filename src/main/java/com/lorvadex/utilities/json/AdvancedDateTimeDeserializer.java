/*
 * Parses a JSON token into a Joda instant. It accepts JSON null, integer tokens, ASP.NET
 * "/Date(millis)/" strings and any other string that Dates.parseDate understands. Other token
 * types raise a mapping exception, and string parse failures are reported as a weird-string
 * exception. The Calendar and Date deserializers both call this class for their parsing.
 */
package com.lorvadex.utilities.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;

public class AdvancedDateTimeDeserializer extends BaseScalarDeserializer<ReadableInstant> {
    // region Constants
    private static final long serialVersionUID = 6846937087379107356L;
    /**
     * Group 1 captures an optional minus sign and digits. A trailing "-digits" part is matched but
     * dropped, so "/Date(1500000000000-0500)/" yields 1500000000000. A "+0500" suffix does not fit
     * the pattern, so such text falls through to Dates.parseDate.
     */
    private static final String DOT_NET_DATE_REGEX_STRING = "/Date\\((-?\\d+)(?:-\\d+)?\\)/";
    private static final Pattern DOT_NET_DATE_REGEX_PATTERN = Pattern.compile(DOT_NET_DATE_REGEX_STRING);
    // endregion

    // region Constructor
    protected AdvancedDateTimeDeserializer(Class<? extends ReadableInstant> dateTimeClass) {
        super(dateTimeClass);
    }
    // endregion

    // region JsonDeserializer Methods
    @Override
    public ReadableInstant deserialize(JsonParser p, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {
        JsonToken t = p.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            return getNullValue(ctxt);
        } else if (t == JsonToken.VALUE_NUMBER_INT) {
            // Integer tokens, such as those written by the Ticks style, are given to
            // Dates.toLocalDateTime as a long.
            return Dates.toLocalDateTime(p.getLongValue());
        } else if (t != JsonToken.VALUE_STRING) {
            // Floats, booleans, arrays and objects all end here.
            throw ctxt.mappingException(DateTime.class, t);
        }

        try {
            String s = p.getText().trim();

            if (s.length() == 0) {
                // After trimming, a blank or whitespace-only string gives the empty value rather
                // than an error.
                return getEmptyValue(ctxt);
            }

            // ASP.NET style "/Date(millis)/"
            Matcher m = DOT_NET_DATE_REGEX_PATTERN.matcher(s);
            // find() locates the pattern anywhere in the text, so characters before or after it
            // are ignored.
            if (m.find()) {
                // A run of digits too long for a long makes parseLong throw NumberFormatException,
                // an IllegalArgumentException, which the catch below reports.
                return Dates.toLocalDateTime(Long.parseLong(m.group(1)));
            }

            return Dates.parseDate(s);
        } catch (IllegalArgumentException | ParseException e) {
            // The message quotes the original untrimmed text, not the trimmed s.
            String value = p.getText();
            String msg = e.getMessage();
            throw ctxt.weirdStringException(value, DateTime.class, "not a valid representation (error: " + msg + ")");
        }
    }
    // endregion

    // region Static Methods
    @SuppressWarnings("unchecked")
    public static <T extends ReadableInstant> JsonDeserializer<T> forType(Class<T> dateTimeClass) {
        // The unchecked cast only adapts the static type for SimpleModule.addDeserializer; the
        // values produced still come from the Dates helpers, whatever T is.
        return (JsonDeserializer<T>)new AdvancedDateTimeDeserializer(dateTimeClass);
    }
    // endregion
}
