/*
 * Holds one mutable result value, read through getResult and replaced through setResult.
 */
package com.lorvadex.utilities.security.authentication;

public interface IAuthenticationResult<TResult> {
    TResult getResult();
    void setResult(TResult result);
}
