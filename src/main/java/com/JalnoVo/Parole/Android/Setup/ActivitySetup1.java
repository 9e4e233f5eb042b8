/*
 * Asks for a name, then creates a new document file in the storage directory and saves it. It
 * registers the document with the session and returns its path to the starter with RESULT_OK.
 * Subclasses change the prefilled text through preset and what the text sets through fill.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.File.ActivityFileSupport;
import com.JalnoVo.Parole.files.local.ParoleFiles;
import com.JalnoVo.Parole.storage.files.FileRequests;
import com.JalnoVo.TreeData.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/** Creates a new document: the name typed becomes its root's name and its file name. */
public class ActivitySetup1 extends ActivityFileSupport {
    private EditText field;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        field = new EditText(this);
        field.setText(preset());
        setContentView(textForm(field, v -> create(field.getText().toString().trim()), v -> finish()));
    }

    protected String preset() { return ""; }
    protected void fill(Account a, String text) { a.getRoot().setName(text); }

    private void create(String text) {
        // Each character other than a letter, digit, underscore, dot or hyphen becomes an
        // underscore, so "My doc!" gives the base "My_doc_".
        String base = text.replaceAll("[^\\w.-]", "_");
        File f = new File(storage.getDirectory(), base + ParoleFiles.EXTENSION);
        // Numbers from 2 upward until a name is free: if the base "x" is taken, "x_2" and then
        // "x_3" are tried.
        for (int i = 2; f.exists(); i++)
            f = new File(storage.getDirectory(), base + "_" + i + ParoleFiles.EXTENSION);
        Account a = new Account(f);
        a.addReplik(UUID.randomUUID().toString(), getString(R.string.arl_thisDevice), 1);
        fill(a, text);
        try {
            a.save();
        } catch (IOException e) {
            Log.e("ActivitySetup1", "create", e);
            // When the save fails, the screen stays open and nothing is remembered or returned.
            return;
        }
        session.remember(a);
        FileRequests.ReturnData rd = new FileRequests.ReturnData();
        rd.path.set(f.getPath());
        rd.type.set(getClass().getSimpleName());
        Intent i = new Intent();
        rd.writeIntent(i);
        setResult(RESULT_OK, i);
        finish();
    }
}
