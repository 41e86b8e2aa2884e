/*
 * A compound view that inflates a caption TextView and an ImageButton from a layout into itself
 * and stacks them vertically, centered on both axes. When an XML attribute set is given, styled
 * attributes set the caption text, size and color, the button image and scale type, and the
 * button's width and height. Each attribute except the two dimensions is applied only when
 * present, so the inflated layout's own values remain otherwise.
 */
package com.lorvadex.device.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvadex.device.R;

public class EnhancedImageButton extends LinearLayout {
    public EnhancedImageButton(Context context) {
        super(context);
        initialize(context, null);
    }

    public EnhancedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    protected Context _context;

    protected TextView _caption;

    protected ImageButton _button;

    protected void initialize(Context context, AttributeSet attrs) {
        _context = context;

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view adds the inflated children directly to this LinearLayout, which
        // is why findViewById on this view finds them below.
        inflater.inflate(R.layout.enhanced_imagebutton_layout, this, true);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // _caption and _button are assigned only inside this block, so the one-argument
        // constructor leaves both null.
        if (attrs != null) {
            // The TypedArray must be recycled after use; the finally block does this even when a
            // lookup throws.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EnhancedImageButton, 0, 0);

            try {
                _caption = (TextView)findViewById(R.id.textView_enhancedImageButton_caption);
                if (a.hasValue(R.styleable.EnhancedImageButton_caption)) {
                    _caption.setText(a.getString(R.styleable.EnhancedImageButton_caption));
                }
                if (a.hasValue(R.styleable.EnhancedImageButton_captionSize)) {
                    // getDimension returns pixels, so the size is applied in pixel units.
                    _caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.EnhancedImageButton_captionSize, _caption.getTextSize()));
                }
                if (a.hasValue(R.styleable.EnhancedImageButton_captionColor)) {
                    _caption.setTextColor(a.getColor(R.styleable.EnhancedImageButton_captionColor, Color.BLACK));
                }

                _button = (ImageButton)findViewById(R.id.imageButton_enhancedImageButton_button);
                if (a.hasValue(R.styleable.EnhancedImageButton_imageSource)) {
                    _button.setImageDrawable(a.getDrawable(R.styleable.EnhancedImageButton_imageSource));
                }
                if (a.hasValue(R.styleable.EnhancedImageButton_imageScaleType)) {
                    // Enum valueOf needs the exact constant name, such as "CENTER_CROP"; any other
                    // string throws IllegalArgumentException.
                    _button.setScaleType(ImageView.ScaleType.valueOf(a.getString(R.styleable.EnhancedImageButton_imageScaleType)));
                }
                // getLayoutDimension accepts either a pixel dimension or
                // match_parent/wrap_content, and an absent attribute falls back to WRAP_CONTENT,
                // replacing the inflated layout's width.
                _button.getLayoutParams().width = a.getLayoutDimension(R.styleable.EnhancedImageButton_imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                _button.getLayoutParams().height = a.getLayoutDimension(R.styleable.EnhancedImageButton_imageHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
            } finally {
                a.recycle();
            }
        }
    }
}
