/*
 * Shows the app's help pages: a list of titles above a WebView, where tapping a title loads the
 * matching help file into the WebView through ActivityTourBase.loadPage. The help_titles and
 * help_files arrays are paired by position, so entry i of one must describe entry i of the other.
 */
package com.JalnoVo.Parole.Android.Hilfe;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Android.Setup.ActivityTourBase;
import com.JalnoVo.TreeData.R;

/** The help pages: the pages the app ships, listed by title; the one tapped is shown below the list. */
public class ActivityHelp extends ParoleActivity {
    @Override
    protected boolean isAccountRequired() { return false; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        final WebView page = (WebView) findViewById(R.id.html);
        // Indexed by list position in the click handler, so this array needs at least as many
        // entries as help_titles.
        final String[] files = getResources().getStringArray(R.array.help_files);
        ListView list = (ListView) findViewById(R.id.help_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.help_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityTourBase.loadPage(page, getAppPaths(), files[position]);
            }
        });
        // The first file is shown before any tap, which needs help_files to have at least one
        // entry.
        ActivityTourBase.loadPage(page, getAppPaths(), files[0]);
    }
}
