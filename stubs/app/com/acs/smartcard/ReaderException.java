// Stand-in for the ACS smart-card library's ReaderException: a reader could not do what was asked.
package com.acs.smartcard;

public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
