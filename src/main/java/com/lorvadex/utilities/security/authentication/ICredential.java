/*
 * Wraps one credential value of any type, readable and replaceable.
 */
package com.lorvadex.utilities.security.authentication;

public interface ICredential<TCredential> {
    TCredential getValue();
    void setValue(TCredential credential);
}
