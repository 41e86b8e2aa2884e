package com.lorvadex.device;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast display functionality is not overly complex, but it needs to be repeatedly called throughout a majority of
 * the application's activities. For this reason, we're building the system up so that no single activity depends on
 * a solidly-built implementation of the Android Toast class.
 * <p/>
 * This class takes in a Context instance from anywhere in the application; a Context instance is always required
 * to display a Toast.
 */
public final class Toasts {

    /**
     * Calls the primary showToast(...) function and specifies "long duration" as the display type.
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param message The text that will be displayed to the end user via the Toast instance.
     */
    protected void showLongToast(Context uiThreadContext, String message) {
        // Methods are instance and protected while the class is final, so they are only reachable
        // from this package.
        showToast(uiThreadContext, message, Toast.LENGTH_LONG);
    }

    /**
     * Calls the primary showToast(...) function and specifies "long duration" as the display type.
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param messageId The resource identifier of the text that will be displayed to the end user via the Toast instance.
     */
    protected void showLongToast(Context uiThreadContext, int messageId) {
        showToast(uiThreadContext, messageId, Toast.LENGTH_LONG);
    }

    /**
     * Calls the primary showToast(...) function and specifies "short duration" as the display type.
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param message The text that will be displayed to the end user via the Toast instance.
     */
    protected void showShortToast(Context uiThreadContext, String message) {
        showToast(uiThreadContext, message, Toast.LENGTH_SHORT);
    }

    /**
     * Calls the primary showToast(...) function and specifies "short duration" as the display type.
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param messageId The resource identifier of the text that will be displayed to the end user via the Toast instance.
     */
    protected void showShortToast(Context uiThreadContext, int messageId) {
        showToast(uiThreadContext, messageId, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the resource identifier into text and displays it.
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param messageId The resource identifier of the text that will be displayed to the end user via the Toast instance.
     * @param duration The type of Toast we are going to create; should be either Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    protected void showToast(Context uiThreadContext, int messageId, int duration) {
        // Null context does nothing; an unknown resource id throws from getString.
        if (uiThreadContext != null) {
            String message = uiThreadContext.getString(messageId);
            showToast(uiThreadContext, message, duration);
        }
    }

    /**
     * Main function where all other showToast() variations end up with (as they are really just options/specifications).
     *
     * @param uiThreadContext The current foreground context that we'd like to display the toast at.
     * @param message The text that will be displayed to the end user via the Toast instance.
     * @param duration The type of Toast we are going to create; should be either Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    protected void showToast(Context uiThreadContext, String message, int duration) {
        // Toast.makeText must run on a thread with a Looper, normally the UI thread.
        if (uiThreadContext != null) {
            Toast.makeText(uiThreadContext, message, duration).show();
        }
    }

}
