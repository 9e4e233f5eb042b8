package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Parole.Account;
import com.JalnoVo.Parole.Android.Setup.ActivitySetup1;

import core.tools.data.messages.ParamMessage;

/**
 * Makes a new document for an account token (typed, or handed in a UseDto): it gets a remote
 * replik with the token as its id.
 */
public class ActivityUseKontoToken extends ActivitySetup1 {

    public static class UseDto extends ParamMessage {
        public final StringParam token = new StringParam("token", null);
    }

    @Override
    protected String preset() {
        UseDto dto = new UseDto();
        dto.read(getIntent());
        return dto.token.get();
    }

    @Override
    protected void fill(Account a, String token) {
        super.fill(a, token);
        a.addReplik(token, token, 0);
    }
}
