package com.lorvadex.attendance.bus.web_services.models.batches;

import java.util.ArrayList;

/**
 * Generic list of keyed BatchUploadResponseItem<T> instances in places
 * where an entirely dedicated implementation is not necessarily warranted.
 */
public class BatchUploadResponseList<T> extends ArrayList<BatchUploadItem<BatchUploadResponseItem<T>>> {
}
