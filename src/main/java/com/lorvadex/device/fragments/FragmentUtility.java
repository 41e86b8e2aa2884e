package com.lorvadex.device.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public final class FragmentUtility {

    private FragmentUtility() {
    }

    /**
     * Runs on the UI thread of the fragment's activity, at once when called there. A fragment no
     * longer attached to an activity has nothing to update, so nothing runs.
     */
    public static void runOnUiThread(Fragment fragment, Runnable runnable) {
        // getActivity gives null once the fragment is detached. This check is the only guard
        // against that.
        FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Runs on the UI thread only while the fragment is added and its state is not saved, that is
     * until its activity stops; a fragment transaction after that would fail.
     */
    public static void runInForeground(final Fragment fragment, final Runnable runnable) {
        runOnUiThread(fragment, new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs, because the fragment may be removed or its
                // state saved between posting and running.
                if (fragment.isAdded() && !fragment.isStateSaved()) {
                    runnable.run();
                }
            }
        });
    }
}
