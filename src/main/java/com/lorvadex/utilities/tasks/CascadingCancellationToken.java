/*
 * Aggregate token whose cancel also cancels every non-null listed token, so cancellation spreads
 * down to them as well as being observed from them.
 */
package com.lorvadex.utilities.tasks;

import java.util.Collection;

public class CascadingCancellationToken extends AggregateCancellationToken {
    public CascadingCancellationToken() {
        super();
    }

    public CascadingCancellationToken(int initialCapacity) {
        super(initialCapacity);
    }

    public CascadingCancellationToken(Collection<ICancellationToken> c) {
        super(c);
    }

    public CascadingCancellationToken(ICancellationToken... cancellationTokens) {
        super(cancellationTokens);
    }

    public CascadingCancellationToken(Iterable<ICancellationToken> cancellationTokens) {
        super(cancellationTokens);
    }

    @Override
    public void cancel() {
        // Sets the aggregate's own flag first, so it reports pending even if a listed token's
        // cancel throws.
        super.cancel();
        for (ICancellationToken token : this) {
            if (null != token) token.cancel();
        }
    }
}
