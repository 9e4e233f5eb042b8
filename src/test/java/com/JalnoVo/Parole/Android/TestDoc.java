package com.JalnoVo.Parole.Android;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Knoten;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes a document file with one node (id 3) under the first root and opens it as the app does. */
public final class TestDoc {
    /** felder and items are the JSON array bodies of the node's fields and attachments. */
    public static Knoten open(String felder, String items, boolean readOnly) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doc.treedata");
        String json = "{\"id\":\"doc-1\",\"next\":4,\"roots\":[{\"id\":1,\"children\":[{\"id\":3,\"name\":\"Rec\","
                + "\"felder\":[" + felder + "],\"items\":[" + items + "]}]},{\"id\":2}]}";
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        AppSession.current.open(f.getPath(), null, 0, readOnly, false);
        return ParoleActivity.account.getNode(3);
    }

    /** Node 3 with its fields, as the app reads the document file now. */
    public static Knoten reload() throws Exception {
        Knoten k = Account.load(ParoleActivity.account.getFile()).getNode(3);
        k.ensureLoaded();
        return k;
    }
}
