/*
 * Loads a member photo by id and file extension through MediaUtility.safeGetMemberPhotoOrDefault,
 * and when the task completes fades the resulting drawable into an ImageView if one was given. The
 * constructor registers a completion listener that reads the task result together with the weakly
 * held view, while run produces the drawable. Built with the two-argument constructor, no view is
 * set, so the listener does nothing and the drawable only reaches any other listeners.
 */
package com.lorvadex.attendance.bus.tasks;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvadex.attendance.bus.common.media.MediaUtility;
import com.lorvadex.attendance.bus.common.ui.UiUtility;
import com.lorvadex.utilities.tasks.BasicTaskListener;
import com.lorvadex.utilities.tasks.Task;
import com.lorvadex.utilities.tasks.TaskCompletedEventArgs;

import java.lang.ref.WeakReference;

public class MemberPhotoLoaderTask extends Task<Void, Void, Void, Drawable> {

    /**
     * PROPERTIES
     */
    protected String _fileExtension;
    protected String _photoId;
    /**
     * Held weakly so a pending load does not keep the view from being collected; it stays null
     * when the two-argument constructor is used, and the completion listener checks both that and
     * a cleared reference before touching the view.
     */
    protected WeakReference<ImageView> _destinationImageView;


    /**
     * CONSTRUCTORS
     */
    public MemberPhotoLoaderTask(String photoId, String fileExtension) {
        _photoId = photoId;
        _fileExtension = fileExtension;

        addListener(new BasicTaskListener<Void, Void, Drawable>() {
            @Override
            public void onTaskCompleted(Task<?, Void, Void, Drawable> sender, TaskCompletedEventArgs<Drawable> e) {

                Drawable drawable = e.getResult();

                if (drawable != null && _destinationImageView != null) {
                    ImageView destinationImageView = _destinationImageView.get();

                    if (destinationImageView != null) {
                        // Initially hide the image
                        destinationImageView.setAlpha(0f);

                        // Set the image
                        destinationImageView.setImageDrawable(drawable);

                        // Show the image with a nice effect
                        UiUtility.fade(true, destinationImageView);
                    }
                }
            }
        });
    }

    public MemberPhotoLoaderTask(String photoId, String fileExtension, ImageView destinationImageView) {
        this(photoId, fileExtension);
        _destinationImageView = new WeakReference<>(destinationImageView);
    }


    /**
     * METHODS
     */
    @Override
    protected Drawable run(Void... params) throws Exception {
        return MediaUtility.safeGetMemberPhotoOrDefault(_photoId, _fileExtension);
    }
}
