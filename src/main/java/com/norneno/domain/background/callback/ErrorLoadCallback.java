package com.norneno.domain.background.callback;

import android.app.Activity;
import android.widget.Toast;

import com.norneno.R;
import com.norneno.domain.exception.ServerErrorException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;

/**
 * A BaseLoadCallback that also tells the user of a failure the caller leaves alone: callers handle
 * SpiceException themselves, so every other error (and any error when no onError is set) is shown
 * as a toast on the activity.
 */
public class ErrorLoadCallback<T> extends BaseLoadCallback<T> {

    private final Activity activity;

    public ErrorLoadCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        boolean isHandledByCaller = getOnError() != null && toLoadError(error) instanceof SpiceException;
        super.onError(error);
        if (!isHandledByCaller) showError(error);
    }

    private void showError(Throwable error) {
        if (activity == null || activity.isFinishing()) return;
        String message = null;
        if (error instanceof ServerErrorException) message = error.getMessage();
        if (message == null || message.isEmpty()) {
            int messageResId = error instanceof IOException || error instanceof SpiceException
                    ? R.string.error_connection : R.string.error_unknown;
            message = activity.getString(messageResId);
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
