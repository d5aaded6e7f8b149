package com.ixralix.llc.pgei;

/**
 * The school site's help page ("help/mobile"), shown in MainActivity's web view with the stored
 * session cookie. Opened from the login screen's help button and the homes' floating menus.
 */
public class HelpActivity extends MainActivity {

    /**
     * The "url" extra is ignored; this fixed path always replaces it.
     */
    @Override
    protected String getPagePath() {
        return "help/mobile";
    }

    @Override
    protected String getScreenTitle() {
        return "Help";
    }
}
