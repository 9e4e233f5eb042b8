package com.JalnoVo.Parole.Android.Attach;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.TreeData.R;

import java.io.File;

/**
 * The attachments of a node: the files picked in the file chooser (request 1211) are attached to
 * the node handed in, then the screen closes and its pause saves the document. A cancelled
 * chooser attaches nothing.
 */
public class ActivityAttach extends ParoleActivity {
    private Knoten knoten;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        knoten = readKnoten(savedInstanceState);
        TextView t = new TextView(this);
        t.setText(R.string.task_attachFile);
        setContentView(t);
        // Recreated while the chooser is open, its result still comes back here.
        if (savedInstanceState == null)
            startRequest(1211, new ActivityFileSelect.SelectRequest());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1211) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        ActivityFileSelect.SelectionResult res = new ActivityFileSelect.SelectionResult();
        if (resultCode == RESULT_OK)
            res.read(data);
        if (res.valid && res.selectedPaths.get() != null)
            attachFiles(res.selectedPaths.get());
        else
            finish();
    }

    /** Attaches the files one by one on a worker thread, then closes. */
    private void attachFiles(final String[] paths) {
        new AttachmentBackgroundTask(menuHandler, R.string.task_attachFile) {
            @Override
            protected Knoten getNode() {
                return knoten;
            }

            @Override
            protected void doWork() throws Exception {
                for (String p : paths)
                    attach(new File(p), false, true);
            }

            @Override
            protected void onFinished() {
                finish();
            }
        }.start();
    }
}
