/*
 * A TextWatcher that also receives the view whose text changed, so one watcher can serve several
 * fields.
 */
package com.lorvadex.device.views.listeners;

import android.text.TextWatcher;
import android.widget.TextView;

public interface IEnhancedTextWatcher extends TextWatcher {
    public void onTextChangedWithView(TextView textView, CharSequence s, int start, int before, int count);
}
