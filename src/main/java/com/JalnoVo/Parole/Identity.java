package com.JalnoVo.Parole;

/** A mail address known to an account; equal addresses are the same identity. */
public class Identity {
    final String mail;
    final boolean own, placeholder;

    public Identity(String mail, boolean own, boolean placeholder) {
        this.mail = mail;
        this.own = own;
        this.placeholder = placeholder;
    }

    public String getMail() { return mail; }
    public boolean isOwn() { return own; }
    public boolean isPlaceholder() { return placeholder; }

    @Override
    public boolean equals(Object o) { return o instanceof Identity && ((Identity) o).mail.equals(mail); }

    @Override
    public int hashCode() { return mail.hashCode(); }
}
