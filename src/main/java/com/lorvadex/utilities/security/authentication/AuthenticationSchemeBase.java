/*
 * Base for authentication schemes that hold one credentials object, set at construction and never
 * reassigned, and leave authenticate to each subclass.
 */
package com.lorvadex.utilities.security.authentication;

public abstract class AuthenticationSchemeBase<TIdentity, TSecret, TResult> {

    protected final ICredentials<TIdentity, TSecret> _credentials;

    public AuthenticationSchemeBase(ICredentials<TIdentity, TSecret> credentials) {
        this._credentials = credentials;
    }

    public ICredentials<TIdentity, TSecret> getCredentials() { return this._credentials; }

    public abstract IAuthenticationResult<TResult> authenticate();
}
