/*
 * Exercises the login screen against the server's account tables. It covers single-role logins,
 * the role-choice dialog for an email found in more than one role table, field checks, server
 * refusals, request retries, the forgot-password dialog, the screen's links and the password
 * toggle. Each login is traced from the typed fields to the home intent that is started, what
 * DataStoring persisted and the static fields of AppData. Expected values are read from the
 * account rows through account(), so the assertions follow whatever the tables hold.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The login, the forgot-password dialog and the login screen's links. */
public class LoginTest extends AppTestBase {

    /**
     * Reads what the app persisted for the logged-in user, through the application context.
     */
    private final DataStoring stored = new DataStoring(RuntimeEnvironment.getApplication());

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Map<String, String> account(String table, String email) {
        // findFirst().get() throws NoSuchElementException when no row of the table has this email.
        return server.table(table).stream().filter(r -> email.equals(r.get("email"))).findFirst().get();
    }

    /** Waits for the role choice dialog (layout_usertype) to be on screen. */
    private static Dialog roleDialog() {
        // Requiring btnAdmin in the showing dialog tells the role dialog apart from any other
        // latest dialog, such as a progress dialog.
        waitFor("the role dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnAdmin) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String visibleRoles(Dialog dialog) {
        // Each visible button appends its name and a space, and trim drops the last space; with
        // teacher and student visible the result is "teacher student".
        String roles = "";
        int[] ids = {R.id.btnAdmin, R.id.btnTeacher, R.id.btnStudent};
        String[] names = {"admin ", "teacher ", "student "};
        for (int i = 0; i < ids.length; i++) {
            roles += dialog.findViewById(ids[i]).getVisibility() == View.VISIBLE ? names[i] : "";
        }
        return roles.trim();
    }

    /** The text of the snackbar shown on the screen (null: none). */
    private static String snackbar(Activity activity) {
        // Runs the main looper's pending work, such as showing a snackbar, before looking for the
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        // Found by the design library's snackbar_text id in the decor view; null while no snackbar
        // is shown.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void eachSingleRoleAccountReachesItsHomeWithTheUserStored() {
        // Each row holds the email, the password, the server table, the layout name DataStoring
        // keeps, the AppData.userType value and the home activity expected.
        Object[][] accounts = {
                {"admin@pgei.test", "admin123", "admins", "administrator", "admin", Admin_HomeActivity.class},
                {"teacher@pgei.test", "teach123", "teachers", "instructor", "teacher", Teacher_HomeActivity.class},
                {"student@pgei.test", "stud123", "students", "student", "student", Student_HomeActivity.class}};
        for (Object[] a : accounts) {
            String email = (String) a[0], password = (String) a[1], layout = (String) a[3];
            LoginActivity login = loginScreen();
            typeAndLogin(login, email, password);
            Intent home = nextStarted(login);
            assertEquals(((Class<?>) a[5]).getName(), home.getComponent().getClassName());
            // The latest dialog has no btnAdmin, so an account found in one table goes straight
            // home without a role choice.
            assertNull("one role: no choice offered", ShadowDialog.getLatestDialog().findViewById(R.id.btnAdmin));

            Map<String, String> user = account((String) a[2], email);
            String name = user.get("firstName") + " " + user.get("lastName");
            assertEquals(name, home.getStringExtra("username"));
            assertEquals(user.get("image"), home.getStringExtra("imgpath"));
            // server.url() ends in a slash, and the stored website is the same URL without it.
            String website = server.url().substring(0, server.url().length() - 1);
            // getUserData is compared position by position, so the order of what the login stores
            // matters, including the typed email and password, the layout name and the phone.
            assertArrayEquals(new String[]{name, user.get("image"), user.get("userID"), user.get("apikey"), "blue", website, "",
                            "1", user.get("userRole"), email, password, layout, "1", user.get("phone")},
                    stored.getUserData());
            assertEquals(layout, stored.getUserDetail());
            assertEquals("Pine Grove Educational Institute", stored.getSchoolLogo()[0]);
            assertArrayEquals(new String[]{(String) a[4], user.get("userID"), user.get("apikey"), server.url(), "Pine Grove Educational Institute"},
                    new String[]{AppData.userType, AppData.userID, AppData.apikey, AppData.baseUrl, AppData.schoolName});
            // The logo URL is the server URL followed by admin/uploads/school/logo.png.
            assertEquals("the header's logo", server.url() + "admin/uploads/school/logo.png", AppData.schoolLogo);
            assertEquals("the fields are emptied", "", ((EditText) login.findViewById(R.id.txtUsername)).getText().toString());
            // The web session is registered after the home starts, so this waits for a websessions
            // row whose session ID matches the stored one and whose userID is this account's.
            waitFor("the web session", () -> server.table("websessions").stream().anyMatch(s -> s.get("session_id")
                    .equals(stored.getSessionId()[0]) && s.get("userID").equals(user.get("userID"))));
        }
        // The role's own details, stored for its home.
        assertEquals("PGEI", stored.getAdminData()[1]);
        // Each role's details stay stored after the later logins in the loop, so teacher data is
        // still there after the student logs in.
        assertEquals("Senior Teacher", stored.getTeacherData()[2]);
        // Positions 4, 5, 8 and 9 of the stored student data.
        assertArrayEquals(new String[]{"riya", "Female", "14 Jun 2015", "Vikram Sharma"},
                new String[]{stored.getStudentData()[4], stored.getStudentData()[5], stored.getStudentData()[8], stored.getStudentData()[9]});
    }

    @Test
    public void roleDialogOffersTheAccountsRolesAndLogsInAsTheOneTapped() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "family@pgei.test", "family123");
        Dialog dialog = roleDialog();
        // The family account is in the teachers and students tables only, so just those two
        // buttons are visible.
        assertEquals("teacher student", visibleRoles(dialog));
        // No home is started until a role is tapped.
        assertNull("nobody logged in before a role is chosen", shadowOf(login).getNextStartedActivity());
        dialog.findViewById(R.id.btnStudent).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Student_HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // "102" is the ID of the family account's student row, so the login went to the role that
        // was tapped.
        assertEquals("102", AppData.userID);
        assertEquals("student", stored.getUserDetail());

        LoginActivity again = loginScreen();
        typeAndLogin(again, "all@pgei.test", "all12345");
        dialog = roleDialog();
        // The all account appears in all three tables, so all three buttons show.
        assertEquals("admin teacher student", visibleRoles(dialog));
        dialog.findViewById(R.id.btnAdmin).performClick();
        assertEquals(Admin_HomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("admin", AppData.userType);
        // The ID comes from the admins row, not from either of the other roles' rows.
        assertEquals(account("admins", "all@pgei.test").get("userID"), AppData.userID);
    }

    @Test
    public void shortFieldsAreRefusedAndAnUnknownAccountCannotLogIn() {
        LoginActivity login = loginScreen();
        EditText userName = login.findViewById(R.id.txtUsername), password = login.findViewById(R.id.txtPassword);
        // A one-character user name is refused with the notblank message.
        typeAndLogin(login, "a", "admin123");
        assertEquals(login.getString(R.string.notblank), String.valueOf(userName.getError()));
        // A five-character password is refused after the user name check passes, which also clears
        // the user name's error.
        typeAndLogin(login, "admin@pgei.test", "adm12");
        assertNull(userName.getError());
        assertEquals(login.getString(R.string.invalid_password), String.valueOf(password.getError()));
        // No progress dialog after idling shows that neither refused attempt sent a request.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no request sent: no progress dialog", ShadowDialog.getLatestDialog());

        // An email in no table passes the field checks but ends in the generic snackbar, and no
        // home starts.
        typeAndLogin(login, "nobody@pgei.test", "secret12");
        waitFor("the snackbar", () -> snackbar(login) != null);
        assertEquals("Unable to login, Try Again !!", snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLoginRefusedByTheServerShowsItsMessage() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, "family@pgei.test", "family123");
        Dialog dialog = roleDialog();
        // Meanwhile the instructor account's password is changed on the server.
        account("teachers", "family@pgei.test").put("password", "changed1");
        // The tap sends the old password, which the server now rejects, and its message is shown
        // as is.
        dialog.findViewById(R.id.btnTeacher).performClick();
        waitFor("the snackbar", () -> snackbar(login) != null);
        assertEquals("Invalid email or password", snackbar(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the stored layout name empty.
        assertEquals("", stored.getUserDetail());
    }

    @Test
    public void theLoginsRequestsGiveUpAfterTheirRetries() {
        LoginActivity login = loginScreen();
        // Collects the requests queued while the block runs; waiting for the started home makes
        // sure the whole chain has been sent.
        List<Request<?>> sent = requestsQueuedBy(() -> {
            typeAndLogin(login, "student@pgei.test", "stud123");
            nextStarted(login);
        });
        assertEquals(3, sent.size()); // search_type, login, directlogin
        // Each request's retry policy must end, as assertRetriesEnd checks.
        sent.forEach(AppTestBase::assertRetriesEnd);
    }

    @Test
    public void forgotPasswordSendsRoleAndUserNameAndToastsTheServersMessage() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText role = form.findViewById(R.id.txtUserType);
        // The role field opens its own dialog that reuses the role button IDs; the teacher button
        // fills in "Faculty/Staff".
        role.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTeacher).performClick();
        assertEquals("Faculty/Staff", role.getText().toString());
        ((EditText) form.findViewById(R.id.txtuserName)).setText("tom");
        form.findViewById(R.id.btnSend).performClick();
        // Sending closes the dialog before the server answers.
        assertFalse(form.isShowing());
        // The server answers with the email of the teachers row whose user name is "tom", and the
        // app toasts that message as it is.
        waitFor("the server's message", () -> ("A password reset link has been sent to " + account("teachers", "teacher@pgei.test")
                .get("email")).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordRefusesEmptyFields() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.txtForgotPassword).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        EditText role = form.findViewById(R.id.txtUserType), userName = form.findViewById(R.id.txtuserName);
        userName.setText("tom");
        form.findViewById(R.id.btnSend).performClick();
        // An empty role gives the role field an error and a "Please fill this field" toast.
        assertEquals("this field cann't be empty", String.valueOf(role.getError()));
        assertEquals("Please fill this field", ShadowToast.getTextOfLatestToast());

        role.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStudent).performClick();
        // Once a role is chosen, an emptied user name is refused on its own field.
        userName.setText("");
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("this field cann't be empty", String.valueOf(userName.getError()));
        assertTrue("the form stays open, nothing sent", form.isShowing());
    }

    @Test
    public void linksOpenThePagesHelpSignUpAndSlides() {
        LoginActivity login = loginScreen();
        int[] links = {R.id.txtPrivacypolicy, R.id.txtTerms, R.id.btnHelp, R.id.btnNewUser, R.id.btnDocument};
        String[] opened = {"MainActivity viewpage/mobile/privacy-policy", "MainActivity viewpage/mobile/terms-and-conditions",
                "HelpActivity null", "SignUp null", "SlidesActivity null"};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            // The regex strips everything up to the last dot, leaving the simple class name; "url"
            // is null for the three links that pass none.
            assertEquals(opened[i], next.getComponent().getClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("url"));
        }
    }

    @Test
    public void passwordToggleShowsAndHidesThePassword() {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.txtPassword);
        // The password starts hidden, and each toggle tap switches between hidden and shown.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.passwordTogglebtn).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        login.findViewById(R.id.passwordTogglebtn).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void backClosesTheApp() {
        LoginActivity login = loginScreen();
        // Back on the login screen finishes the activity.
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
