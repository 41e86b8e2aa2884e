package com.lorvadex.attendance.bus.web_services.models.paging;

/** Represents the paging requests and results properties for various classes. **/
public class PagingInfo {

    /** The current page we want to look at. */
    public Integer CurrentPage;

    /** The number of records which should be included when we page the data. */
    public Integer RecordsPerPage;

    /** The total amount of allocated pages we can use to navigate the data. */
    public Integer TotalPages;

    /**
     * Leaves every field null, e.g. for deserialization.
     */
    public PagingInfo() {

    }

    /**
     * TotalPages stays null; it is filled from the server response, not by the caller.
     */
    public PagingInfo(int currentPage, int recordsPerPage) {
        this.CurrentPage = currentPage;
        this.RecordsPerPage = recordsPerPage;
    }

}
