/*
 * Holds the names of query parameters shared across bus web-service requests, such as the paging,
 * modified-since, zip and university number keys.
 */
package com.lorvadex.attendance.bus.web_services;

public final class CommonQueryParameters {
    public static String CurrentPage = "currentPage";
    public static String IgnoreNullValues = "ignoreNullValues";
    public static String IncludeEntityInResponse = "includeEntityInResponse";
    public static String ModifiedSince = "modifiedSince";
    public static String PageAndZip = "pageAndZip";
    public static String RecordsPerPage = "recordsPerPage";
    public static String UniversityNumber = "univnum";
}
