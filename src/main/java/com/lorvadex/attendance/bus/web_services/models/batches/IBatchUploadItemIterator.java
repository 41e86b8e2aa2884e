package com.lorvadex.attendance.bus.web_services.models.batches;

import com.lorvadex.attendance.bus.models.entities.EntityIdentity;

import java.util.Iterator;

/**
 * Iterator interface class that is used by items that need to be processed
 * in batches which require unique identifiers to be assigned to all the items
 * being sent to the server.  This will force any items passed in to inherit
 * from the EntityIdentity.class class so that the unique identifiers can be
 * assigned as expected.
 *
 */
public interface IBatchUploadItemIterator<T extends EntityIdentity> extends Iterator<BatchUploadItem<T>> {

}
