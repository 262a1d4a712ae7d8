package com.norneno.domain.background.callback;

import com.norneno.presentation.base.view.IProgress;
import com.octo.android.robospice.exception.NetworkException;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shows the progress while a command runs and hands each stage to the lambda set for it.
 */
public class BaseLoadCallback<T> implements ILoadCallback<T> {

    private IProgress progress;

    private Function0<Unit> onPreExecute;

    private Function1<T, Unit> onSuccess;

    private Function1<Throwable, Unit> onError;

    public IProgress getProgress() {
        return progress;
    }

    public void setProgress(IProgress progress) {
        this.progress = progress;
    }

    public Function0<Unit> getOnPreExecute() {
        return onPreExecute;
    }

    public void setOnPreExecute(Function0<Unit> onPreExecute) {
        this.onPreExecute = onPreExecute;
    }

    public Function1<T, Unit> getOnSuccess() {
        return onSuccess;
    }

    public void setOnSuccess(Function1<T, Unit> onSuccess) {
        this.onSuccess = onSuccess;
    }

    public Function1<Throwable, Unit> getOnError() {
        return onError;
    }

    public void setOnError(Function1<Throwable, Unit> onError) {
        this.onError = onError;
    }

    @Override
    public void onPreExecute() {
        if (progress != null) progress.showProgress();
        if (onPreExecute != null) onPreExecute.invoke();
    }

    @Override
    public void onSuccess(T result) {
        if (progress != null) progress.hideProgress();
        if (onSuccess != null) onSuccess.invoke(result);
    }

    /**
     * The lambda gets a transport failure as a SpiceException, see {@link #toLoadError}.
     */
    @Override
    public void onError(Throwable error) {
        if (progress != null) progress.hideProgress();
        if (onError != null) onError.invoke(toLoadError(error));
    }

    /**
     * Robospice hands on the cause of its NetworkException, so a server that could not be reached
     * arrives as a bare IOException. Callers tell such failures (worth a retry) from the server's
     * own error answers by SpiceException, so it is wrapped back into one.
     */
    protected static Throwable toLoadError(Throwable error) {
        return error instanceof IOException ? new NetworkException(error.getMessage(), error) : error;
    }
}
