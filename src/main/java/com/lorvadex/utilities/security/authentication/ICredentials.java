/*
 * Pairs an identity credential with a secret credential, each replaceable through its own setter.
 */
package com.lorvadex.utilities.security.authentication;

public interface ICredentials<TIdentity, TSecret> {
    ICredential<TIdentity> getIdentity();
    ICredential<TSecret> getSecret();

    void setIdentity(ICredential<TIdentity> identity);
    void setSecret(ICredential<TSecret> secret);
}
