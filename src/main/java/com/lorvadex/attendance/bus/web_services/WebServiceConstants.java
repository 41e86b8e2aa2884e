/*
 * Holds the default page size that the paging helpers read, and fixed server response message
 * texts that callers can compare against.
 */
package com.lorvadex.attendance.bus.web_services;

public final class WebServiceConstants
{
	public static int DEFAULT_RECORDS_PER_PAGE = 1000;

	public final class ResponseMessages
	{
		public static final String INVALID_TOKEN = "Invalid token";
		public static final String CARD_PIN_REQUIRED = "PIN required for authentication";
		public static final String UNSUPPORTED_APPLICATION_VERSION = "Unsupported application version";
	}
}
