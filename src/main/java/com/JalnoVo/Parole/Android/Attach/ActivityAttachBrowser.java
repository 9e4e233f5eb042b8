/*
 * Walks every node under the open document's roots, depth first, and collects the file of each
 * item whose guessed MIME type matches the request's regular expression. The file names are
 * listed, and tapping one returns its path and parent folder as a SelectionResult with RESULT_OK.
 * With no match, the screen shows the request's empty message, or a blank view when that is 0.
 */
package com.JalnoVo.Parole.Android.Attach;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Android.File.ActivityFileSelect;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Knoten;

import core.tools.data.messages.ParamMessage;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Lists the attachments of the open document whose MIME type matches the request; the one chosen
 * comes back as an ActivityFileSelect.SelectionResult.
 */
public class ActivityAttachBrowser extends ParoleActivity {

    /**
     * This activity reads only mimePattern and emptyMessage.
     */
    public static class BrowseRequest extends ParamMessage {
        public final BoolParam allowFolders = new BoolParam("allowFolders", false);
        public final BoolParam filesOnly = new BoolParam("filesOnly", true);
        public final IntParam mediaType = new IntParam("mediaType", 0);
        public final IntParam emptyMessage = new IntParam("emptyMessage", 0);
        /**
         * The default ".*" accepts every type.
         */
        public final StringParam mimePattern = new StringParam("mimePattern", ".*");
    }

    /**
     * Same order as the names list, so a tapped position indexes both.
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowseRequest rq = new BrowseRequest();
        rq.read(getIntent());
        if (account != null)
            for (int r = 0; account.getRoot(r) != null; r++)
                collect(account.getRoot(r), rq.mimePattern.get());
        if (files.isEmpty()) {
            TextView t = new TextView(this);
            // 0 means no message, and the text view stays blank.
            if (rq.emptyMessage.get() != 0)
                t.setText(rq.emptyMessage.get());
            setContentView(t);
            return;
        }
        ArrayList<String> names = new ArrayList<>();
        for (File f : files)
            names.add(f.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityFileSelect.SelectionResult rs = new ActivityFileSelect.SelectionResult();
                // Exactly one path is returned, with its folder as lastPath.
                rs.selectedPaths.set(new String[] {files.get(position).getPath()});
                rs.lastPath.set(files.get(position).getParent());
                Intent i = new Intent();
                rs.writeIntent(i);
                setResult(RESULT_OK, i);
                finish();
            }
        });
        setContentView(list);
    }

    private void collect(Knoten k, String mime) {
        for (Knoten.NodeItem item : k.getItems())
            try {
                File f = item.getDocument().file;
                // The name recorded in the attachment info is preferred over the file's own name
                // when guessing the type.
                String name = item.getAttachmentInfo() != null ? item.getAttachmentInfo().getName() : f.getName();
                String type = URLConnection.guessContentTypeFromName(name);
                // Unknown types count as application/octet-stream. String.matches needs the whole
                // type to match, so "image/.*" accepts "image/png" but "image" alone accepts
                // nothing.
                if ((type == null ? "application/octet-stream" : type).matches(mime))
                    files.add(f);
            } catch (IOException e) {
                // data gone
            }
        for (Knoten c : k.getChildren())
            collect(c, mime);
    }
}
