package common.android.view;

import android.widget.ProgressBar;
import android.widget.TextView;

import common.work.progress.ProgressCounter;

/** Shows a ProgressCounter's state in a row's progress bar and info text. */
public class ThumbnailLoader {
    private final ProgressCounter.State state;
    private final ProgressBar bar;
    private final TextView info;

    public ThumbnailLoader(ProgressCounter.State state, ProgressBar bar, TextView info) {
        this.state = state;
        this.bar = bar;
        this.info = info;
    }

    public void update() {
        long total = state.total, done = Math.min(state.done, total);
        bar.setIndeterminate(total <= 0);
        bar.setMax(1000);
        bar.setProgress(total > 0 ? (int) (done * 1000 / total) : 0);
        String label = state.label;
        info.setText(((label != null) ? label + " " : "") + done + "/" + total);
    }
}
