/*
 * Shows nodes as one flat list in pre-order, each indented by its depth, taken from a LinkInfo's
 * node or from every root of the open document. A LinkTask handed in as "data" gets the tapped
 * node and onFinished(true), and closing without a choice gives it onFinished(false). Subclasses
 * change the icons and the action on a tap through showIcons() and choose().
 */
package com.JalnoVo.Parole.Android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.JalnoVo.Parole.Knoten;

import java.util.ArrayList;
import java.util.List;

/**
 * The document's nodes (or a link's node and its subtree) as an indented list. Choosing one ends
 * a LinkTask with it as the new link; without a task it becomes the document's current node.
 */
public class ActivityClassic extends ParoleActivity {
    private LinkTask task;
    /**
     * Set before finish(), so that onClosing does not report a task that was already finished with
     * a node as cancelled.
     */
    private boolean chosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object data = getData("data");
        if (data instanceof LinkTask) {
            task = (LinkTask) data;
            if (task.getTitle() != null)
                setTitle(task.getTitle());
        } else if (data instanceof LinkInfo)
            setTitle(((LinkInfo) data).titleRes);
        final List<Knoten> nodes = new ArrayList<>();
        // A LinkInfo with a node limits the list to that subtree; with neither that node nor an
        // account the list stays empty.
        if (data instanceof LinkInfo && ((LinkInfo) data).knoten != null)
            collect(((LinkInfo) data).knoten, nodes);
        else if (account != null)
            for (int r = 0; account.getRoot(r) != null; r++)
                collect(account.getRoot(r), nodes);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<Knoten>(this, android.R.layout.simple_list_item_1, nodes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                Knoten k = nodes.get(position);
                StringBuilder b = new StringBuilder();
                // Four spaces for each ancestor: a grandchild of a root gets eight.
                for (Knoten p = k.getParent(); p != null; p = p.getParent())
                    b.append("    ");
                v.setText(b.append(k.getTitle()));
                // An icon is drawn only when the subclass asks for it and the node's icon id is
                // positive; 0 removes any drawable.
                v.setCompoundDrawablesWithIntrinsicBounds(showIcons() && k.getIcon() > 0
                        ? KnotenIconBinder.forIcon(k.getIcon()).imageRes : 0, 0, 0, 0);
                return v;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen = true;
                choose(nodes.get(position));
                finish();
            }
        });
        setContentView(list);
    }

    /**
     * The node comes before its children, so each subtree sits directly below its parent in the
     * list.
     */
    private static void collect(Knoten k, List<Knoten> out) {
        out.add(k);
        for (Knoten c : k.getChildren())
            collect(c, out);
    }

    protected boolean showIcons() { return false; }

    /**
     * Without a task the tap sets the document's current node, which also marks the document
     * changed.
     */
    protected void choose(Knoten k) {
        if (task == null) {
            account.setCurrent(k);
            return;
        }
        task.link = k;
        task.onFinished(true);
    }

    @Override
    protected void onClosing() {
        super.onClosing();
        if (task != null && !chosen)
            task.onFinished(false);
        // Drops the inherited pending reference when it points at this screen's task.
        if (pending == task)
            pending = null;
    }
}
