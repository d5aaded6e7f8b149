package com.ixralix.llc.pgei;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.databasehelper.DataStoring;
import com.ixralix.llc.pgei.utilclass.UtilityFunctions;

/**
 * Shows a page of the school's web site. The "url" extra is a path relative to AppData.baseUrl
 * (empty = the site's home, a leading "/" is dropped); a value that already starts with "http" is
 * loaded as it is. The session stored at login (DataStoring.setSessionId) is set as a cookie for
 * the base URL first, so the page opens logged in.
 */
public class MainActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;
    TextView txttitle;
    ImageButton backbtn;
    DataStoring dataStoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setTitle("");

        // Screens reached before login (help, sign up) may come here before the base URL is set.
        if (AppData.baseUrl.isEmpty()) {
            UtilityFunctions.setBaseUrl();
        }
        dataStoring = new DataStoring(this);

        init();
        // Runs after init and before setSessionCookie, which passes webView to
        // setAcceptThirdPartyCookies.
        setUpWebView();

        // The base URL must be set before this and the cookie. The cookie is set before loadUrl so
        // the first request already carries the session.
        String pageUrl = getPageUrl(getPagePath());
        setSessionCookie();
        webView.loadUrl(pageUrl);
    }

    private void init() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        txttitle = findViewById(R.id.txttitle);
        backbtn = findViewById(R.id.backbtn);

        txttitle.setText(getScreenTitle());

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The relative page this screen shows; HelpActivity and SignUp return their fixed pages.
     */
    protected String getPagePath() {
        String url = getIntent().getStringExtra("url");
        // A missing extra becomes "", which getPageUrl turns into the site's home.
        return url == null ? "" : url;
    }

    /**
     * The title shown in the bar until the page supplies its own.
     */
    protected String getScreenTitle() {
        return AppData.schoolName;
    }

    /**
     * AppData.baseUrl + url; an absolute http(s) address is kept as it is.
     */
    public static String getPageUrl(String url) {
        if (url == null) {
            url = "";
        }
        url = url.trim();
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            return url;
        }
        while (url.startsWith("/")) {
            url = url.substring(1);
        }
        String base = AppData.baseUrl;
        if (!base.isEmpty() && !base.endsWith("/")) {
            base = base + "/";
        }
        return base + url;
    }

    /**
     * Sets "cookie_id=session_id" (from DataStoring.getSessionId) for the base URL.
     */
    private void setSessionCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Index 0 is the cookie value and index 1 its name.
        String session[] = dataStoring.getSessionId();
        String sessionId = session[0];
        String cookieName = session[1];
        // The value, the name and the base must all be non-empty; otherwise no cookie is set and
        // the page opens logged out.
        if (!sessionId.isEmpty() && !cookieName.isEmpty() && !AppData.baseUrl.isEmpty()) {
            cookieManager.setCookie(AppData.baseUrl, cookieName + "=" + sessionId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Writes the cookie to storage at once instead of waiting for the manager's own
                // sync.
                cookieManager.flush();
            }
        }
    }

    private void setUpWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Links open inside this WebView instead of an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden here as well as in onPageFinished; whichever runs first hides the bar.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null or empty title keeps the current one, which starts as getScreenTitle.
                if (title != null && !title.isEmpty()) {
                    txttitle.setText(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            // The chrome client is dropped before destroy, so no progress or title callback
            // reaches the views of the closing screen.
            webView.setWebChromeClient(null);
            webView.destroy();
        }
        super.onDestroy();
    }
}
