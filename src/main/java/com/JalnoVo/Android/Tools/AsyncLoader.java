package com.JalnoVo.Android.Tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Creates a dialog (or other result) later on the main looper, shows it, and hands it to
 * onLoaded once it is closed.
 */
public abstract class AsyncLoader<T> {
    private final DialogManager host;

    public AsyncLoader(DialogManager host) {
        this.host = host;
    }

    /** Runs on the UI thread after execute(); null shows nothing. */
    public abstract T create();

    /** The result, after its dialog has closed. */
    public abstract void onLoaded(T result);

    protected AlertDialog.Builder builder() {
        return new AlertDialog.Builder(host.getContext());
    }

    /** @return true when started */
    public boolean execute() {
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    private void load() {
        if (host.activity.isFinishing()) return;
        final T result = create();
        if (result == null) return;
        if (!(result instanceof Dialog)) {
            onLoaded(result);
            return;
        }
        Dialog d = (Dialog) result;
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onLoaded(result);
            }
        });
        d.show();
    }
}
