/*
 * Callback that receives the result of an authentication when it is reported as completed.
 */
package com.lorvadex.utilities.security.authentication.listeners;

import com.lorvadex.utilities.security.authentication.IAuthenticationResult;

public interface IAuthenticationListener<TResult> {
    void onAuthenticationCompleted(IAuthenticationResult<TResult> authenticationResult);
}
