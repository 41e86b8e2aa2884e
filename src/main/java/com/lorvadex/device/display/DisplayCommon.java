package com.lorvadex.device.display;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayCommon
{
    // Public Methods
    public static Display getDefaultDisplay(Context context) {
        // return the default display
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Returns the default display size in pixels as reported by Display.getSize, so the values can
     * change with orientation.
     */
    public static Dimension getDefaultDisplayDimensions(Context context) {
        // get the default display
        Display defaultDisplay = getDefaultDisplay(context);

        // create a point to store the height and width
        final Point point = new Point();
        // getSize fills the passed point, with x as the width and y as the height.
        defaultDisplay.getSize(point);

        // return a dimension representing the height and width
        return new Dimension(point.x, point.y);
    }
}
