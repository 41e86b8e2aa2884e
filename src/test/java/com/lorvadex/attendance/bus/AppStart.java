package com.lorvadex.attendance.bus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the app from its launcher activity under Robolectric, its host here, prints the
 * activity that shows and its text, and writes a picture of its window to target/start.png.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        AppHost host = AppHost.start();
        Activity activity = host.activity();
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println(host.text());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already be laid out
        // when AppHost.start returns; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so target/ must already exist
        // there or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/start.png"))
        {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/start.png");
        host.close();
    }
}
