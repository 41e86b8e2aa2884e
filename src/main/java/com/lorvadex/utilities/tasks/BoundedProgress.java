/*
 * Mutable pair of a current and a maximum progress value; the one-argument constructor leaves
 * Progress null.
 */
package com.lorvadex.utilities.tasks;

public class BoundedProgress<TProgress> {
    public TProgress MaxProgress;
    public TProgress Progress;

    public BoundedProgress(TProgress maxProgress) {
        this.MaxProgress = maxProgress;
    }

    public BoundedProgress(TProgress progress, TProgress maxProgress) {
        this.Progress = progress;
        this.MaxProgress = maxProgress;
    }
}
