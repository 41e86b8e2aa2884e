package com.lorvadex.smartcard.acs;

import com.acs.smartcard.Reader;
import com.lorvadex.smartcard.IReaderListener;

/**
 * Supports receiving low-level events and notifications from an ACS smart card reader
 */
public interface IAcsReaderListener extends IReaderListener<Reader> {
    /**
     * Called once the reader has been opened and added to the manager's list.
     */
    void readerConnected(Reader reader);

    void readerDisconnected(Reader reader);

    /**
     * tagUid may be null when the UID could not be read.
     */
    void tagInserted(Reader reader, String tagUid);

    void tagRemoved(Reader reader, String tagUid);
}
