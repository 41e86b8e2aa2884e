/*
 * Callback that takes each new progress value as it is reported.
 */
package com.lorvadex.utilities.tasks;

public interface IProgressListener<TProgress> {
    void onProgressChanged(TProgress progress);
}
