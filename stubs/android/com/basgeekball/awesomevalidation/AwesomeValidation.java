/*
 * Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation of the AwesomeValidation form
 * library, which no registry serves here; the README names it among the stand-ins.
 * It keeps regex rules per text field and checks them all on validate(), with only the members
 * this app calls.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private final ValidationStyle style;
    private final ArrayList<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
        // Kept but never read: every style shows its message through setError, whereas the
        // library's COLORATION and UNDERLABEL styles show errors differently.
        this.style = style;
    }

    /**
     * Adds a rule: the text of the field with viewId in activity must match regex as a whole.
     * Rules are kept in the order added; adding the same rule again only checks it twice.
     */
    public void addValidation(Activity activity, int viewId, String regex, int errMsgResId) {
        rules.add(new Rule(activity, viewId, Pattern.compile(regex), errMsgResId));
    }

    /**
     * Checks every rule against its field's current text. A failing field gets the rule's
     * message as its error; a passing one has its error cleared. Returns true only when every
     * rule passes. The field is looked up when validating, so a rule added before its view
     * exists still works; a rule whose view is not found (or is not a text field) is skipped.
     */
    public boolean validate() {
        boolean valid = true;
        ArrayList<TextView> failed = new ArrayList<>();
        for (Rule rule : rules) {
            View view = rule.activity.findViewById(rule.viewId);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView field = (TextView) view;
            CharSequence text = field.getText();
            if (rule.pattern.matcher(text == null ? "" : text).matches()) {
                // A field that failed an earlier rule in this pass keeps that rule's error.
                if (!failed.contains(field)) {
                    field.setError(null);
                }
            } else {
                field.setError(rule.activity.getString(rule.errMsgResId));
                failed.add(field);
                valid = false;
            }
        }
        return valid;
    }

    private static class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errMsgResId;

        Rule(Activity activity, int viewId, Pattern pattern, int errMsgResId) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errMsgResId = errMsgResId;
        }
    }
}
