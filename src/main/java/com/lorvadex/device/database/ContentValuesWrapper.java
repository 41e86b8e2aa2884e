/*
 * Wraps an Android ContentValues, forwarding each plain put, get, size and parcel call to it
 * unchanged, and adds reads and writes for Joda DateTime values. A date column may hold epoch
 * milliseconds or a text date. The readers treat an all-digit string as millis and anything else
 * as text to parse, and the writers choose between ISO text and millis. The throwing getters
 * report bad text by ParseException, while the safe getters return null; empty, whitespace or
 * absent values read as null.
 */
package com.lorvadex.device.database;

import android.content.ContentValues;
import android.os.Parcel;

import com.lorvadex.utilities.AssertionResult;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.exceptions.ParseException;

import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

public class ContentValuesWrapper {

    /**
     * The wrapped map is held by reference: changes through the wrapper show in the ContentValues
     * passed in, and getValues returns that same object.
     */
    protected ContentValues _values;

    public ContentValuesWrapper(ContentValues values) {
        _values = values;
    }

    public ContentValues getValues() {
        return _values;
    }

    @Override
    public boolean equals(Object object) {
        // Two wrappers are equal when their wrapped ContentValues are equal.
        if (!(object instanceof ContentValuesWrapper)) {
            return false;
        }
        // The cast cannot fail because instanceof has already rejected null and other types;
        // equality then follows ContentValues.
        return _values.equals(((ContentValuesWrapper) object)._values);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same wrapped object.
        return _values.hashCode();
    }

    public void put(String key, String value) {
        _values.put(key, value);
    }

    public void putAll(ContentValues values) {
        _values.putAll(values);
    }

    public void put(String key, Byte value) {
        _values.put(key, value);
    }

    public void put(String key, Short value) {
        _values.put(key, value);
    }

    public void put(String key, Integer value) {
        _values.put(key, value);
    }

    public void put(String key, Long value) {
        _values.put(key, value);
    }

    public void put(String key, Float value) {
        _values.put(key, value);
    }

    public void put(String key, Double value) {
        _values.put(key, value);
    }

    public void put(String key, Boolean value) {
        _values.put(key, value);
    }

    public void put(String key, byte[] value) {
        _values.put(key, value);
    }

    public void putNull(String key) {
        _values.putNull(key);
    }

    public int size() {
        return _values.size();
    }

    public void remove(String key) {
        _values.remove(key);
    }

    public void clear() {
        _values.clear();
    }

    public boolean containsKey(String key) {
        return _values.containsKey(key);
    }

    public Object get(String key) {
        return _values.get(key);
    }

    public String getAsString(String key) {
        return _values.getAsString(key);
    }

    public Long getAsLong(String key) {
        return _values.getAsLong(key);
    }

    public Integer getAsInteger(String key) {
        return _values.getAsInteger(key);
    }

    public Short getAsShort(String key) {
        return _values.getAsShort(key);
    }

    public Byte getAsByte(String key) {
        return _values.getAsByte(key);
    }

    public Double getAsDouble(String key) {
        return _values.getAsDouble(key);
    }

    public Float getAsFloat(String key) {
        return _values.getAsFloat(key);
    }

    public Boolean getAsBoolean(String key) {
        return _values.getAsBoolean(key);
    }

    public byte[] getAsByteArray(String key) {
        return _values.getAsByteArray(key);
    }

    public Set<Map.Entry<String, Object>> valueSet() {
        return _values.valueSet();
    }

    public Set<String> keySet() {
        return _values.keySet();
    }

    public int describeContents() {
        return _values.describeContents();
    }

    public void writeToParcel(Parcel parcel, int maximumFlags) {
        _values.writeToParcel(parcel, maximumFlags);
    }

    @Override
    public String toString() {
        return _values.toString();
    }

    /**
     * Reads a column as a DateTime: a stored "12345" becomes 12345 ms after the epoch via
     * Dates.toLocalDateTime, while non-digit text goes to Dates.parseDate, which may throw
     * ParseException.
     */
    public DateTime getAsDateTimeLocal(String key)
            throws ParseException {
        // The stored value is either epoch millis or a date string; convert it
        // to the appropriate type.
        String value = _values.getAsString(key);
        DateTime outputValue = null;
        if (Strings.isNotNullOrWhitespace(value)) {
            // A digit string longer than a long can hold makes Long.valueOf throw
            // NumberFormatException rather than ParseException.
            if (Strings.isDigits(value)) {
                outputValue = Dates.toLocalDateTime(Long.valueOf(value));
            } else {
                outputValue = Dates.parseDate(value);
            }
        }
        return outputValue;
    }

    /**
     * Same branching as getAsDateTimeLocal, but millis go through Dates.toUtcDateTime and text
     * through Dates.parseDateUtc.
     */
    public DateTime getAsDateTimeUtc(String key)
            throws ParseException {
        // The stored value is either epoch millis or a date string; convert it
        // to the appropriate type.
        String value = _values.getAsString(key);
        DateTime outputValue = null;
        if (Strings.isNotNullOrWhitespace(value)) {
            if (Strings.isDigits(value)) {
                outputValue = Dates.toUtcDateTime(Long.valueOf(value));
            } else {
                outputValue = Dates.parseDateUtc(value);
            }
        }
        return outputValue;
    }

    /**
     * Like getAsDateTimeLocal, but text that Dates.tryParseDate rejects yields null instead of an
     * exception, so null means either missing or unreadable.
     */
    public DateTime safeGetAsDateTimeLocal(String key) {
        // The stored value is either epoch millis or a date string; convert it
        // to the appropriate type.
        String value = _values.getAsString(key);
        DateTime outputValue = null;
        if (Strings.isNotNullOrWhitespace(value)) {
            if (Strings.isDigits(value)) {
                outputValue = Dates.toLocalDateTime(Long.valueOf(value));
            } else {
                AssertionResult<DateTime> assertion = Dates.tryParseDate(value);
                // getOutputValue is read only after getResult reports success.
                if (assertion.getResult()) {
                    outputValue = assertion.getOutputValue();
                }
            }
        }
        return outputValue;
    }

    public DateTime safeGetAsDateTimeUtc(String key) {
        // The stored value is either epoch millis or a date string; convert it
        // to the appropriate type.
        String value = _values.getAsString(key);
        DateTime outputValue = null;
        if (Strings.isNotNullOrWhitespace(value)) {
            if (Strings.isDigits(value)) {
                outputValue = Dates.toUtcDateTime(Long.valueOf(value));
            } else {
                // Text is parsed with the same Dates.tryParseDate as the local variant and only
                // then converted with toUtcDateTime, unlike getAsDateTimeUtc, which uses
                // parseDateUtc.
                AssertionResult<DateTime> assertion = Dates.tryParseDate(value);
                if (assertion.getResult()) {
                    outputValue = Dates.toUtcDateTime(assertion.getOutputValue());
                }
            }
        }
        return outputValue;
    }

    /**
     * With asString true the value is written as ISO date-time text from
     * ISODateTimeFormat.dateTime; otherwise it is written as a Long of epoch millis, which the
     * getters recognise by its digit string. A null value stores an explicit null rather than
     * removing the key.
     */
    public void put(String key, DateTime value, boolean asString) {
        // Store the date either as an ISO string or as epoch millis.
        if (value == null) {
            _values.putNull(key);

        } else {
            if (asString) {
                _values.put(key, ISODateTimeFormat.dateTime().print(value));

            } else {
                _values.put(key, Long.valueOf(value.getMillis()));
            }
        }
    }

    public void putDateAsString(String key, DateTime value) {
        // Store only the date part as an ISO string.
        if (value == null) {
            _values.putNull(key);

        } else {
            // ISODateTimeFormat.date prints only year, month and day, so time and zone are
            // dropped; reading it back takes the text-parsing branch.
            _values.put(key, ISODateTimeFormat.date().print(value));
        }
    }
}
