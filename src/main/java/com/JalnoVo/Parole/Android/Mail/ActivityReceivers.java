/*
 * Lets the user add receivers to a message. It lists the mail addresses of the account's
 * identities that are not own, not placeholders and not already receivers, and OK hands the
 * checked ones to MailControl.addReceivers before finishing with RESULT_OK.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import common.base.data.ItemSet;

import com.JalnoVo.Parole.Android.ParoleActivity;
import com.JalnoVo.Parole.Identity;
import com.JalnoVo.Parole.Knoten;
import com.JalnoVo.Parole.MailMessage;
import com.JalnoVo.TreeData.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The receivers of a message. */
public class ActivityReceivers extends ParoleActivity {
    private MailMessage message;
    /**
     * Paired by position with the adapter's address list, which is what lets a checked row index
     * pick its identity.
     */
    private final ArrayList<Identity> identities = new ArrayList<>();
    private ListView list;

    /**
     * Lists the document's identities that are neither own nor receivers yet; OK adds the checked
     * ones to the message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Knoten node = readKnoten(savedInstanceState);
        if (!(node instanceof MailMessage)) {
            // An activity started without a message closes before any layout is set.
            finish();
            return;
        }
        message = (MailMessage) node;
        List<Identity> receivers = Arrays.asList(message.getReceivers());
        ArrayList<String> addresses = new ArrayList<>();
        for (Identity id : account.getIdentities()) {
            // An identity already in the receivers is matched by Identity.equals through
            // List.contains.
            if (id.isOwn() || id.isPlaceholder() || receivers.contains(id)) continue;
            identities.add(id);
            // Filling both lists in the same loop keeps row i's address equal to
            // identities.get(i).getMail().
            addresses.add(id.getMail());
        }

        setContentView(R.layout.activity_receivers);
        list = (ListView) findViewById(R.id.ar_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, addresses));
        findViewById(R.id.ar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemSet<Identity> chosen = new ItemSet<>();
                // For example, checking rows 0 and 2 of three adds identities.get(0) and
                // identities.get(2).
                for (int i = 0; i < identities.size(); i++) {
                    if (list.isItemChecked(i)) chosen.add(identities.get(i));
                }
                MailControl.addReceivers(chosen, message, false);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
