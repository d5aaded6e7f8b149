package com.ixralix.llc.pgei;

/**
 * The school site's registration page ("signup/mobile"), shown in MainActivity's web view; the
 * form is the site's own, there is no native form. Opened from the login screen's "new user".
 */
public class SignUp extends MainActivity {

    @Override
    protected String getPagePath() {
        // Returned without a leading slash, like the other page paths this app passes to
        // MainActivity, such as "profile/instructor".
        return "signup/mobile";
    }

    @Override
    protected String getScreenTitle() {
        return "Sign Up";
    }
}
