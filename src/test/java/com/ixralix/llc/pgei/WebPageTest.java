/*
 * Checks with Robolectric that MainActivity loads site pages. The "url" extra is joined to the
 * base URL, and after an admin login the stored web session goes along as a pgei_session cookie
 * that the test server recognises. The tests reach MainActivity three ways: with a direct intent,
 * from the admin home's profile button, and from the login screen's help and sign-up buttons. The
 * page shown is read as the URL that the Robolectric shadow of the WebView last recorded.
 */
package com.ixralix.llc.pgei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Site pages shown in MainActivity (and HelpActivity, SignUp) with the stored session as a cookie. */
public class WebPageTest extends AppTestBase {

    /**
     * Reads the URL the activity last asked its WebView to load, as recorded by Robolectric's
     * shadow, rather than any page content.
     */
    private static String loaded(MainActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** What the server answers for a GET of the url with that Cookie header. */
    private static String fetch(String url, String cookie) throws Exception {
        // A real HTTP request made outside the WebView, so the page text can be checked for the
        // given cookie. getInputStream throws on an error status, which fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", cookie);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static MainActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With a null url no extra is put at all, which is a different case from an empty string;
        // the test below expects both to load the base URL.
        if (url != null) {
            intent.putExtra("url", url);
        }
        return launch(intent);
    }

    @Test
    public void profileButtonOpensTheProfilePageSignedIn() throws Exception {
        Intent home = loginAs("admin@pgei.test", "admin123");
        DataStoring stored = new DataStoring(RuntimeEnvironment.getApplication());
        // The session id is only stored some time after login, so the test waits for it to be
        // non-empty before going on. The cookie check below compares against this same value.
        waitFor("the web session", () -> !stored.getSessionId()[0].isEmpty());
        Admin_HomeActivity admin = launch(home);
        admin.findViewById(R.id.profile).performClick();
        MainActivity page = launch(nextStarted(admin));

        String url = server.url() + "profile/setting";
        assertEquals(url, loaded(page));
        String cookie = CookieManager.getInstance().getCookie(url);
        // String.valueOf turns a missing cookie into "null", so the assertion fails with that text
        // instead of a NullPointerException.
        assertTrue(cookie, String.valueOf(cookie).contains("pgei_session=" + stored.getSessionId()[0]));
        // The server names the user only when it knows the session in the cookie, so this ties the
        // stored id to a signed-in page.
        assertTrue(fetch(url, cookie).contains("Signed in as Asha Rao"));
    }

    @Test
    public void pageUrlsAreJoinedToTheBaseUrlAndNeedNoSession() {
        // Before login (and with no session stored) the pages come from the server setting, without a cookie.
        assertEquals(server.url() + "notice/list", loaded(open("/notice/list")));
        assertEquals(server.url(), loaded(open("")));
        assertEquals(server.url(), loaded(open(null)));
        // An absolute URL is loaded as given and is not joined to the base URL.
        assertEquals("https://example.org/page", loaded(open("https://example.org/page")));
        assertNull(CookieManager.getInstance().getCookie(server.url()));

        AppData.baseUrl = server.url().substring(0, server.url().length() - 1);
        assertEquals(server.url() + "x/y", loaded(open("x/y")));
    }

    @Test
    public void helpAndSignUpFromTheLoginLoadTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnHelp).performClick();
        MainActivity help = launch(shadowOf(login).getNextStartedActivity());
        assertEquals(server.url() + "help/mobile", loaded(help));
        assertEquals("Help", ((TextView) help.findViewById(R.id.txttitle)).getText().toString());

        // The same login activity is reused, so getNextStartedActivity must return the sign-up
        // intent, the one started after the help intent was taken.
        login.findViewById(R.id.btnNewUser).performClick();
        MainActivity signUp = launch(shadowOf(login).getNextStartedActivity());
        assertEquals(server.url() + "signup/mobile", loaded(signUp));
        assertEquals("Sign Up", ((TextView) signUp.findViewById(R.id.txttitle)).getText().toString());
    }
}
