package com.JalnoVo.Parole.Android.Classic;

import com.JalnoVo.Parole.Account;

/** A role of the document, shown as a row of the roles list. */
public class ClassicItem
{
	public final Account account;
	public final int roleId;
	public final int titleRes;

	public ClassicItem( Account _account, int _roleId, int _titleRes )
		{
		account = _account;
		roleId = _roleId;
		titleRes = _titleRes;
		}
	}
