/*
 * Callbacks for a reader connecting or disconnecting and for a tag, identified by its UID,
 * arriving or leaving.
 */
package com.lorvadex.smartcard;

public interface IReaderListener<TReader>
{
	public void readerConnected(final TReader reader);
	
	public void readerDisconnected(final TReader reader);
	
	public void tagInserted(final TReader reader, final String tagUid);
	
	public void tagRemoved(final TReader reader, final String tagUid);
}
