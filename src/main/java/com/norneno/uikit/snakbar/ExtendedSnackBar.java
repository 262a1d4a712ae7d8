/*
 * Wraps a support-library Snackbar and raises its message's line limit to MAX_LINES, so longer
 * text wraps instead of being cut. Both constructors end in the View constructor. It builds the
 * Snackbar and then looks at the first child of the Snackbar's view, which holds the message
 * TextView when it is a SnackbarContentLayout.
 */
package com.norneno.uikit.snakbar;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A support Snackbar whose message may take several lines, so longer notices are not cut off.
 */
public class ExtendedSnackBar {

    private static final int MAX_LINES = 5;

    private final Snackbar snackBar;

    /**
     * Shown over the activity's content view.
     */
    public ExtendedSnackBar(Activity activity, @StringRes int textResId, int duration) {
        this(activity.findViewById(android.R.id.content), activity.getString(textResId), duration);
    }

    public ExtendedSnackBar(View view, String text, int duration) {
        snackBar = Snackbar.make(view, text, duration);
        View snackBarView = snackBar.getView();
        // If either type check fails, the Snackbar is still built but keeps its default line
        // limit.
        if (snackBarView instanceof ViewGroup) {
            View content = ((ViewGroup) snackBarView).getChildAt(0);
            if (content instanceof SnackbarContentLayout) {
                ((SnackbarContentLayout) content).getMessageView().setMaxLines(MAX_LINES);
            }
        }
    }

    public Snackbar getSnackBar() {
        return snackBar;
    }

    public void setAction(@StringRes int textResId, Function0<Unit> action) {
        // The Kotlin function is wrapped in a click listener, and its Unit result is dropped.
        snackBar.setAction(textResId, v -> action.invoke());
    }

    public void dismiss() {
        snackBar.dismiss();
    }
}
