/*
 * Draws each home-screen widget from the stored widget-to-document map: the document's name, and a
 * tap that opens the file screen with the select action and the document's path. A widget with no
 * stored document gets the bare layout and no tap action.
 */
package com.JalnoVo.Parole.Android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.JalnoVo.Parole.Android.File.ActivityChangeFile;
import com.JalnoVo.Parole.Android.File.FileItem;
import com.JalnoVo.TreeData.R;

/** The home-screen widget: the name of its document; a tap opens that document. */
public class WidgetUpdater extends AppWidgetProvider {

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        for (int id : ids)
            update(ctx, mgr, id);
    }

    public static void update(Context ctx, AppWidgetManager mgr, int id) {
        FileItem f = WidgetFiles.get(ctx).get(id);
        RemoteViews v = new RemoteViews(ctx.getPackageName(), R.layout.widget_file);
        if (f != null) {
            v.setTextViewText(R.id.widget_name, f.getName());
            Intent i = new Intent(ctx, ActivityChangeFile.class).setAction("com.JalnoVo.Parole.Action.SelectFile")
                    .putExtra("ExtraFilePath", f.getPath());
            // Using the widget id as the request code keeps one pending intent per widget, so
            // FLAG_UPDATE_CURRENT cannot replace another widget's path extra.
            v.setOnClickPendingIntent(R.id.widget_name, PendingIntent.getActivity(ctx, id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        mgr.updateAppWidget(id, v);
    }
}
