/*
 * Shows in a WebView the page whose URL and title arrive as the "extra_url" and "extra_title"
 * intent extras, inside BaseActivity's layout with the menu icon hidden and the drawer locked
 * closed. A WebViewClient follows page start, finish and error to switch between the progress
 * view, the page and an error layout. It records currentUrl so the retry button can reload the
 * last page. The back key steps through the page history and otherwise falls back to the default
 * back behaviour.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.view.material_components.ColoredButton;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    View errorLayout;
    ColoredButton retryBtn;
    View progressView;
    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished and onKeyUp read it.
     */
    boolean receivedError = false;
    String currentUrl;


    @Override
    public void onStart() {
        // Assigned before super.onStart() runs, so the base class already sees this tag.
        activityTAG = "WebViewActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which in turn calls the ui_init override below.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_web_view);
        if(actionBar != null)
            actionBar.getMenuIcon().setVisibility(View.GONE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        webView = findViewById(R.id.web_view);
        errorLayout = findViewById(R.id.errorLayout);
        retryBtn = findViewById(R.id.retry_btn);
        progressView = findViewById(R.id.progress_view);
        // Without extras no page is loaded and the title is left unchanged.
        if(getIntent() != null && getIntent().getExtras() != null) {
            final String url = getIntent().getExtras().getString("extra_url");
            final String title = getIntent().getExtras().getString("extra_title");
            initWebview(url);
            if(actionBar != null)
                actionBar.setTitle(title);
        }
        retryBtn.setOnClickListener((v) -> {
            // Reloads only when forceOnline returns false. The progress view is shown straight
            // away, before onPageStarted.
            if(!ApiAccess.forceOnline(this,0,false))
            {
                progressView.setVisibility(View.VISIBLE);
                initWebview(currentUrl);
            }
        });
    }
    private void  initWebview(String url){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
        // This client's callbacks drive the visibility of the three views and keep currentUrl
        // pointing at the last page started, finished or failed.
        webView.setWebViewClient(new WebViewClient(){

     @Override
     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         super.onReceivedError(view, errorCode, description, failingUrl);
         receivedError = true;
         errorLayout.setVisibility(View.VISIBLE);
         webView.setVisibility(View.GONE);
         progressView.setVisibility(View.GONE);
         currentUrl = failingUrl;
     }

     @Override
     public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
         receivedError = false;
         progressView.setVisibility(View.VISIBLE);
         currentUrl = url;
     }

     @Override
     public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         progressView.setVisibility(View.GONE);
         // A failed load ends with the error layout showing and the page hidden; a clean load
         // shows the page.
         errorLayout.setVisibility(receivedError ? View.VISIBLE : View.GONE);
         webView.setVisibility(receivedError ? View.GONE : View.VISIBLE);
         currentUrl = url;
     }
 });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The first press of back is tracked and consumed here, so that the decision is made in
        // onKeyUp; repeats from holding the key are not tracked.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            // Steps back in the page history while there is history and the last load did not
            // fail; otherwise the default back handling runs.
            if(webView.canGoBack() && !receivedError){
                webView.goBack();
            }else{
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
