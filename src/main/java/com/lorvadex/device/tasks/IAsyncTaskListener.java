package com.lorvadex.device.tasks;

/**
 * This interface defines subscribable members designed for use with {@link AsyncTask2}, similar to
 * those in {@link android.os.AsyncTask}.
 *
 * @param <TProgress> The type of the progress units published during the background computation.
 * @param <TResult> The type of the result of the background computation.
 */
public interface IAsyncTaskListener<TProgress, TResult> {

    /**
     * Runs on the UI thread after {@link AsyncTask2#onCancelled(Object) onCancelled(Object)} or 
     * {@link AsyncTask2#notifyCanceled(Object) notifyCanceled(Object)}.
     *
     * @param result The delta result of the task just cancelled.
     */
    void onCanceled(TResult result);

    /**
     * Runs on the UI thread after {@link AsyncTask2#notifyPreExecute() notifyPreExecute()} or 
     * {@link AsyncTask2#onPreExecute() onPreExecute()}.
     */
    void onPreExecute();

    /**
     * Runs on the UI thread after {@link AsyncTask2#notifyPostExecute(Object) notifyPostExecute(Object)}
     * or {@link AsyncTask2#onPostExecute(Object) onPostExecute(Object)}.
     *
     * @param result The result of the operation computed by 
     * {@link AsyncTask2#doInBackground(Object[]) doInBackground(Object...)}.
     */
    void onPostExecute(TResult result);

    /**
     * Runs on the UI thread after {@link AsyncTask2#notifyProgressUpdate(Object[]) notifyProgressUpdate(Object[])}
     * or {@link AsyncTask2#onProgressUpdate(Object[]) onProgressUpdate(Object[])}.
     *
     * @param values The changed progress unit values.
     */
    void onProgressUpdate(TProgress... values);

}
