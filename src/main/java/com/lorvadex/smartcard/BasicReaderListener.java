/*
 * Implements every IReaderListener callback as a no-op, so a subclass overrides only the reader or
 * tag events it needs.
 */
package com.lorvadex.smartcard;

public class BasicReaderListener<TReader> implements IReaderListener<TReader>
{
	@Override
	public void  readerConnected(final TReader reader) { }
	
	@Override
	public void  readerDisconnected(final TReader reader) { }
	
	@Override
	public void tagInserted(final TReader reader, final String tagUid) { }
	
	@Override
	public void tagRemoved(final TReader reader, final String tagUid) { }
}
