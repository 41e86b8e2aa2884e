/*
 * Wraps an Android Cursor, passes each Cursor call shown here through to it, and adds getters that
 * take a column name and convert values. The constructor builds a name-to-index map once, and
 * every by-name overload looks up the index there and then calls the matching by-index overload.
 * The nullable getters read the column as text and parse it into a boxed type, returning null for
 * null text. The safe getters return a caller default for SQL NULL or on any exception, logging
 * the exception through LogHive. The static factory reuses an existing wrapper or builds a new
 * one.
 */
package com.lorvadex.device.database;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.lorvadex.device.logging.LogHive;
import com.lorvadex.utilities.Dates;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;
import com.lorvadex.utilities.exceptions.ParseException;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * A class which implements {@link Cursor} by delegating to a wrapped cursor, and
 * provides convenience methods for converting values of the underlying cursor.
 */
public class CursorWrapper implements Cursor, Closeable {

	/**
	 * A cursor that is wrapped by this class, and is the base of all operations.
	 */
	protected final Cursor _cursor;

	/**
	 * A map used to retain the column names and thier indices.
	 */
	protected final Map<String, Integer> _columnMap;

	/**
	 * Initializes a new instance of the {@link CursorWrapper} class, which wraps a
	 * {@link Cursor} and provides helper methods for converting underlying values.
	 *
	 * @param cursor The cursor used as the underlying backing, and is the base
	 *               of all operations provided by this wrapper.
	 */
	public CursorWrapper(final Cursor cursor) {

		// Both fields are final, so one wrapper always serves the same cursor and the same column
		// map.
		_cursor = cursor;

		// The map is sized from the column count so a full map of column names is built without
		// resizing.
		_columnMap = new HashMap<>(_cursor.getColumnCount());

		// This must run after both fields are set, since buildColumnMap reads _cursor and writes
		// _columnMap. A subclass that overrides buildColumnMap runs here, before its own field
		// initializers.
		buildColumnMap();
	}

	/**
	 * Builds the column map based on the {@link #_cursor} provided and the columns it contains.
	 */
	protected void buildColumnMap() {

		// The map is a snapshot taken at construction and is never rebuilt here, so requery or any
		// later change to the cursor's columns does not update the by-name lookups.
		for (final String columnName : _cursor.getColumnNames()) {

			// The index comes from the wrapped cursor's getColumnIndex. If two columns share a
			// name, both puts store that same answer under one key.
			_columnMap.put(columnName, _cursor.getColumnIndex(columnName));
		}
	}

	@Override
	public void close() {
		// Closing the wrapper closes the wrapped cursor, and implementing Closeable lets a
		// try-with-resources block do this.
		_cursor.close();
	}

	@Override
	public void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
		_cursor.copyStringToBuffer(columnIndex, buffer);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void deactivate() {
		_cursor.deactivate();
	}

	public boolean getBoolean(final int columnIndex) {
		// Any non-zero stored integer reads as true, so 1, 2 and -1 all give true and only 0 gives
		// false.
		return _cursor.getInt(columnIndex) != 0;
	}

	public boolean getBoolean(final String columnName) {
		// An unknown name makes get return null, and unboxing it to int throws
		// NullPointerException. This is unlike getColumnIndexOrThrow, which throws
		// IllegalArgumentException. The same holds for every plain and nullable by-name getter.
		final int columnIndex = _columnMap.get(columnName);

		return getBoolean(columnIndex);
	}

	@Override
	public byte[] getBlob(final int columnIndex) {
		return _cursor.getBlob(columnIndex);
	}

	public byte[] getBlob(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return _cursor.getColumnCount();
	}

	@Override
	public int getColumnIndex(final String columnName) {
		// Unlike the by-name getters, this asks the wrapped cursor directly rather than reading
		// _columnMap.
		return _cursor.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(final String columnName) throws IllegalArgumentException {
		return _cursor.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return _cursor.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return _cursor.getColumnNames();
	}

	@Override
	public int getCount() {
		return _cursor.getCount();
	}

	public DateTime getDateTimeLocal(final int columnIndex) throws ParseException {

		// The value is read as text whatever its stored type, so both an epoch number and a date
		// string can be handled by one read.
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {

			// Only text that Strings.isDigits accepts takes the epoch path. For example, "12345"
			// is read as the long 12345 and handed to Dates.toLocalDateTime, while text that the
			// check rejects goes to Dates.parseDate.
			if (Strings.isDigits(stringValue)) { // this was an epoch value saved in the database

				// A digit string too large for a long makes Long.valueOf throw
				// NumberFormatException, which is unchecked and not covered by the declared
				// ParseException.
				final long epochValue = Long.valueOf(stringValue);

				return Dates.toLocalDateTime(epochValue);
			}
			// It wasn't all digits, so parse it as a date string
			return Dates.parseDate(stringValue);
		}
		// A NULL column gives null text, so the result is null rather than a parse attempt.
		return null;
	}

	public DateTime getDateTimeLocal(final String columnName) throws ParseException {
		final int columnIndex = _columnMap.get(columnName);

		return getDateTimeLocal(columnIndex);
	}

	public DateTime getDateTimeUtc(final int columnIndex) throws ParseException {

		// The method follows the same two paths as getDateTimeLocal, but each result is brought to
		// UTC through Dates.toUtcDateTime.
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {

			if (Strings.isDigits(stringValue)) { // this was an epoch value saved in the database

				final long epochValue = Long.valueOf(stringValue);

				// Epoch values go straight to Dates.toUtcDateTime, while parsed strings are first
				// parsed by Dates.parseDate and then converted by the overload that takes a
				// DateTime.
				return Dates.toUtcDateTime(epochValue);
			}
			// It wasn't all digits, so parse it as a date string and convert it to UTC
			return Dates.toUtcDateTime(Dates.parseDate(stringValue));
		}
		return null;
	}

	public DateTime getDateTimeUtc(final String columnName) throws ParseException {
		final int columnIndex = _columnMap.get(columnName);

		return getDateTimeUtc(columnIndex);
	}

	@Override
	public double getDouble(final int columnIndex) {
		return _cursor.getDouble(columnIndex);
	}

	public double getDouble(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return _cursor.getExtras();
	}

	@Override
	public float getFloat(final int columnIndex) {
		return _cursor.getFloat(columnIndex);
	}

	public float getFloat(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getFloat(columnIndex);
	}

	@Override
	public int getInt(final int columnIndex) {
		return _cursor.getInt(columnIndex);
	}

	public int getInt(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getInt(columnIndex);
	}

	@Override
	public long getLong(final int columnIndex) {
		return _cursor.getLong(columnIndex);
	}

	public long getLong(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getLong(columnIndex);
	}

	public Boolean getNullableBoolean(final int columnIndex) throws IOException, ParseException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			// Turning the text into a Boolean is left entirely to Objects.castTo, which is where
			// its IOException and ParseException come from.
			return Objects.castTo(stringValue, Boolean.class);
		}
		return null;
	}

	public Boolean getNullableBoolean(final String columnName) throws IOException, ParseException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableBoolean(columnIndex);
	}

	public Double getNullableDouble(final int columnIndex) throws IOException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			// Double.valueOf parses the text form, so "2.5" gives 2.5 and non-numeric text throws
			// NumberFormatException.
			return Double.valueOf(stringValue);
		}
		return null;
	}

	public Double getNullableDouble(final String columnName) throws IOException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableDouble(columnIndex);
	}

	public Float getNullableFloat(final int columnIndex) throws IOException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			return Float.valueOf(stringValue);
		}
		return null;
	}

	public Float getNullableFloat(final String columnName) throws IOException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableFloat(columnIndex);
	}

	public Integer getNullableInt(final int columnIndex) throws IOException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			// Integer.valueOf accepts only whole numbers in int range, so "42" gives 42 while
			// "4.2" or "3000000000" throws NumberFormatException.
			return Integer.valueOf(stringValue);
		}
		return null;
	}

	public Integer getNullableInt(final String columnName) throws IOException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableInt(columnIndex);
	}

	public Long getNullableLong(final int columnIndex) throws IOException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			// Long.valueOf accepts only whole numbers in long range, and any other text throws
			// NumberFormatException.
			return Long.valueOf(stringValue);
		}
		return null;
	}

	public Long getNullableLong(final String columnName) throws IOException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableLong(columnIndex);
	}

	public Short getNullableShort(final int columnIndex) throws IOException {
		final String stringValue = _cursor.getString(columnIndex);

		if (stringValue != null) {
			// Short.valueOf accepts only whole numbers from -32768 to 32767, so "40000" throws
			// NumberFormatException.
			return Short.valueOf(stringValue);
		}
		return null;
	}

	public Short getNullableShort(final String columnName) throws IOException {
		final int columnIndex = _columnMap.get(columnName);

		return getNullableShort(columnIndex);
	}

	@Override
	public int getPosition() {
		return _cursor.getPosition();
	}

	@Override
	public short getShort(final int columnIndex) {
		return _cursor.getShort(columnIndex);
	}

	public short getShort(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getShort(columnIndex);
	}

	@Override
	public String getString(final int columnIndex) {
		return _cursor.getString(columnIndex);
	}

	public String getString(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return getString(columnIndex);
	}

	@Override
	public int getType(final int columnIndex) {
		return _cursor.getType(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return _cursor.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return _cursor.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return _cursor.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return _cursor.isClosed();
	}

	@Override
	public boolean isFirst() {
		return _cursor.isFirst();
	}

	@Override
	public boolean isLast() {
		return _cursor.isLast();
	}

	@Override
	public boolean isNull(final int columnIndex) {
		return _cursor.isNull(columnIndex);
	}

	public boolean isNull(final String columnName) {
		final int columnIndex = _columnMap.get(columnName);

		return isNull(columnIndex);
	}

	@Override
	public boolean move(final int offset) {
		return _cursor.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return _cursor.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return _cursor.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return _cursor.moveToNext();
	}

	@Override
	public boolean moveToPosition(final int position) {
		return _cursor.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return _cursor.moveToPrevious();
	}

	@Override
	public void registerContentObserver(final ContentObserver observer) {
		_cursor.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		_cursor.registerDataSetObserver(observer);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public boolean requery() {
		// The wrapped cursor's requery result is returned as is, and _columnMap is left unchanged.
		return _cursor.requery();
	}

	@Override
	public Bundle respond(final Bundle extras) {
		return _cursor.respond(extras);
	}

	public byte[] safeGetBlob(final int columnIndex) {
		// With the default left as null, both a NULL column and a failed read give null.
		return safeGetBlob(columnIndex, null);
	}

	public byte[] safeGetBlob(final int columnIndex, final byte[] defaultValue) {

		try {
			// NULL is checked first, so a NULL column yields the caller's default, not whatever
			// the wrapped cursor would return for it.
			return _cursor.isNull(columnIndex) ? defaultValue : getBlob(columnIndex);
		}
		catch (Exception e) {

			// Any exception, such as a bad index or a closed cursor, is logged and swallowed, and
			// execution falls through to return the default.
			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		// This line is reached only after an exception, because the try block returns on success.
		return defaultValue;
	}

	public byte[] safeGetBlob(final String columnName) {
		return safeGetBlob(columnName, null);
	}

	public byte[] safeGetBlob(final String columnName, final byte[] defaultValue) {

		try {
			// The try covers the map lookup, so an unknown name, which throws on unboxing, is
			// caught here and gives the default. Errors while reading the value are already caught
			// inside the by-index overload.
			final int columnIndex = _columnMap.get(columnName);

			return safeGetBlob(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public DateTime safeGetDateTimeLocal(final int columnIndex) {

		return safeGetDateTimeLocal(columnIndex, null);
	}

	public DateTime safeGetDateTimeLocal(final int columnIndex, final DateTime defaultValue) {

		try {

			// Both parse paths of getDateTimeLocal run inside this try, so unparseable text or an
			// oversized digit string gives the default instead of an exception.
			return _cursor.isNull(columnIndex) ? defaultValue : getDateTimeLocal(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public DateTime safeGetDateTimeLocal(final String columnName) {
		return safeGetDateTimeLocal(columnName, null);
	}

	public DateTime safeGetDateTimeLocal(final String columnName, final DateTime defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetDateTimeLocal(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public DateTime safeGetDateTimeUtc(final int columnIndex) {

		return safeGetDateTimeUtc(columnIndex, null);
	}

	public DateTime safeGetDateTimeUtc(final int columnIndex, final DateTime defaultValue) {

		try {

			// For example, safeGetDateTimeUtc(i, fallback) on a NULL column returns fallback
			// unchanged, without any conversion to UTC.
			return _cursor.isNull(columnIndex) ? defaultValue : getDateTimeUtc(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public DateTime safeGetDateTimeUtc(final String columnName) {
		return safeGetDateTimeUtc(columnName, null);
	}

	public DateTime safeGetDateTimeUtc(final String columnName, final DateTime defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetDateTimeUtc(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public double safeGetDouble(final int columnIndex) {
		// The primitive safe getters default to zero, which makes a stored 0 look the same as NULL
		// or a failed read unless an explicit default is passed.
		return safeGetDouble(columnIndex, 0.0);
	}

	public double safeGetDouble(final int columnIndex, final double defaultValue) {

		try {
			// A caller-chosen default lets NULL be told apart. For example, safeGetDouble(i, -1.0)
			// returns -1.0 for NULL and 0.0 for a stored zero.
			return _cursor.isNull(columnIndex) ? defaultValue : getDouble(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public double safeGetDouble(final String columnName) {
		return safeGetDouble(columnName, 0.0);
	}

	public double safeGetDouble(final String columnName, final double defaultValue) {

		try {
			// As in the other by-name safe getters, a missing column name gives defaultValue after
			// being logged.
			final int columnIndex = _columnMap.get(columnName);

			return safeGetDouble(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public float safeGetFloat(final int columnIndex) {
		return safeGetFloat(columnIndex, 0.0f);
	}

	public float safeGetFloat(final int columnIndex, final float defaultValue) {

		try {
			// Exceptions thrown by the wrapped getFloat are logged and turned into defaultValue,
			// the same as a NULL column.
			return _cursor.isNull(columnIndex) ? defaultValue : getFloat(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * The boxed return type is filled from the primitive overload, so it is never null.
	 */
	public Float safeGetFloat(final String columnName) {
		return safeGetFloat(columnName, 0.0f);
	}

	public float safeGetFloat(final String columnName, final float defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetFloat(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public int safeGetInt(final int columnIndex) {
		return safeGetInt(columnIndex, 0);
	}

	public int safeGetInt(final int columnIndex, final int defaultValue) {

		try {
			// For example, safeGetInt(i, -1) on a NULL column returns -1, while a stored 7 returns
			// 7.
			return _cursor.isNull(columnIndex) ? defaultValue : getInt(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}

		return defaultValue;
	}

	/**
	 * The boxed result comes from the primitive overload and is never null, so unlike
	 * safeGetNullableInt it cannot signal NULL.
	 */
	public Integer safeGetInt(final String columnName) {
		return safeGetInt(columnName, 0);
	}

	public int safeGetInt(final String columnName, final int defaultValue) {

		try {
			// The lookup throws for an unknown name, and the catch below turns that into
			// defaultValue.
			final int columnIndex = _columnMap.get(columnName);

			return safeGetInt(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}

		return defaultValue;
	}

	public long safeGetLong(final int columnIndex) {
		return safeGetLong(columnIndex, 0L);
	}

	public long safeGetLong(final int columnIndex, final long defaultValue) {

		try {
			// The NULL check comes before getLong, so the chosen default, not the cursor's own
			// reading of NULL, is returned.
			return _cursor.isNull(columnIndex) ? defaultValue : getLong(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public long safeGetLong(final String columnName) {
		return safeGetLong(columnName, 0L);
	}

	public long safeGetLong(final String columnName, final long defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetLong(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Boolean safeGetNullableBoolean(final int columnIndex) {
		return safeGetNullableBoolean(columnIndex, null);
	}

	public Boolean safeGetNullableBoolean(final int columnIndex, final Boolean defaultValue) {

		try {
			// Here the default covers NULL, while getNullableBoolean failures from Objects.castTo
			// are caught and also give the default.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableBoolean(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Boolean safeGetNullableBoolean(final String columnName) {
		return safeGetNullableBoolean(columnName, null);
	}

	public Boolean safeGetNullableBoolean(final String columnName, final Boolean defaultValue) {

		try {
			// If the name is missing, the caller receives defaultValue, which is null in the
			// one-argument form.
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableBoolean(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Double safeGetNullableDouble(final int columnIndex) {
		return safeGetNullableDouble(columnIndex, null);
	}

	public Double safeGetNullableDouble(final int columnIndex, final Double defaultValue) {

		try {
			// Text that Double.valueOf cannot parse makes NumberFormatException, which this catch
			// turns into defaultValue.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableDouble(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Double safeGetNullableDouble(final String columnName) {
		return safeGetNullableDouble(columnName, null);
	}

	public Double safeGetNullableDouble(final String columnName, final Double defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableDouble(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Float safeGetNullableFloat(final int columnIndex) {
		return safeGetNullableFloat(columnIndex, null);
	}

	public Float safeGetNullableFloat(final int columnIndex, final Float defaultValue) {

		try {
			// For example, text "1.5" gives 1.5f, "abc" gives defaultValue after logging, and NULL
			// gives defaultValue without logging.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableFloat(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Float safeGetNullableFloat(final String columnName) {
		return safeGetNullableFloat(columnName, null);
	}

	public Float safeGetNullableFloat(final String columnName, final Float defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableFloat(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Integer safeGetNullableInt(final int columnIndex) {
		return safeGetNullableInt(columnIndex, null);
	}

	public Integer safeGetNullableInt(final int columnIndex, final Integer defaultValue) {

		try {
			// This is the usual way to read an optional integer column: NULL gives null by
			// default, "42" gives 42, and out-of-range text gives the default after logging.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableInt(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Integer safeGetNullableInt(final String columnName) {
		return safeGetNullableInt(columnName, null);
	}

	public Integer safeGetNullableInt(final String columnName, final Integer defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableInt(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Long safeGetNullableLong(final int columnIndex) {
		return safeGetNullableLong(columnIndex, null);
	}

	public Long safeGetNullableLong(final int columnIndex, final Long defaultValue) {

		try {
			// Text outside the long range or not a whole number gives defaultValue after logging.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableLong(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Long safeGetNullableLong(final String columnName) {
		return safeGetNullableLong(columnName, null);
	}

	public Long safeGetNullableLong(final String columnName, final Long defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableLong(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Short safeGetNullableShort(final int columnIndex) {
		return safeGetNullableShort(columnIndex, null);
	}

	public Short safeGetNullableShort(final int columnIndex, final Short defaultValue) {

		try {
			// Text outside the short range, such as "40000", is caught here and gives
			// defaultValue.
			return _cursor.isNull(columnIndex) ? defaultValue : getNullableShort(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public Short safeGetNullableShort(final String columnName) {
		return safeGetNullableShort(columnName, null);
	}

	public Short safeGetNullableShort(final String columnName, final Short defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetNullableShort(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public short safeGetShort(final int columnIndex) {
		// The cast is needed because the literal 0 is an int and would otherwise select no short
		// overload.
		return safeGetShort(columnIndex, (short) 0);
	}

	public short safeGetShort(final int columnIndex, final short defaultValue) {

		try {
			// The value is read through the wrapped getShort, so only NULL and exceptions route to
			// the default.
			return _cursor.isNull(columnIndex) ? defaultValue : getShort(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public short safeGetShort(final String columnName) {
		return safeGetShort(columnName, (short) 0);
	}

	public short safeGetShort(final String columnName, final short defaultValue) {

		try {
			final int columnIndex = _columnMap.get(columnName);

			return safeGetShort(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public String safeGetString(final int columnIndex) {
		return safeGetString(columnIndex, null);
	}

	public String safeGetString(final int columnIndex, final String defaultValue) {

		try {
			// With the default left as null, a NULL column and a failed read both give null, just
			// as the wrapped getString gives for NULL.
			return _cursor.isNull(columnIndex) ? defaultValue : getString(columnIndex);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		return defaultValue;
	}

	public String safeGetString(final String columnName) {
		return safeGetString(columnName, null);
	}

	public String safeGetString(final String columnName, final String defaultValue) {

		try {
			// An unknown name fails here on unboxing and yields defaultValue, while a known name
			// goes through the by-index checks.
			final int columnIndex = _columnMap.get(columnName);

			return safeGetString(columnIndex, defaultValue);
		}
		catch (Exception e) {

			LogHive.safeLogException(e);

			e.printStackTrace();
		}
		// This line is reached only after an exception from the lookup or the nested call.
		return defaultValue;
	}

	@Override
	public void setExtras(final Bundle extras) {
		_cursor.setExtras(extras);
	}

	@Override
	public void setNotificationUri(final ContentResolver cr, final Uri uri) {
		// The notification URI is stored on the wrapped cursor, so getNotificationUri reads back
		// the same value through either object.
		_cursor.setNotificationUri(cr, uri);
	}

	@Override
	public void unregisterContentObserver(final ContentObserver observer) {
		_cursor.unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(final DataSetObserver observer) {
		_cursor.unregisterDataSetObserver(observer);
	}

	@Override
	public Uri getNotificationUri() {
		return _cursor.getNotificationUri();
	}

	/**
	 * Attempts to gain a {@link CursorWrapper} by casting the provided {@link Cursor}. If the cast can't be
	 * done, a {@link CursorWrapper} instance is created and returned.
	 *
	 * @param cursor The cursor to either cast, or wrap.
	 *
	 * @return {@code null} if the {@code cursor} is {@code null}; otherwise, the cast value or wrapper instance.
	 */
	public static CursorWrapper toCursorWrapperViaCast(final Cursor cursor) {

		// A null cursor gives null rather than a wrapper, since the constructor would dereference
		// it.
		if (cursor == null) {
			return null;
		}
		// Objects.as is relied on to give null when the cursor cannot be used as a CursorWrapper,
		// which selects the wrapping path below.
		final CursorWrapper castValue = Objects.as(cursor, CursorWrapper.class);

		// When the cast succeeds, that same object is returned and no new column map is built.
		// Otherwise a new wrapper builds its map from the cursor's current columns.
		return castValue == null ? new CursorWrapper(cursor) : castValue;
	}
}
