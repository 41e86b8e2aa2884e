/*
 * Static helpers that fetch the InputMethodManager system service and use it to hide or show the
 * soft keyboard for a given window or view.
 */
package com.lorvadex.device.input;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputCommon
{
    // Public Methods
    public static InputMethodManager getInputMethodManager(Context context) {
        // return the input method manager service
        return (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken)
    {
        // Passing 0 supplies no hide flags for the window identified by the token.
        getInputMethodManager(context).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The deprecation suppression covers SHOW_FORCED, which is deprecated on newer API levels.
     */
    @SuppressWarnings({"deprecation", "SameParameterValue"})
    public static void showSoftKeyboard(Context context, View view)
    {
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
