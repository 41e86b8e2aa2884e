/*
 * Extends the platform text field with per-instance validation and an extra change callback that
 * also passes the view. Each text change marks the field as changed, forwards the change to every
 * registered IEnhancedTextWatcher, then runs the validators over the full current text and swaps
 * the border drawable to show the outcome. Focus changes on an empty field switch between the
 * focused and default borders. Every constructor calls initialize after the superclass
 * constructor, and initialize creates the watcher and validator collections.
 */
package com.lorvadex.device.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;

import com.lorvadex.device.R;
import com.lorvadex.device.views.listeners.IEnhancedTextWatcher;
import com.lorvadex.utilities.validation.IValidator;
import com.lorvadex.utilities.validation.ValidationResult;
import com.lorvadex.utilities.validation.ValidatorList;

import java.util.ArrayList;
import java.util.List;

public class EnhancedEditText extends EditText {
    protected static final double MAX_DOUBLE_CLICK_DURATION = 0.8;

    protected static final long DEFAULT_LAST_CLICKED_TIME = -1;

    protected static final boolean DEFAULT_PROCESS_IME_OPTIONS = false;

    protected static final boolean DEFAULT_SET_FOCUS_ON_VALIDATION_ERROR = false;

    public EnhancedEditText(Context context) {
        super(context);
        initialize(context);
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EnhancedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    protected Context _context;

    /**
     * Watchers are notified in insertion order, and a watcher added twice is notified twice.
     */
    protected List<IEnhancedTextWatcher> _enhancedWatchers;

    protected ValidatorList<String, String> _textValidators;

    /**
     * onTextChanged passes this to validateText, so automatic validation after an edit requests
     * focus on failure only when this is true.
     */
    protected boolean _setFocusOnValidationError;

    protected boolean _textHasChanged;

    /**
     * Stays false until initialize finishes, and validateText reports success without checking
     * while it is false.
     */
    protected boolean _isInitialized;

    /**
     * Clears the field when its menu item is clicked; returning true marks the click as consumed.
     */
    protected MenuItem.OnMenuItemClickListener _clearTextMenuItemListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The platform setText still dispatches to the overridden onTextChanged, so clearing
            // re-runs the watchers and validation.
            EnhancedEditText.super.setText("");

            return true;
        }
    };

    /**
     * Only onTextChangedWithView is invoked on these watchers by this class; their inherited
     * TextWatcher methods fire only if they are also registered through addTextChangedListener.
     */
    public void addTextChangedWithViewListener(IEnhancedTextWatcher textWatcher) {
        _enhancedWatchers.add(textWatcher);
    }

    public void addValidator(IValidator<String, String> validator) {
        _textValidators.add(validator);
    }

    protected void initialize(Context context) {
        _context = context;
        _enhancedWatchers = new ArrayList<IEnhancedTextWatcher>();
        _textValidators = new ValidatorList<String, String>();
        _setFocusOnValidationError = DEFAULT_SET_FOCUS_ON_VALIDATION_ERROR;
        _textHasChanged = false;
        // Holding the flag false while the default border and typeface are applied means
        // validateText ignores any call made during this setup.
        _isInitialized = false;

        // Use the default background.
        super.setBackgroundResource(R.drawable.default_textview_border);

        // Use the default typeface.
        super.setTypeface(Typeface.DEFAULT);

        _isInitialized = true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first so the platform focus state is updated before the border is
        // chosen.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Only change the border on focus changes while the field is empty.
        if (this.getText().length() == 0) {
            if (focused) {
                super.setBackgroundResource(R.drawable.focused_textview_border);
            } else {
                super.setBackgroundResource(R.drawable.default_textview_border);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Records that at least one change has happened, whether it came from the user or from
        // code.
        _textHasChanged = true;

        // Notify the IEnhancedTextWatcher listeners.
        onTextChangedWithView(text, start, lengthBefore, lengthAfter);

        // Validate the text in the view.
        validateText(_setFocusOnValidationError);
    }

    protected void onTextChangedWithView(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        // The list is null until initialize runs, which happens only after the superclass
        // constructor, so a change callback arriving earlier is skipped.
        if (_enhancedWatchers != null) {
            for (IEnhancedTextWatcher textWatcher : _enhancedWatchers) {
                textWatcher.onTextChangedWithView(this, text, start, lengthBefore, lengthAfter);
            }
        }
    }

    public void setIsFocusSetOnValidationError(boolean setFocusOnValidationError) {
        _setFocusOnValidationError = setFocusOnValidationError;
    }

    /**
     * Never requests focus, whatever _setFocusOnValidationError holds.
     */
    public boolean validateText() {
        return validateText(false);
    }

    public boolean validateText(boolean setFocusOnValidationError) {
        if (_isInitialized && (_textValidators != null)) {
            // The whole current text is validated, not just the changed range; the result carries
            // a pass flag and a message.
            ValidationResult<String> validationResult = _textValidators.isValid(this.getText()
                    .toString());
            if (validationResult.getResult()) {
                // Use the valid text box representation.
                super.setBackgroundResource(R.drawable.valid_textview_border);
                return true;
            } else {
                // Use the invalid text box representation and show the validation message as hint.
                super.setBackgroundResource(R.drawable.invalid_textview_border);
                // A hint is shown only while the field is empty, so the message becomes visible
                // once the text is cleared.
                super.setHint(validationResult.getResultData());
                if (setFocusOnValidationError) {
                    super.requestFocus();
                }

                return false;
            }
        } else {
            // No validation available.
            return true;
        }
    }
}
