/*
 * Declares fixed int identifiers, one per named entry, for other code to read; the class is final,
 * has no methods, and runs only a static initializer that sets one field.
 */
package com.JalnoVo.Parole.wh.resources;

public final class PlayServicesStrings {
    /**
     * These values are compile-time constants, so the compiler copies them into each class that
     * reads them, and a changed value reaches those callers only after they are recompiled too.
     */
    public static final int common_google_play_services_enable_button = 2131886845;
    public static final int common_google_play_services_enable_text = 2131886846;
    public static final int common_google_play_services_enable_title = 2131886847;
    public static final int common_google_play_services_install_button = 2131886848;
    public static final int common_google_play_services_install_text = 2131886849;
    public static final int common_google_play_services_install_title = 2131886850;
    public static final int common_google_play_services_notification_channel_name = 2131886851;
    public static final int common_google_play_services_notification_ticker = 2131886852;
    public static final int common_google_play_services_unknown_issue = 2131886853;
    public static final int common_google_play_services_unsupported_text = 2131886854;
    public static final int common_google_play_services_update_button = 2131886855;
    public static final int common_google_play_services_update_text = 2131886856;
    public static final int common_google_play_services_update_title = 2131886857;
    public static final int common_google_play_services_updating_text = 2131886858;
    public static final int common_google_play_services_wear_update_text = 2131886859;
    public static final int common_open_on_phone = 2131886860;
    public static final int common_signin_button_text = 2131886861;
    public static final int common_signin_button_text_long = 2131886862;
    // Assigned in the static initializer, so it is not a compile-time constant
    public static final int ps_capability_store;
    /**
     * The values from the first entry to the sign-in entries rise by exactly one each, but this
     * value and the one set below lie outside that run.
     */
    public static final int status_bar_notification_info_overflow = 2131887728;

    static {
        // Callers fetch this value from this class at run time, so a changed value here takes
        // effect without recompiling them.
        ps_capability_store = 2131887655;
    }
}
