package com.JalnoVo.Parole.Android.Classic;

import com.JalnoVo.Parole.Account;

/** A role of the document, shown as a row of the roles list. */
public class ClassicItem {
    public final Account account;
    public final int roleId;
    public final int titleRes;

    public ClassicItem(Account account, int roleId, int titleRes) {
        this.account = account;
        this.roleId = roleId;
        this.titleRes = titleRes;
    }
}
