package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Steps shared by the form tests (class routine, lesson plan, add student, study material, search): opening a
 * screen from a home, picking list and spinner entries by their shown text, dates, files and dialogs.
 */
public abstract class FormTestSupport extends AppTestBase {

    /** Logs in with a one-role account and returns the home screen that the login opens. */
    protected static <T extends Activity> T home(String email, String password) {
        return launch(loginAs(email, password));
    }

    /** Launches the screen that {@code from} opens next. */
    protected static <T extends Activity> T opened(Activity from) {
        return launch(nextStarted(from));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row's values of the keys, joined by "|". */
    protected static String fields(Map<String, String> row, String... keys) {
        // A key that the row lacks shows up as "null" in the joined text.
        return Arrays.stream(keys).map(row::get).collect(Collectors.joining("|"));
    }

    /** The text a list or spinner shows at position i (the row's @id/textView), spaces collapsed. */
    protected static String label(AdapterView<?> list, int i) {
        // Collapsing spaces keeps line breaks or double spaces in a row from breaking the match.
        return text(list.getAdapter().getView(i, null, list), R.id.textView).replaceAll("\\s+", " ").trim();
    }

    private static int indexOf(AdapterView<?> list, String text) {
        // A list with no adapter yet counts as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (label(list, i).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows the entry (lists fill from the server), then selects (spinner) or taps it. */
    protected static void choose(AdapterView<?> list, String text) {
        waitFor("\"" + text + "\" in the list", () -> indexOf(list, text) >= 0);
        // The index is looked up again because the waiting lambda cannot hand it back.
        int i = indexOf(list, text);
        if (list instanceof Spinner) {
            // A spinner reports a pick through its selection listener, and a list through the item
            // click.
            list.setSelection(i);
        } else {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The selection and click handlers may post work, which runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void choose(Activity screen, int spinner, String text) {
        choose((Spinner) screen.findViewById(spinner), text);
    }

    /** Taps the entry of the latest list dialog (e.g. an admin module's choices). */
    protected static void chooseInDialog(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An item missing from the dialog gives index -1.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert dialog with the message, taps its OK and checks that it closed. */
    protected static void okOnDialogSaying(String message) {
        AlertDialog[] shown = new AlertDialog[1];
        // String.valueOf turns a dialog without a message into "null" instead of throwing;
        // isShowing ignores an earlier dialog that has already closed.
        waitFor("a dialog saying " + message, () -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && shown[0].isShowing() && message.equals(String.valueOf(shadowOf(shown[0]).getMessage())));
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown[0].isShowing());
    }

    /** Fails when a save is under way: the form's progress dialog is the latest dialog and still showing. */
    protected static void assertNothingSent() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the latest dialog is inspected, so a progress dialog hidden behind a later dialog
        // passes.
        assertFalse("a save is under way", latest instanceof ProgressDialog && latest.isShowing());
    }

    /** Taps the date field and sets the day in the date picker it opens. */
    protected static void pickDate(Activity screen, int field, LocalDate day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the third month (value 3) is set as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button that opens the system's file chooser and answers it with a new file holding the bytes. */
    protected static void pickFile(Activity screen, int button, String name, byte[] bytes) throws IOException {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is answered as if the user had picked the new file by its file URI.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The bytes of a file the server stored, as served under admin/. */
    protected byte[] stored(String path) throws IOException {
        try (InputStream in = new URL(server.url() + "admin/" + path).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** The first TextView under root (itself included) showing exactly this text, or null. */
    private static TextView findText(View root, String text) {
        // The search is depth-first, and the root is tested before its children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the screen's window shows the text anywhere (a snackbar's message, a label). */
    protected static boolean shows(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text) != null;
    }

    /** Taps the admin home's shortcut (a tile of the slider) with this title. */
    protected static void tapShortcut(Activity home, String title) {
        View pager = home.findViewById(R.id.pager);
        waitFor("the shortcut " + title, () -> findText(pager, title) != null);
        View tile = findText(pager, title);
        // The matched label may have no listener of its own, so the search climbs to the enclosing
        // tile that has one.
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
    }
}
