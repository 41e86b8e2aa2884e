/*
 * Cancellation token that reports pending when either its own flag or a wrapped inner token is
 * set; cancelling it sets only its own flag.
 */
package com.lorvadex.utilities.tasks;

public class NestedCancellationToken extends CancellationToken {

    protected ICancellationToken _innerCancellationToken;

    public NestedCancellationToken(ICancellationToken token) {
        super();
        this._innerCancellationToken = token;
    }

    @Override
    public boolean isCancellationPending() {
        if (super.isCancellationPending()) return true;

        ICancellationToken token = this._innerCancellationToken;
        if (null != token) return token.isCancellationPending();

        return false;
    }
}
