package com.JalnoVo.Parole.Android.Safe;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.File.FileItem;
import com.JalnoVo.Parole.Android.File.FileList;
import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings of the video list: which of the listed documents the video list reopens when it
 * closes with no document open (Prefs.AppSettings.videoDocumentId).
 */
public class ActivityVideoSettings extends ParoleActivity {
  private FileList files;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    files = FileList.load(this);
    ArrayList<String> names = new ArrayList<>();
    for (FileItem f : files) names.add(f.getName());
    ListView list = new ListView(this);
    list.setId(android.R.id.list);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    list.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            choose(files.get(position));
          }
        });
    setContentView(list);
  }

  /** Stores the id of the document in file, and where it lives, so the video list finds it. */
  private void choose(FileItem file) {
    try {
      Account doc = Account.load(new File(file.getPath()));
      session.remember(doc);
      Prefs.AppSettings.videoDocumentId.set(doc.getId());
      finish();
    } catch (IOException e) {
      Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }
}
