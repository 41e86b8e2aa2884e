/*
 * Draws a round progress button: a filled circle, a pie-shaped arc for the progress fraction
 * starting at the top, then a pinned or unpinned icon chosen by the checked state, with a shadow
 * drawn over it. Progress and maximum come from XML attributes or the setters, each setter
 * redrawing the view, and survive recreation through SavedState. The view measures itself to the
 * shadow drawable's intrinsic width, which also sets the icon bounds.
 */
package com.lorvadex.attendance.bus.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.lorvadex.attendance.bus.R;

public class PinProgressButton extends CompoundButton
{
    private Drawable mPinnedDrawable;
    private Drawable mUnpinnedDrawable;
    private Drawable mShadowDrawable;

    private Paint mCirclePaint;
    private Paint mProgressPaint;

    /**
     * Side length of the icon square, taken from the shadow drawable's intrinsic width; mInnerSize
     * is the diameter of the progress circle.
     */
    private int mDrawableSize;
    private int mInnerSize;

    /**
     * Reused on every onDraw so drawing allocates no objects.
     */
    private Rect mTempRect = new Rect();
    private RectF mTempRectF = new RectF();

    private int mMax;
    private int mProgress;

    public PinProgressButton(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public PinProgressButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PinProgressButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {

        mMax = 100;
        mProgress = 0;

        Resources res = getResources();
        int circleColor = res.getColor(R.color.lorvadex_pin_progress_default, null);
        int progressColor = res.getColor(R.color.lorvadex_pin_progress_filler, null);

        if (attrs != null) {
            // Values are read by index into the styleable array and fall back to the defaults set
            // above; the typed array is recycled after use.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinProgressButton, defStyle, 0);

            mMax = a.getInteger(1, mMax);
            mProgress = a.getInteger(3, mProgress);
            circleColor = a.getColor(0, circleColor);
            progressColor = a.getColor(4, progressColor);

            a.recycle();
        }

        mPinnedDrawable = ActivityCompat.getDrawable(context, R.drawable.pin_progress_pinned);
        // Setting this view as callback lets the drawable send invalidation requests to the
        // button.
        mPinnedDrawable.setCallback(this);

        mUnpinnedDrawable = ActivityCompat.getDrawable(context, R.drawable.pin_progress_unpinned);
        mUnpinnedDrawable.setCallback(this);

        mShadowDrawable = ActivityCompat.getDrawable(context, R.drawable.pin_progress_shadow);
        mShadowDrawable.setCallback(this);

        mDrawableSize = mShadowDrawable.getIntrinsicWidth();
        mInnerSize = res.getDimensionPixelSize(R.dimen.pin_progress_size_inner);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setAntiAlias(true);
    }

    public int getMax()
    {
        return mMax;
    }

    public void setMax(int max)
    {
        // A max of 0 suppresses the progress arc in onDraw, which avoids dividing by zero.
        mMax = max;
        invalidate();
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // resolveSize returns the drawable size unless the spec is EXACTLY or an AT_MOST limit
        // smaller than it.
        int width = resolveSize(mDrawableSize, widthMeasureSpec);
        int height = resolveSize(mDrawableSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        if (mPinnedDrawable.isStateful()) {
            mPinnedDrawable.setState(getDrawableState());
        }
        if (mUnpinnedDrawable.isStateful()) {
            mUnpinnedDrawable.setState(getDrawableState());
        }
        if (mShadowDrawable.isStateful()) {
            mShadowDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        mTempRect.set(0, 0, mDrawableSize, mDrawableSize);
        // Centers the icon square; integer division rounds the offset down, e.g. width 50 and size
        // 45 gives an offset of 2.
        mTempRect.offset((getWidth() - mDrawableSize) / 2, (getHeight() - mDrawableSize) / 2);

        // The circle bounds extend half a pixel beyond mInnerSize on each side, then are centered
        // like the icon.
        mTempRectF.set(-0.5f, -0.5f, mInnerSize + 0.5f, mInnerSize + 0.5f);
        mTempRectF.offset((getWidth() - mInnerSize) / 2, (getHeight() - mInnerSize) / 2);

        canvas.drawArc(mTempRectF, 0, 360, true, mCirclePaint);
        if (mMax != 0) {
            // The sweep starts at -90 degrees, twelve o'clock, in integer arithmetic: progress 25
            // of max 100 gives 360*25/100 = 90 degrees, a clockwise quarter.
            canvas.drawArc(mTempRectF, -90, 360 * mProgress / mMax, true, mProgressPaint);
        }

        Drawable drawable;
        // The icon is drawn after both arcs so it sits on top, and the shadow goes over everything
        // last.
        if (isChecked()) {
            drawable = mPinnedDrawable;
        } else {
            drawable = mUnpinnedDrawable;
        }
        drawable.setBounds(mTempRect);
        drawable.draw(canvas);

        mShadowDrawable.setBounds(mTempRect);
        mShadowDrawable.draw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        // When saving is disabled only the superclass state is returned, so max and progress are
        // not restored.
        if (isSaveEnabled()) {
            SavedState ss = new SavedState(superState);
            ss.mMax = mMax;
            ss.mProgress = mProgress;
            return ss;
        } else {
            return superState;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State not created by this class is passed to the superclass unchanged and leaves max and
        // progress as they are.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            mMax = ss.mMax;
            mProgress = ss.mProgress;
        }
    }

    public static class SavedState extends View.BaseSavedState
    {
        private int mMax;
        private int mProgress;

        public SavedState(Parcelable superState)
        {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            // Progress is written before max and the parcel constructor reads them in that same
            // order; the two must stay matched.
            out.writeInt(mProgress);
            out.writeInt(mMax);
        }

        private SavedState(Parcel in)
        {
            super(in);
            mProgress = in.readInt();
            mMax = in.readInt();
        }

        /**
         * Parcelable requires this creator so the framework can rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
