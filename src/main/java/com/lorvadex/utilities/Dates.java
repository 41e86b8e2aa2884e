package com.lorvadex.utilities;

import com.lorvadex.utilities.exceptions.ParseException;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Years;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/*******************************************************************************
 * Description: The Dates class is a common class with useful methods to help work with date time data
 ******************************************************************************/
public final class Dates {
	/*****
	 * Members and attributes
	 *****/
	
	// Write a date string in the following format: "MM/dd/yy"
	public static final String DEFAULT_DATE_FORMAT = "MM/dd/yy";
	
	/* Write a timestamp string in the following format:
		"MM/dd/yy hh:mm:ss a"
		where hh is the zero padded hour of the half day (01 - 12) followed by the AM/PM marker,
		and yy is the two digit year.
	*/
	public static final String DEFAULT_TIMESTAMP_FORMAT = "MM/dd/yy hh:mm:ss a";

	/* Write a timestamp string in the following format:
		"MM/dd/yy HH:mm:ss"
		where HH is the zero padded hour of the day (00 - 23),
		and yy is the two digit year.
	*/
	public static final String DEFAULT_MILITARY_TIMESTAMP_FORMAT = "MM/dd/yy HH:mm:ss";
		
	/* Write a timestamp string in the following format:
		"yyyyMMdd_HHmmss"
		where HH is the zero padded hour of the day (00 - 23),
		and yyyy is the four digit year.
	*/
	public static final String DEFAULT_FILE_TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";
	
	// Write a timestamp string in the following format: "HHmmss" for file name development
	public static final String SHORT_FILE_TIMESTAMP_FORMAT = "HHmmss";
	
	/* Same as LONG_TIMESTAMP_FORMAT but with milliseconds:
		'MM/dd/yyyy hh:mm:ss:SSS a'
	*/
	public static final String LONG_AND_PRECISE_TIMESTAMP_FORMAT = "MM/dd/yyyy hh:mm:ss:SSS a";
		
	/**
	 * There is one letter per day and no letter is used twice, so the letter alone identifies the
	 * day.
	 */
	public static final String LETTER_ABBREVIATION_FRIDAY = "F";
	public static final String LETTER_ABBREVIATION_MONDAY = "M";
	public static final String LETTER_ABBREVIATION_SATURDAY = "S";
	public static final String LETTER_ABBREVIATION_SUNDAY = "U";
	public static final String LETTER_ABBREVIATION_THURSDAY = "R";
	public static final String LETTER_ABBREVIATION_TUESDAY = "T";
	public static final String LETTER_ABBREVIATION_WEDNESDAY = "W";
	
	/*
	 * Patterns tried, in order, when parsing a date string without a given pattern.
	 */
	public static final String[] DATE_FORMATS = new String[] {
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mm:ssZZ",
		"yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSS",
		"yyyy-ddd'T'HH:mm:ss",
		"yyyy-ddd'T'HH:mm:ss.SSS",
		"yyyy-Www-d'T'HH:MM:SS",
		"yyyy-Www-d'T'HH:MM:SS.SSS",
		"yyyy-MM-dd",
		"M/d/yy h:m:s a",
		"M/d/yy H:m:s",
		"h:m:s a M/d/yy",
		"H:m:s M/d/yy",
		"M-d-yy h:m:s a",
		"M-d-yy H:m:s",
		"h:m:s a M-d-yy",
		"H:m:s M-d-yy",
		"M.d.yy h:m:s a",
		"M.d.yy H:m:s",
		"h:m:s a M.d.yy",
		"H:m:s M.d.yy",
		"yy/M/d h:m:s a",
		"yy/M/d H:m:s",
		"h:m:s a yy/M/d",
		"H:m:s yy/M/d",
		"yy-M-d h:m:s a",
		"yy-M-d H:m:s",
		"h:m:s a yy-M-d",
		"H:m:s yy-M-d",
		"yy.M.d h:m:s a",
		"yy.M.d H:m:s",
		"h:m:s a yy.M.d",
		"H:m:s yy.M.d",
		"M/d/yy h:m a",
		"M/d/yy H:m",
		"h:m a M/d/yy",
		"H:m M/d/yy",
		"M-d-yy h:m a",
		"M-d-yy H:m",
		"h:m a M-d-yy",
		"H:m M-d-yy",
		"M.d.yy h:m a",
		"M.d.yy H:m",
		"h:m a M.d.yy",
		"H:m M.d.yy",
		"yy/M/d h:m a",
		"yy/M/d H:m",
		"h:m a yy/M/d",
		"H:m yy/M/d",
		"yy-M-d h:m a",
		"yy-M-d H:m",
		"h:m a yy-M-d",
		"H:m yy-M-d",
		"yy.M.d h:m a",
		"yy.M.d H:m",
		"h:m a yy.M.d",
		"H:m yy.M.d",
		"M/d/yy h:m:s:S a",
		"M/d/yy H:m:s:S",
		"h:m:s:S a M/d/yy",
		"H:m:s:S M/d/yy",
		"M-d-yy h:m:s:S a",
		"M-d-yy H:m:s:S",
		"h:m:s:S a M-d-yy",
		"H:m:s:S M-d-yy",
		"M.d.yy h:m:s:S a",
		"M.d.yy H:m:s:S",
		"h:m:s:S a M.d.yy",
		"H:m:s:S M.d.yy",
		"yy/M/d h:m:s:S a",
		"yy/M/d H:m:s:S",
		"h:m:s:S a yy/M/d",
		"H:m:s:S yy/M/d",
		"yy-M-d h:m:s:S a",
		"yy-M-d H:m:s:S",
		"h:m:s:S a yy-M-d",
		"H:m:s:S yy-M-d",
		"yy.M.d h:m:s:S a",
		"yy.M.d H:m:s:S",
		"h:m:s:S a yy.M.d",
		"H:m:s:S yy.M.d",
	};


	/**
	 * The four-digit year keeps 2019 apart from 1919; SHORT_DATE_FORMAT prints both as "19".
	 */
	public static final String LONG_DATE_FORMAT = "MM/dd/yyyy"; // Write a date string in the following format: "MM/dd/yyyy"
	public static final String LONG_DATE_FORMAT_YEAR_FIRST = "yyyy/MM/dd"; // Write a date string in the following format: "yyyy/MM/dd"
	public static final String SHORT_DATE_FORMAT = "MM/dd/yy"; // Same definitions as DEFAULT_DATE_FORMAT
	public static final String SHORT_DATE_FORMAT_YEAR_FIRST = "yy/MM/dd"; // Write a date string in the following format: "yy/MM/dd"
	
	public static final String LONG_FILE_DATE_FORMAT = "yyyyMMdd"; // Write a date string in the following format: "20191216"	 
	public static final String SHORT_FILE_DATE_FORMAT = "yyMMdd"; // Write a date string in the following format: "191216"	

	/* Same as DEFAULT_TIMESTAMP_FORMAT but with a four digit year:
	 	'MM/dd/yyyy hh:mm:ss a'
	 */
	public static final String LONG_TIMESTAMP_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	
	/* Same as DEFAULT_MILITARY_TIMESTAMP_FORMAT but with a four digit year:
		'MM/dd/yyyy HH:mm:ss'
	*/
	public static final String LONG_MILITARY_TIMESTAMP_FORMAT = "MM/dd/yyyy HH:mm:ss";
	
	/* Same as DEFAULT_FILE_TIMESTAMP_FORMAT:
		'yyyyMMdd_HHmmss'
	*/
	public static final String LONG_FILE_TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";
	
	/* Same as DEFAULT_TIMESTAMP_FORMAT but without seconds:
		'MM/dd/yy hh:mm a'
	*/
	public static final String SHORT_TIMESTAMP_FORMAT = "MM/dd/yy hh:mm a";
	
	/* Same as DEFAULT_MILITARY_TIMESTAMP_FORMAT but without seconds:
		'MM/dd/yy HH:mm'
	*/
	public static final String SHORT_MILITARY_TIMESTAMP_FORMAT = "MM/dd/yy HH:mm";

	/**
	 * These three are set together by setBaseChronology. While they are null, the getters fall
	 * back to the system time zone.
	 */
	public static Calendar BASE_CALENDAR;
	public static Chronology BASE_CHRONOLOGY;
	public static DateTime BASE_DATETIME;
	/**
	 * This is one shared, mutable instance. Callers clone it before changing it.
	 */
	public static final Calendar UTC_CALENDAR = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT")); // Programmatically get the UTC calendar based on Java supported time zones
	public static final Chronology UTC_CHRONOLOGY = ISOChronology.getInstanceUTC(); // Programmatically get the UTC chronology
	public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("GMT"); // Programmatically get the UTC time zone based on Java supported time zones
	/**
	 * This records the last value passed to setMillisOffset. It starts at 0, meaning no shift.
	 */
	private static long _offsetInMillis = 0L;
	
	/******************************* Dates *******************************/

	/**
	 * Get the number of days between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int daysBetween(Calendar start, Calendar end) {
		return Days.daysBetween(toDateTime(start), toDateTime(end)).getDays();
	}

	/**
	 * Get the number of days between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int daysBetween(Date start, Date end) {
		return Days.daysBetween(toUtcDateTime(start), toUtcDateTime(end)).getDays();
	}

	/**
	 * Get the number of days between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int daysBetween(DateTime start, DateTime end) {
		return Days.daysBetween(start, end).getDays();
	}

	/**
	 * Get the number of days between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int daysBetween(long start, long end) {
		return Days.daysBetween(toLocalDateTime(start), toLocalDateTime(end)).getDays();
	}

	/**
	 * When BASE_CALENDAR is set, the same shared, mutable instance is returned on every call, so a
	 * caller that changes it changes it for everyone. The toLocalCalendar methods clone it first
	 * for that reason. When it is unset, a new calendar in the system zone is created on each
	 * call.
	 */
	public static Calendar getBaseCalendar() {
		Calendar baseCalendar = BASE_CALENDAR;
		if (baseCalendar != null) {
			return baseCalendar;
		}
		
		baseCalendar = Calendar.getInstance(getSystemTimeZone().toTimeZone());
		return baseCalendar;
	}
	
	/**
	 * While BASE_CHRONOLOGY is unset, this is rebuilt on every call from the current JVM default
	 * zone. A change to TimeZone.setDefault is therefore seen at once. Once a base chronology is
	 * set, that stops.
	 */
	public static Chronology getBaseChronology() {
		Chronology baseChronology = BASE_CHRONOLOGY;
		if (baseChronology != null) {
			return baseChronology;
		}
		
		baseChronology = UTC_CHRONOLOGY;
		
		// Default to the ISO chronology in the system time zone.
		baseChronology = baseChronology.withZone(Dates.getSystemTimeZone());
		
		return baseChronology;
	}

	/**
	 * When unset, this returns a new "now" in the system zone. When set, it returns the instant
	 * captured by setBaseChronology.
	 */
	public static DateTime getBaseDateTime() {
		DateTime baseDateTime = BASE_DATETIME;
		if (baseDateTime != null) {
			return baseDateTime;
		}

		baseDateTime = new DateTime(getSystemTimeZone());
		return baseDateTime;
	}
	
	/**
	 * Get the base date time zone.
	 * 
	 * Returns the zone of the base chronology if one is set; otherwise, the system time zone.
	 * 
	 * @return
	 */
	public static DateTimeZone getBaseDateTimeZone() {
		Chronology baseChronology = BASE_CHRONOLOGY;
		if (baseChronology != null) {
			return baseChronology.getZone();
		}
		
		return Dates.getSystemTimeZone();
	}


	/**
	 * Get the current date.
	 * 
	 * @return DateTime
	 */
	public static DateTime getCurrentDate() {
		
		// The date is read in the base chronology's zone and its start is placed in the base zone.
		// Normally that is midnight, unless a DST change skips midnight in that zone.
		return new LocalDate(getBaseChronology()).toDateTimeAtStartOfDay(getBaseDateTimeZone()); 
	}
	
	/**
	 * Get the start of the current date, at UTC, in milliseconds
	 * 
	 * @return long
	 */
	public static long getCurrentDateMillis() {
		
		return new LocalDate(getBaseChronology()).toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis(); 
	}

	public static String getCurrentDateAndTimeStamp() {
		return toDateAndTimeStamp(getCurrentDateTime());
	}

	public static String getCurrentDateAndTimeStampSansOffset() {
		return toDateAndTimeStamp(getCurrentDateTimeSansOffset());
	}

	public static String getCurrentDateAndTimeStampUtc() {
		return toDateAndTimeStamp(getCurrentDateTimeUtc());
	}
	
	/**
	 * Get the current date sans time offset.
	 * 
	 * Uses the system clock directly, so the millis offset set through setMillisOffset is ignored.
	 * 
	 * @return DateTime
	 */
	public static DateTime getCurrentDateSansOffset() {

		// Built on System.currentTimeMillis() instead of the Joda clock, so any offset set through
		// setMillisOffset is left out of the result.
		return new LocalDate(System.currentTimeMillis(), getBaseChronology()).toDateTimeAtStartOfDay(Dates.getBaseDateTimeZone()); 
	}

	
	/**
	 * Get current date stamp.
	 * 
	 * @return
	 */
	public static String getCurrentDateStamp() {
		return toDateStamp(getCurrentDateTime());
	}

	public static String getCurrentDateStampSansOffset() {
		return toDateStamp(getCurrentDateTimeSansOffset());
	}

	public static String getCurrentDateStampUtc() {
		return toDateStamp(getCurrentDateTimeUtc());
	}

	public static DateTime getCurrentDateTime() {
		// new DateTime(chronology) reads the Joda clock, so this value includes the offset set
		// through setMillisOffset.
		return new DateTime(getBaseChronology());
	}
	
	public static DateTime getCurrentDateTimeSansOffset() {
		// Same as getCurrentDateTime, except the raw system clock is used, so the offset set
		// through setMillisOffset is not added.
		return new DateTime(System.currentTimeMillis(), getBaseChronology());
	}

	public static DateTime getCurrentDateTimeUtc() {
		return new DateTime(UTC_CHRONOLOGY);
	}

	/**
	 * Get current UTC date.
	 * 
	 * @return
	 */
	public static DateTime getCurrentDateUtc() {
		return new LocalDate(UTC_CHRONOLOGY).toDateTimeAtStartOfDay(UTC_CHRONOLOGY.getZone()); 
	}

	/**
	 * Get the current file date stamp.
	 * 
	 * @return String the current file date stamp
	 */
	public static String getCurrentFileDateStamp() {
		return toFileDateStamp(getCurrentDateTime());
	}

	public static String getCurrentFileDateStampSansOffset() {
		return toFileDateStamp(getCurrentDateTimeSansOffset());
	}

	public static String getCurrentFileDateStampUtc() {
		return toFileDateStamp(getCurrentDateTimeUtc());
	}



	/**
	 * Get the current file time stamp.
	 * 
	 * @return String the current file time stamp
	 */
	public static String getCurrentFileTimeStamp() {
		return toFileTimeStamp(getCurrentDateTime());
	}

	public static String getCurrentFileTimeStampSansOffset() {
		return toFileTimeStamp(getCurrentDateTimeSansOffset());
	}

	public static String getCurrentFileTimeStampUtc() {
		return toFileTimeStamp(getCurrentDateTimeUtc());
	}

	/**
	 * Get the current day of the week as a letter.
	 * 
	 * @return The current day of the week as a letter
	 */
	public static String getCurrentLetterDayOfWeek() {

		return getLetterDayOfWeek(getCurrentDate());
	}

	/**
	 * Get the current long date and time stamp.
	 * 
	 * @return
	 */
	public static String getCurrentLongDateAndTimeStamp() {
		return toLongDateAndTimeStamp(getCurrentDateTime());
	}

	public static String getCurrentLongAndPreciseDateAndTimeStamp() {
		return toLongAndPreciseDateAndTimeStamp(getCurrentDateTime());
	}

	public static String getCurrentLongDateAndTimeStampSansOffset() {
		return toLongDateAndTimeStamp(getCurrentDateTimeSansOffset());
	}

	public static String getCurrentLongDateAndTimeStampUtc() {
		return toLongDateAndTimeStamp(getCurrentDateTimeUtc());
	}
	
	/**
	 * Get the current long date stamp.
	 * 
	 * @return
	 */
	public static String getCurrentLongDateStamp() {
		return toLongDateStamp(getCurrentDateTime());
	}
	
	public static String getCurrentLongDateStampSansOffset() {
		return toLongDateStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentLongDateStampUtc() {
		return toLongDateStamp(getCurrentDateTimeUtc());
	}
	
	/**
	 * Get current long file date stamp.
	 * 
	 * @return
	 */
	public static String getCurrentLongFileDateStamp() {
		return toLongFileDateStamp(getCurrentDateTime());
	}
	
	public static String getCurrentLongFileDateStampSansOffset() {
		return toLongFileDateStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentLongFileDateStampUtc() {
		return toLongFileDateStamp(getCurrentDateTimeUtc());
	}


	/**
	 * Get current long file time stamp.
	 * 
	 * @return
	 */
	public static String getCurrentLongFileTimeStamp() {
		return toLongFileTimeStamp(getCurrentDateTime());
	}
	
	public static String getCurrentLongFileTimeStampSansOffset() {
		return toLongFileTimeStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentLongFileTimeStampUtc() {
		return toLongFileTimeStamp(getCurrentDateTimeUtc());
	}

	public static String getCurrentShortDateAndTimeStamp() {
		return toShortDateAndTimeStamp(getCurrentDateTime());
	}
	
	public static String getCurrentShortDateAndTimeStampSansOffset() {
		return toShortDateAndTimeStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentShortDateAndTimeStampUtc() {
		return toShortDateAndTimeStamp(getCurrentDateTimeUtc());
	}

	public static String getCurrentShortDateStamp() {
		return toShortDateStamp(getCurrentDateTime());
	}
	
	public static String getCurrentShortDateStampSansOffset() {
		return toShortDateStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentShortDateStampUtc() {
		return toShortDateStamp(getCurrentDateTimeUtc());
	}

	public static String getCurrentShortFileDateStamp() {
		return toShortFileDateStamp(getCurrentDateTime());
	}
	
	public static String getCurrentShortFileDateStampSansOffset() {
		return toShortFileDateStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentShortFileDateStampUtc() {
		return toShortFileDateStamp(getCurrentDateTimeUtc());
	}


	public static String getCurrentShortFileTimeStamp() {
		return toShortFileTimeStamp(getCurrentDateTime());
	}
	
	public static String getCurrentShortFileTimeStampSansOffset() {
		return toShortFileTimeStamp(getCurrentDateTimeSansOffset());
	}
	
	public static String getCurrentShortFileTimeStampUtc() {
		return toShortFileTimeStamp(getCurrentDateTimeUtc());
	}
	
	/**
	 * Get the number of days in the current year.
	 * 
	 * @return
	 */
	public static int getDaysInYear() {
		return getDaysInYear(getBaseDateTime());
	}
	
	/**
	 * Get the number of days in the specified calendar's year.
	 * 
	 * @param calendar
	 * @return
	 */
	public static int getDaysInYear(Calendar calendar) {
		return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Get the number of days in the specified date's year.
	 * 
	 * @param date
	 * @return
	 */
	public static int getDaysInYear(Date date) {
		return getDaysInYear(toUtcDateTime(date));
	}

	/**
	 * Get the number of days in the specified date time's year.
	 * 
	 * @param dateTime
	 * @return
	 */
	public static int getDaysInYear(DateTime dateTime) {
		return dateTime.dayOfYear().getMaximumValue();
	}

	/**
	 * Get the formatted date, in the base time zone.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDate(String format) {
		// The date is at the start of the day, so time fields in the format print the start-of-day
		// time, normally midnight.
		return getCurrentDate().toString(format);
	}

	/**
	 * Get the formatted date without offsets, in the base time zone.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDateSansOffset(String format) {
		return getCurrentDateSansOffset().toString(format);
	}

	/**
	 * Get the formatted date and time values.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDateTime(String format) {
		return getCurrentDateTime().toString(format);
	}
	
	/**
	 * Get the formatted date and time values without offsets.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDateTimeSansOffset(String format) {
		return getCurrentDateTimeSansOffset().toString(format);
	}
	

	/**
	 * Get the formatted date and time values in UTC.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDateTimeUtc(String format) {
		return getCurrentDateTimeUtc().toString(format);
	}


	/**
	 * Get the formatted UTC date.
	 * 
	 * @param format
	 * @return
	 */
	public static String getFormattedDateUtc(String format) {
		// The date is in UTC, at 00:00.
		return getCurrentDateUtc().toString(format);
	}

	/**
	 * Parses the given date time and returns a letter day of the week.
	 * 
	 * @param dateTime
	 * @return A letter abbreviation of the week.
	 */
	public static String getLetterDayOfWeek(DateTime dateTime) {

		switch (dateTime.dayOfWeek().get()) {
		
		case DateTimeConstants.MONDAY:

			return LETTER_ABBREVIATION_MONDAY;
		
		case DateTimeConstants.TUESDAY:

			return LETTER_ABBREVIATION_TUESDAY;
		
		case DateTimeConstants.WEDNESDAY:

			return LETTER_ABBREVIATION_WEDNESDAY;
		
		case DateTimeConstants.THURSDAY:

			return LETTER_ABBREVIATION_THURSDAY;
		
		case DateTimeConstants.FRIDAY:

			return LETTER_ABBREVIATION_FRIDAY;
		
		case DateTimeConstants.SATURDAY:

			return LETTER_ABBREVIATION_SATURDAY;
		
		case DateTimeConstants.SUNDAY:

			return LETTER_ABBREVIATION_SUNDAY;
		
		// ISO day-of-week values are 1 to 7, so with the ISO chronology used here this branch is
		// reached only by a chronology with other day numbers. It returns the empty string.
		default:

			return "";
		}
	}
	
	/**
	 * Get the milliseconds offset applied to the current time.
	 * 
	 * @return
	 */
	public static long getMillisOffset() {
		return _offsetInMillis;
	}

	/**
	 * This maps the JVM default zone to Joda by ID. An ID Joda does not know makes forID throw
	 * IllegalArgumentException.
	 */
	public static DateTimeZone getSystemTimeZone() {
		return DateTimeZone.forID(TimeZone.getDefault().getID());
	}
	
	/**
	 * Get the number of hours between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int hoursBetween(Calendar start, Calendar end) {
		return Hours.hoursBetween(toDateTime(start), toDateTime(end)).getHours();
	}

	/**
	 * Get the number of hours between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int hoursBetween(Date start, Date end) {
		return Hours.hoursBetween(toUtcDateTime(start), toUtcDateTime(end)).getHours();
	}

	/**
	 * Get the number of hours between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int hoursBetween(DateTime start, DateTime end) {
		return Hours.hoursBetween(start, end).getHours();
	}
	
	/**
	 * Get the number of hours between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int hoursBetween(long start, long end) {
		return Hours.hoursBetween(toLocalDateTime(start), toLocalDateTime(end)).getHours();
	}
	
	/**
	 * Determines whether or not the year of the current system default calendar is a leap year.
	 * 
	 * @return true if the year is a leap year; false if the year is not a leap year
	 */
	public static boolean isLeapYear() {
		return isLeapYear(getBaseDateTime());
	}
	
	/**
	 * Determines whether or not the year of the given calendar is a leap year.
	 * 
	 * @param calendar
	 * @return true if the year is a leap year; false if the year is not a leap year
	 */
	public static boolean isLeapYear(Calendar calendar) {
		return calendar.getMaximum(Calendar.DAY_OF_YEAR) == getDaysInYear(calendar);
	}


	/**
	 * Determines whether or not the year of the given date is a leap year.
	 * 
	 * @param date
	 * @return true if the year is a leap year; false if the year is not a leap year
	 */
	public static boolean isLeapYear(Date date) {
		return isLeapYear(toUtcDateTime(date));
	}

	/**
	 * Determines whether or not the year of the given date time object is a leap year.
	 * 
	 * @param dateTime
	 * @return true if the year is a leap year; false if the year is not a leap year
	 */
	public static boolean isLeapYear(DateTime dateTime) {
		return dateTime.year().isLeap();
	}

	/**
	 * Get the number of minutes between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int minutesBetween(Calendar start, Calendar end) {
		return Minutes.minutesBetween(toDateTime(start), toDateTime(end)).getMinutes();
	}
	
	/**
	 * Get the number of minutes between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int minutesBetween(Date start, Date end) {
		return Minutes.minutesBetween(toUtcDateTime(start), toUtcDateTime(end)).getMinutes();
	}
	
	/**
	 * Get the number of minutes between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int minutesBetween(DateTime start, DateTime end) {
		return Minutes.minutesBetween(start, end).getMinutes();
	}

	/**
	 * Get the number of minutes between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int minutesBetween(long start, long end) {
		return Minutes.minutesBetween(toLocalDateTime(start), toLocalDateTime(end)).getMinutes();
	}
	
	/**
	 * Get the number of months between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int monthsBetween(Calendar start, Calendar end) {
		return Months.monthsBetween(toDateTime(start), toDateTime(end)).getMonths();
	}
	
	/**
	 * Get the number of months between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int monthsBetween(Date start, Date end) {
		return Months.monthsBetween(toUtcDateTime(start), toUtcDateTime(end)).getMonths();
	}
	
	/**
	 * Get the number of months between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int monthsBetween(DateTime start, DateTime end) {
		return Months.monthsBetween(start, end).getMonths();
	}
	
	/**
	 * Get the number of months between the provided start & end inputs (long integers, which is the date time in milliseconds since 00:00 Jan 1, 1970 GMT (the UNIX era)).
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int monthsBetween(long start, long end) {
		// A partial month is not counted. 31 Jan to 28 Feb gives 0, because the 31st of February
		// does not exist.
		return Months.monthsBetween(toLocalDateTime(start), toLocalDateTime(end)).getMonths();
	}
	
	
	/**
	 * Parse the given text string into a DateTime.
	 * 
	 * Attempt to parse date string from various formats.
	 * 
	 * @param text
	 * @return The parsed DateTime.
	 * @throws IllegalArgumentException if text is null or empty
	 * @throws ParseException if text matches none of the formats
	 */
	public static DateTime parseDate(String text) throws IllegalArgumentException, ParseException {
		// The null or empty check comes before trim(), so a string of only spaces passes it and
		// trims to empty. It then matches no pattern and ends in ParseException, not
		// IllegalArgumentException.
		if (!Strings.isNotNullOrEmpty(text)) {
			throw new IllegalArgumentException("Source string is null or empty");
		}
		
		// Check for a long (e.g. millis-since-epoch) value.
		text = text.trim();
		// A string of only digits is read as milliseconds since the epoch, in the base chronology,
		// before any pattern is tried. "20191216" therefore becomes an instant a few hours after
		// the epoch, not 16 Dec 2019. If tryParseLong fails, for example because the value is too
		// large for a long, the text falls through to the patterns.
		if (Strings.isDigits(text)) {
			// Strings.isDigits has passed, so the only way this can fail is a value outside the
			// long range.
			AssertionResult<Long> is = Numbers.tryParseLong(text);
			if (is.getResult()) {
				return new DateTime(is.getOutputValue(), Dates.getBaseChronology());
			}
		}
		
		// Attempt to parse date string from various formats.
		// @formatter:off
		for (String dateFormat : DATE_FORMATS) {
			try {
				// Each pattern parses in Joda's default zone unless the text carries an offset, so
				// the same text can give different instants on machines with different default
				// zones.
				return parseDate(text, dateFormat);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// @formatter:on
		
		// Throw exception for date string was not able to be parsed to a date type.
		throw new ParseException("Unable to parse source string to a date type");
	}

	/**
	 * Null or empty text returns null here instead of throwing, so callers of this overload must
	 * check for null. A null or empty pattern is turned into an empty pattern and handed to Joda
	 * as is.
	 */
	public static DateTime parseDate(String text, String pattern) throws ParseException {
		if (Strings.isNotNullOrEmpty(text)) {
			pattern = Strings.isNullOrEmpty(pattern) ? "" : pattern;
			DateTimeFormatter dtf = DateTimeFormat.forPattern(pattern);
			return dtf.parseDateTime(text);
		}
		return null;
	}

	/**
	 * Parse the given text string into a UTC DateTime.
	 * 
	 * Attempt to parse date string from various formats.
	 * 
	 * @param text
	 * @return The parsed DateTime in UTC.
	 * @throws IllegalArgumentException if text is null or empty
	 * @throws ParseException if text matches none of the formats
	 */
	public static DateTime parseDateUtc(String text) throws IllegalArgumentException, ParseException {
		// The instant is kept and only the zone changes to UTC. "2019-12-16T10:00:00-05:00"
		// becomes 15:00 UTC, not 10:00 UTC.
		return toUtcDateTime(parseDate(text));
	}

	public static DateTime parseDateUtc(String text, String format) throws ParseException {
		return toUtcDateTime(parseDate(text, format));
	}

	public static int secondsBetween(Calendar start, Calendar end) {
		return Seconds.secondsBetween(toDateTime(start), toDateTime(end)).getSeconds();
	}

	/**
	 * Get the number of seconds between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int secondsBetween(Date start, Date end) {
		return Seconds.secondsBetween(toUtcDateTime(start), toUtcDateTime(end)).getSeconds();
	}

	/**
	 * Get the number of seconds between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int secondsBetween(DateTime start, DateTime end) {
		return Seconds.secondsBetween(start, end).getSeconds();
	}
	
	/**
	 * Get the number of seconds between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int secondsBetween(long start, long end) {
		return Seconds.secondsBetween(toLocalDateTime(start), toLocalDateTime(end)).getSeconds();
	}

	/**
	 * Set the base chronology; the base date time and base calendar follow it.
	 * 
	 * @param chronology
	 */
	public static void setBaseChronology(Chronology chronology) {
		BASE_CHRONOLOGY = chronology;
		BASE_DATETIME = new DateTime(chronology);
		// This reads BASE_CHRONOLOGY after it has been assigned, so the calendar's zone always
		// matches the chronology just stored.
		BASE_CALENDAR = Calendar.getInstance(BASE_CHRONOLOGY.getZone().toTimeZone());
	}


	/**
	 * Set the base DateTimeZone.
	 * 
	 * @param baseTimeZoneId
	 */
	public static void setBaseTimeZone(DateTimeZone baseTimeZoneId) {
		// The ISO chronology is always used here, whatever chronology was set before.
		setBaseChronology(ISOChronology.getInstance(baseTimeZoneId));
	}

	/**
	 * Set the base DateTimeZone.
	 * 
	 * @param baseTimeZoneId
	 */
	// The ID can be passed into the DateTimeZone.forID method.
	public static void setBaseTimeZone(String baseTimeZoneId) {
		setBaseTimeZone(DateTimeZone.forID(baseTimeZoneId));
	}

	
	/**
	 * Set the working time offset applied to the current time.
	 * 
	 * @param offsetInMillis
	 */
	public static void setMillisOffset(long offsetInMillis) {
		// The field only records the offset for getMillisOffset; the shift itself comes from the
		// DateTimeUtils call below.
		_offsetInMillis = offsetInMillis;
		DateTimeUtils.setCurrentMillisOffset(_offsetInMillis);
	}

	/**
	 * The result keeps the DateTime's own zone, not the base zone.
	 */
	public static Calendar toCalendar(DateTime dateTime) {
		Calendar c = Calendar.getInstance((dateTime.getZone()).toTimeZone());
		c.setTimeInMillis(dateTime.getMillis());
		return c;
	}
	
	public static Date toDate(Calendar calendar) {
		return calendar.getTime();
	}

	public static Date toDate(DateTime dateTime) {
		return dateTime.toDate();
	}
	
	public static Date toDate(long millis) {
		return new Date(millis);
	}
	
	public static String toDateAndTimeStamp(Calendar calendar) {
		return toDateAndTimeStamp(toDateTime(calendar));
	}
	
	/**
	 * A Date is written in the base zone, while a Calendar argument is written in its own zone.
	 */
	public static String toDateAndTimeStamp(Date date) {
		return toDateAndTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a date and time stamp with format: "MM/dd/yy hh:mm:ss a"
	 */
	public static String toDateAndTimeStamp(DateTime dateTime) {

		// "hh" is the hour of the half day, 01 to 12, followed by the AM/PM marker.
		return dateTime.toString(DEFAULT_TIMESTAMP_FORMAT);
	}
	
	public static String toDateStamp(Calendar calendar) {
		return toDateStamp(toDateTime(calendar));
	}
	
	public static String toDateStamp(Date date) {
		return toDateStamp(toLocalDateTime(date));
	}
		
	/**
	 * Create a date stamp with format: "MM/dd/yy"
	 */
	public static String toDateStamp(DateTime dateTime) {

		return dateTime.toString(DEFAULT_DATE_FORMAT);
	}

	/**
	 * The calendar's own zone is kept. toLocalDateTime(Calendar) moves it to the base zone
	 * instead, which changes the fields printed by the stamp methods.
	 */
	public static DateTime toDateTime(Calendar calendar) {
		return new DateTime(calendar.getTimeInMillis(), DateTimeZone.forTimeZone(calendar.getTimeZone()));
	}
	
	/**
	 * The result is in the base chronology. It has the same body as toLocalDateTime(Date).
	 */
	public static DateTime toDateTime(Date date) {
		return new DateTime(date.getTime(), Dates.getBaseChronology());
	}
	
	public static DateTime toDateTime(long millis) {
		return new DateTime(millis, Dates.getBaseChronology());
	}
	
	/**
	 * Create a file date stamp with format: "yyyyMMdd"
	 */
	public static String toFileDateStamp(Calendar calendar) {
		return toFileDateStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a file date stamp with format: "yyyyMMdd"
	 */
	public static String toFileDateStamp(Date date) {
		return toFileDateStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a file date stamp with format: "yyyyMMdd"
	 */
	public static String toFileDateStamp(DateTime dateTime) {
		return dateTime.toString(LONG_FILE_DATE_FORMAT);
	}

	/**
	 * Create a file time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toFileTimeStamp(Calendar calendar) {
		return toFileTimeStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a file time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toFileTimeStamp(Date date) {
		return toFileTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a file time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toFileTimeStamp(DateTime dateTime) {
		// Fixed-width, zero-padded fields put 24-hour stamps in time order when sorted as strings
		// within the same zone.
		return dateTime.toString(DEFAULT_FILE_TIMESTAMP_FORMAT);
	}
	
	/**
	 * Return a copy of the base calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toLocalCalendar(Calendar calendar) {
		Calendar newCalendar = (Calendar)Dates.getBaseCalendar().clone();
		newCalendar.setTimeInMillis(calendar.getTimeInMillis());
		return newCalendar;
	}
	
	/**
	 * Return a copy of the base calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toLocalCalendar(Date date) {
		Calendar newCalendar = (Calendar)Dates.getBaseCalendar().clone();
		newCalendar.setTimeInMillis(date.getTime());
		return newCalendar;
	}
	
	/**
	 * Return a copy of the base calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toLocalCalendar(DateTime dateTime) {
		Calendar newCalendar = (Calendar)Dates.getBaseCalendar().clone();
		newCalendar.setTimeInMillis(dateTime.getMillis());
		return newCalendar;
	}
	
	/**
	 * Return a copy of the base calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toLocalCalendar(long millis) {
		Calendar newCalendar = (Calendar)Dates.getBaseCalendar().clone();
		newCalendar.setTimeInMillis(millis);
		return newCalendar;
	}
	
	public static DateTime toLocalDateTime(Calendar calendar) {
		return new DateTime(calendar.getTimeInMillis(), Dates.getBaseChronology());
	}
	
	public static DateTime toLocalDateTime(Date date) {
		return new DateTime(date.getTime(), Dates.getBaseChronology());
	}
	
	/**
	 * Only the instant is kept, so the fields can change. 10:00 UTC becomes 05:00 in a UTC-5 base
	 * zone.
	 */
	public static DateTime toLocalDateTime(DateTime dateTime) {
		return new DateTime(dateTime.getMillis(), Dates.getBaseChronology());
	}
	
	public static DateTime toLocalDateTime(long millis) {
		return new DateTime(millis, Dates.getBaseChronology());
	}

	public static String toLongDateAndTimeStamp(Calendar calendar) {
		return toLongDateAndTimeStamp(toDateTime(calendar));
	}
	
	public static String toLongDateAndTimeStamp(Date date) {
		return toLongDateAndTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a date and time stamp with format: "MM/dd/yyyy hh:mm:ss a"
	 */
	public static String toLongDateAndTimeStamp(DateTime dateTime) {
		return dateTime.toString(LONG_TIMESTAMP_FORMAT);
	}
	
	/**
	 * Create a date and time stamp with format: "MM/dd/yyyy hh:mm:ss:SSS a"
	 */
	public static String toLongAndPreciseDateAndTimeStamp(DateTime dateTime) {
		return dateTime.toString(LONG_AND_PRECISE_TIMESTAMP_FORMAT);
	}
	
	/**
	 * Create a date stamp with format: "MM/dd/yyyy"
	 * 
	 * @param calendar
	 * @return
	 */
	public static String toLongDateStamp(Calendar calendar) {
		return toLongDateStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a date stamp in the base time zone with format: "MM/dd/yyyy"
	 * 
	 * @param date
	 * @return
	 */
	public static String toLongDateStamp(Date date) {
		return toLongDateStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a date stamp with format: "MM/dd/yyyy"
	 * 
	 * @param dateTime
	 * @return
	 */
	public static String toLongDateStamp(DateTime dateTime) {
		return dateTime.toString(LONG_DATE_FORMAT);
	}
	
	/**
	 * Create a long file date stamp with format: "yyyyMMdd"
	 */
	public static String toLongFileDateStamp(Calendar calendar) {
		return toLongFileDateStamp(toDateTime(calendar));
	}

	/**
	 * Create a long file date stamp with format: "yyyyMMdd"
	 */
	public static String toLongFileDateStamp(Date date) {
		return toLongFileDateStamp(toLocalDateTime(date));
	}

	/**
	 * Create a long file date stamp with format: "yyyyMMdd"
	 */
	public static String toLongFileDateStamp(DateTime dateTime) {
		return dateTime.toString(LONG_FILE_DATE_FORMAT);
	}

	/**
	 * Create a long file time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toLongFileTimeStamp(Calendar calendar) {
		return toLongFileTimeStamp(toDateTime(calendar));
	}

	/**
	 * Create a long file time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toLongFileTimeStamp(Date date) {
		return toLongFileTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a date and time stamp with format: "yyyyMMdd_HHmmss"
	 */
	public static String toLongFileTimeStamp(DateTime dateTime) {
		return dateTime.toString(LONG_FILE_TIMESTAMP_FORMAT);
	}

	/**
	 * Create a date and time stamp with format: "MM/dd/yy hh:mm a"
	 */
	public static String toShortDateAndTimeStamp(Calendar calendar) {
		return toShortDateAndTimeStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a date and time stamp with format: "MM/dd/yy hh:mm a"
	 */
	public static String toShortDateAndTimeStamp(Date date) {
		return toShortDateAndTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a date and time stamp with format: "MM/dd/yy hh:mm a"
	 */
	public static String toShortDateAndTimeStamp(DateTime dateTime) {
		return dateTime.toString(SHORT_TIMESTAMP_FORMAT);
	}

	/**
	 * Create a date stamp with format: "MM/dd/yy"
	 */
	public static String toShortDateStamp(Calendar calendar) {
		return toShortDateStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a date stamp with format: "MM/dd/yy"
	 */
	public static String toShortDateStamp(Date date) {
		return toShortDateStamp(toLocalDateTime(date));
	}
	

	/**
	 * Create a date stamp with format: "MM/dd/yy"
	 */
	public static String toShortDateStamp(DateTime dateTime) {
		
		return dateTime.toString(SHORT_DATE_FORMAT);
	}

	/**
	 * Create a file date stamp with format: "yyMMdd"
	 */
	public static String toShortFileDateStamp(Calendar calendar) {
		return toShortFileDateStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a file date stamp with format: "yyMMdd"
	 */
	public static String toShortFileDateStamp(Date date) {
		return toShortFileDateStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a file date stamp with format: "yyMMdd"
	 */
	public static String toShortFileDateStamp(DateTime dateTime) {
		// The two-digit year drops the century, so these stamps sort in date order only within a
		// single century.
		return dateTime.toString(SHORT_FILE_DATE_FORMAT);
	}
	
	/**
	 * Create a file time stamp with format: "HHmmss"
	 */
	public static String toShortFileTimeStamp(Calendar calendar) {
		return toShortFileTimeStamp(toDateTime(calendar));
	}
	
	/**
	 * Create a file time stamp with format: "HHmmss"
	 */
	public static String toShortFileTimeStamp(Date date) {
		return toShortFileTimeStamp(toLocalDateTime(date));
	}
	
	/**
	 * Create a file time stamp with format: "HHmmss"
	 */
	public static String toShortFileTimeStamp(DateTime dateTime) {
		// The stamp has no date, so stamps from different days can be equal.
		return dateTime.toString(SHORT_FILE_TIMESTAMP_FORMAT);
	}

	/**
	 * Return a copy of the UTC calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toUtcCalendar(Calendar calendar) {
		Calendar utcCalendar = (Calendar)UTC_CALENDAR.clone();
		utcCalendar.setTimeInMillis(calendar.getTimeInMillis());
		return utcCalendar;
	}
	
	/**
	 * Return a copy of the UTC calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toUtcCalendar(Date date) {
		Calendar utcCalendar = (Calendar)UTC_CALENDAR.clone();
		utcCalendar.setTimeInMillis(date.getTime());
		return utcCalendar;
	}
	
	/**
	 * Return a copy of the UTC calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toUtcCalendar(DateTime dateTime) {
		Calendar utcCalendar = (Calendar)UTC_CALENDAR.clone();
		utcCalendar.setTimeInMillis(dateTime.getMillis());
		return utcCalendar;
	}
	
	/**
	 * Return a copy of the UTC calendar set to the given instant.
	 * 
	 * @return Returns the calendar.
	 */
	public static Calendar toUtcCalendar(long millis) {
		Calendar utcCalendar = (Calendar)UTC_CALENDAR.clone();
		utcCalendar.setTimeInMillis(millis);
		return utcCalendar;
	}
	
	public static DateTime toUtcDateTime(Calendar calendar) {
		return new DateTime(calendar.getTimeInMillis(), UTC_CHRONOLOGY);
	}
	
	/**
	 * The instant is unchanged; only the fields are read in UTC.
	 */
	public static DateTime toUtcDateTime(Date date) {
		return new DateTime(date.getTime(), UTC_CHRONOLOGY);
	}
	public static DateTime toUtcDateTime(DateTime dateTime) {
		return new DateTime(dateTime.getMillis(), UTC_CHRONOLOGY);
	}
	
	public static DateTime toUtcDateTime(long millis) {
		return new DateTime(millis, UTC_CHRONOLOGY);
	}

	/**
	 * The start of the day is taken in the calendar's own zone.
	 */
	public static DateTime truncate(Calendar calendar) {
		return toDateTime(calendar).withTimeAtStartOfDay();
	}
	

	/**
	 * The start of the day is taken in the base zone.
	 */
	public static DateTime truncate(Date date) {
		return toDateTime(date).withTimeAtStartOfDay();
	}

	public static DateTime truncate(DateTime dateTime) {
		return dateTime.withTimeAtStartOfDay();
	}

	/**
	 * Unlike the other truncate overloads, raw millis are cut to the start of the UTC day, not the
	 * base-zone day. This matches truncateUtc(long).
	 */
	public static DateTime truncate(long millis) {
		return toUtcDateTime(millis).withTimeAtStartOfDay();
	}

	public static DateTime truncateUtc(Calendar calendar) {
		return toUtcDateTime(calendar).withTimeAtStartOfDay();
	}
	
	public static DateTime truncateUtc(Date date) {
		return toUtcDateTime(date).withTimeAtStartOfDay();
	}

	/**
	 * The instant is moved to UTC before truncating, so a 02:00 time in a UTC+3 zone truncates to
	 * the previous UTC day.
	 */
	public static DateTime truncateUtc(DateTime dateTime) {
		return toUtcDateTime(dateTime).withTimeAtStartOfDay();
	}

	public static DateTime truncateUtc(long millis) {
		return toUtcDateTime(millis).withTimeAtStartOfDay();
	}
	
	/**
	 * Try to parse the given string into a date.
	 * 
	 * @param text
	 * @return Returns the mutable result.
	 */
	public static AssertionResult<DateTime> tryParseDate(String text) {

		AssertionResult<DateTime> result = new AssertionResult<DateTime>(false, null);
		
		try {
			result.setOutputvalue(Dates.parseDate(text));
			result.setResult(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Get the number of years between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int yearsBetween(Calendar start, Calendar end) {
		// This counts whole years in each calendar's own zone. The Date overload uses UTC and the
		// long overload uses the base zone.
		return Years.yearsBetween(toDateTime(start), toDateTime(end)).getYears();
	}
	
	/**
	 * Get the number of years between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int yearsBetween(Date start, Date end) {
		return Years.yearsBetween(toUtcDateTime(start), toUtcDateTime(end)).getYears();
	}
	
	/**
	 * Get the number of years between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int yearsBetween(DateTime start, DateTime end) {
		return Years.yearsBetween(start, end).getYears();
	}
	

	/**
	 * Get the number of years between the provided start & end inputs.
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int yearsBetween(long start, long end) {
		return Years.yearsBetween(toLocalDateTime(start), toLocalDateTime(end)).getYears();
	}
}
