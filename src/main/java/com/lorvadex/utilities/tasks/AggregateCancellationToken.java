/*
 * Combines a private cancellation flag with a list of other tokens, and reports cancellation when
 * its own flag or any listed token is pending. Cancelling the aggregate sets only its own flag, so
 * the listed tokens stay uncancelled. Tokens can be added or removed at any time through the
 * inherited list methods.
 */
package com.lorvadex.utilities.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CancellationException;

public class AggregateCancellationToken extends ArrayList<ICancellationToken>
                                        implements ICancellationToken {

    protected CancellationToken _cancellationToken = new CancellationToken();

    public AggregateCancellationToken() {
        super();
    }

    public AggregateCancellationToken(int initialCapacity) {
        super(initialCapacity);
    }

    public AggregateCancellationToken(Collection<ICancellationToken> c) {
        super(c);
    }

    public AggregateCancellationToken(ICancellationToken ... cancellationTokens) {
        this();
        for (ICancellationToken token : cancellationTokens) this.add(token);
    }

    public AggregateCancellationToken(Iterable<ICancellationToken> cancellationTokens) {
        this();
        for (ICancellationToken token : cancellationTokens) this.add(token);
    }

    @Override
    public void cancel() {
        _cancellationToken.cancel();
    }

    @Override
    public boolean isCancellationPending() {
        // Checked first, so a direct cancel short-circuits before any listed token is polled.
        if (_cancellationToken.isCancellationPending()) return true;

        for (ICancellationToken token : this)
        {
            // Null entries, which the list accepts, are skipped rather than throwing.
            if (null != token)
            {
                if (token.isCancellationPending()) return true;
            }
        }

        return false;
    }

    @Override
    public void throwIfCancellationPending() {
        if (this.isCancellationPending()) {
            throw new CancellationException();
        }
    }
}
