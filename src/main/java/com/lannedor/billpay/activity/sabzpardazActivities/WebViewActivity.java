/*
 * Loads the URL passed in the extra_url extra into a JavaScript-enabled WebView, titles the action
 * bar with extra_title, and switches between the page, a progress view and an error layout as
 * loading proceeds. The client callbacks share receivedError and currentUrl: a page start clears
 * the flag, an error sets it, and page finish uses it to show either the page or the error layout.
 * The retry button reloads currentUrl, and back moves through the page history unless the error
 * layout is showing.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.material_components.ColoredButton;
import com.lannedor.billpay.remote_api.ApiAccess;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    String currentUrl;
    View errorLayout;
    ColoredButton retryBtn;
    /**
     * True from a load error until the next page start. It decides what onPageFinished shows and
     * whether back moves through the page history.
     */
    boolean receivedError = false;
    View progressView;

    @Override
    public void onStart() {
        activityTAG = "WebViewActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_web_view);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);

        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        webView = (WebView) findViewById(R.id.web_view);
        errorLayout = findViewById(R.id.errorLayout);
        retryBtn = (ColoredButton) findViewById(R.id.retry_btn);
        progressView = findViewById(R.id.progress_view);


        // Without extras nothing is loaded and the title stays unchanged.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String url = getIntent().getExtras().getString("extra_url");
            String title = getIntent().getExtras().getString("extra_title");
            initWebview(url);
            if (actionBar != null)
                actionBar.setTitle(title);
        }

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only when forceOnline returns false. currentUrl is the URL of the
                // last start, finish or failure, so a failed page is the one retried.
                if (!ApiAccess.forceOnline(WebViewActivity.this, 0, false)) {
                    progressView.setVisibility(View.VISIBLE);
                    initWebview(currentUrl);
                }
            }
        });
    }

    /**
     * Runs again on each retry, installing fresh clients before and after starting the load.
     */
    private void initWebview(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);

        // Page callbacks arrive after this method returns, so they go to this client, which
        // replaces the one set above.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                /* hide the progress bar and the webview and show the error layout */


                receivedError = true;

                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                // Stored so retry reloads the page that failed rather than the one first
                // requested.
                currentUrl = failingUrl;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                /* this event occurs before the page is loaded, you can show the progress bar here*/

                receivedError = false;
                progressView.setVisibility(View.VISIBLE);

                currentUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                /* this event occurs after the page is loaded hide the progress bar here and show the webview*/

                progressView.setVisibility(View.GONE);
                // Both visibilities come from receivedError, so an error during a load leaves the
                // error layout showing after the finish callback.
                errorLayout.setVisibility(receivedError ? View.VISIBLE : View.GONE);
                webView.setVisibility(!receivedError ? View.VISIBLE : View.GONE);

                currentUrl = url;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // if there is a page to go back to and the error layout is not showing then go there if not close the activity
        if (webView.canGoBack() && !receivedError) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
