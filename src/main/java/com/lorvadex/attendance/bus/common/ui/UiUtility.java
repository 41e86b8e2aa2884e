package com.lorvadex.attendance.bus.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lorvadex.attendance.bus.App;

/**
 * Utility methods for common UI tasks like animations, animating/cross-fading transitions, manipulating
 * AppCompatActivity ActionBar properties, etc.
 */

public class UiUtility {

    /**
     * Reads the platform's configured animation duration in milliseconds.
     */
    public static long getShortAnimationTime() {

        return App.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static long getLongAnimationTime() {

        return App.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);
    }

    public static long getMediumAnimationTime() {

        return App.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    /**
     * Uses the framework ActionBar; an AppCompatActivity should use the overload below, because
     * its support bar is separate.
     */
    public static boolean setDisplayHomeAsUpEnabled(Activity activity, boolean showHomeAsUp) {

        if (activity == null) { return false; }

        ActionBar supportActionBar = activity.getActionBar();

        if (supportActionBar == null) { return false; }

        supportActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);

        return true;
    }

    public static boolean setDisplayHomeAsUpEnabled(AppCompatActivity activity, boolean showHomeAsUp) {

        if (activity == null) { return false; }

        android.support.v7.app.ActionBar supportActionBar = activity.getSupportActionBar();

        if (supportActionBar == null) { return false; }

        supportActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);

        return true;
    }

    public static boolean setDisplayShowTitleEnabled(AppCompatActivity activity, boolean showTitle) {

        if (activity == null) { return false; }

        android.support.v7.app.ActionBar supportActionBar = activity.getSupportActionBar();

        if (supportActionBar == null) { return false; }

        supportActionBar.setDisplayShowTitleEnabled(showTitle);

        return true;
    }

    /**
     * Cross-fades two views, 'view1' and 'view2', so that one fades out while the other
     * fades in, especially helpful for transitioning between two Views most often when
     * showing/hiding two others (one being shown, while another is simultaneously hidden)
     */

    public static void crossFade(boolean shouldShow, final View view1, final View view2) {

        // Defaults the hidden state to GONE, so the faded-out view no longer takes up layout
        // space.
        crossFade(shouldShow, view1, view2, View.GONE);
    }

    /**
     * Cross-fades two views, 'view1' and 'view2', so that one fades out while the other
     * fades in, especially helpful for transitioning between two Views most often when
     * showing/hiding two others (one being shown, while another is simultaneously hidden)
     */

    public static void crossFade(final boolean shouldShow, final View view1, final View view2, final int gone) {

        long shortAnimationTime = getShortAnimationTime();

        view1.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        view1.setVisibility(shouldShow ? View.VISIBLE : gone); }
                });

        view2.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        view2.setVisibility(shouldShow ? gone : View.VISIBLE); }
                });
    }

    /**
     * view1 slides 120 pixels left as it fades out, and view2 slides back to its origin as it
     * fades in.
     */
    public static void crossSlideFade(boolean shouldShow, final View view1, final View view2) {

        long shortAnimationTime = getShortAnimationTime();

        int distanceOnX = 120;

        view1.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 1 : 0)
                .translationX(shouldShow ? 0 : -distanceOnX)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        view1.setVisibility(shouldShow ? View.VISIBLE : View.GONE); }
                });

        view2.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 0 : 1)
                .translationX(shouldShow ? -distanceOnX : 0)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        view2.setVisibility(shouldShow ? View.GONE : View.VISIBLE); }
                });
    }

    /**
     * Fades a single view in or out, leaving its visibility unchanged
     */

    public static void fade(final boolean shouldShow, final View viewToFade) {

        long shortAnimationTime = getShortAnimationTime();

        // Clears any listener set by an earlier animation so that its visibility change does not
        // fire when this fade ends.
        viewToFade.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 1 : 0)
                .setListener(null);
    }

    /**
     * Shortcut for cross fading a progress view and displayed view, so one fades out while the other
     * fades in, for example showing/hiding a progress indicator while hiding/showing a form, etc.
     *
     * @param shouldShow True shows progress indicator, false shows form
     */
    public static void showProgress(final boolean shouldShow, final View progressIndicatorView,
                                    final View contentDisplayView) {

        long shortAnimationTime = getShortAnimationTime();

        // Visibility is set only in onAnimationEnd, so a new call made mid-animation replaces the
        // listener and the earlier end action is dropped.
        progressIndicatorView.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        progressIndicatorView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    }
                });

        contentDisplayView.animate().setDuration(shortAnimationTime).alpha(shouldShow ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {

                    @Override public void onAnimationEnd(Animator animation) {

                        contentDisplayView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
                    }
                });
    }
}
