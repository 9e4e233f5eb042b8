package common.base.android.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.JalnoVo.Android.Tools.DialogManager;

import common.base.jobs.Job;
import common.base.threads.Worker;

/** Runs doWork on a Worker thread, then onFinished on the UI thread. */
public abstract class BackgroundTask implements Job {
    private final DialogManager host;
    private final int titleRes;
    private Worker worker;

    public BackgroundTask(DialogManager host, int titleRes) {
        this.host = host;
        this.titleRes = titleRes;
    }

    public DialogManager host() {
        return host;
    }

    protected abstract void doWork() throws Exception;

    protected void onFinished() {
    }

    @Override
    public synchronized void start() {
        if (worker != null)
            return;
        worker = new Worker(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork();
                } catch (Exception e) {
                    Log.e("BackgroundTask", host.getContext().getString(titleRes), e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onFinished();
                    }
                });
            }
        });
        worker.start();
    }

    @Override
    public synchronized void cancel() {
        if (worker != null)
            worker.cancel();
    }
}
