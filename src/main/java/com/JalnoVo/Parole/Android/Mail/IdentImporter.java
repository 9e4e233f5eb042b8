/*
 * Splits a scanned code's text into addresses, looks each one up in the account as an identity,
 * and appends it to the caller's list unless it is already there, then calls onDone.
 */
package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Android.Tools.DialogManager;
import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Identity;

import java.util.ArrayList;

/** Adds the identities (mail addresses, comma separated) of a scanned code to the account. */
public abstract class IdentImporter {
    private final String data;
    private final Account account;
    private final ArrayList items;
    private boolean success;

    public IdentImporter(DialogManager host, String data, Account account, ArrayList items) {
        this.data = data;
        this.account = account;
        this.items = items;
    }

    protected abstract void onDone();

    public boolean isSuccess() { return success; }

    /** No address was in the code. */
    public boolean nothingFound() { return items.isEmpty(); }

    @SuppressWarnings("unchecked")
    public boolean run() {
        // Neither onDone runs nor success is set without both an account and data.
        if (account == null || data == null)
            return false;
        for (String a : data.split("[,;\\s]+"))
            if (a.contains("@")) {
                Identity id = account.getIdentity(a);
                if (!items.contains(id))
                    items.add(id);
            }
        success = true;
        onDone();
        return true;
    }
}
