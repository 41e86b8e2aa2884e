package com.lorvadex.device.tasks;

/**
 * A basic implementation of {@link IAsyncTaskListener IAsyncTaskListener&lt;TProgress, TResult&gt;}
 * for use in inheritance.
 *
 * @param <TProgress> The type of the progress units published during the background computation.
 * @param <TResult> The type of the result of the background computation.
 */
public class BasicAsyncTaskListener<TProgress, TResult> implements IAsyncTaskListener<TProgress, TResult> {

    /**
     * Every callback is a no-op, so subclasses override only the events they need.
     */
    @Override
    public void onCanceled(TResult result) { }

    @Override
    public void onPreExecute() { }

    @Override
    public void onPostExecute(TResult result) { }

    @Override
    public void onProgressUpdate(TProgress... values) { }

}
