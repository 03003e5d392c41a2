/*
 * Shows a web page inside an embedded WebView, taking the page URL and a toolbar title from the
 * starting intent's extras. onCreate sets up the toolbar, configures the WebView through
 * initWebView and then loads the URL, so the WebView and its two callback objects must exist
 * before loading starts. The WebViewClient keeps http, https and javascript links inside the view,
 * hands other schemes to outside apps, toggles the spinner around each page load and asks the user
 * about certificate errors. The chrome client turns script alerts into toasts, while back and the
 * toolbar home button walk the page history or close the screen.
 */
package com.module.stock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.github.ybq.android.spinkit.SpinKitView;

import kr.co.galbenix.stock_cn_hk.R;

public class NativeActivity extends BaseActivity {

    /** URL 주소 */
    public String m_url_link;

    /** TITLE 주소 */
    public String m_title;

    /** WEBVIEW */
    public WebView m_webview;

    /** SpinKitView */
    public SpinKitView m_spin_kit;


    // ----------------------------------------------------------------------------
    // Java Life Cycle Method
    // ----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_native);

        // Neither extra has a fallback value here; whatever the caller put under these keys is
        // used as is.
        m_url_link = getIntent().getStringExtra("KEYS_INTENT_NEWS_URL");
        m_title    = getIntent().getStringExtra("KEYS_INTENT_NEWS_TITLE");

        initToolbar(R.id.toolbar);

        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            // The title is parsed as HTML, so markup or entities in it are rendered rather than
            // shown literally.
            ab.setTitle(Html.fromHtml(m_title));
            ab.setDisplayHomeAsUpEnabled(true);
        }

        m_spin_kit = findViewById(R.id.spin_kit);

        // initWebView assigns m_webview and attaches both clients, so it has to run before
        // loadUrl; calling loadUrl first would hit a null field.
        initWebView();
        m_webview.loadUrl(m_url_link);
    }


    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the WebView and only closes the screen
        // once there is no earlier page.
        if (m_webview.canGoBack()) {
            m_webview.goBack();
            return;
        }
        finish();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // The WebView is destroyed before the superclass call, and the field is cleared so that a
        // late page callback sees null instead of a destroyed view.
        m_webview.destroy();
        m_webview = null;
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, closes the screen directly instead of
            // walking the WebView history as back does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ----------------------------------------------------------------------------
    // Customize Method
    // ----------------------------------------------------------------------------

    private void initWebView() {
        m_webview = findViewById(R.id.native_wv_content);
        m_webview.setBackgroundColor(Color.TRANSPARENT);
        m_webview.setWebViewClient(m_webview_listener);

        // Scripts, DOM storage and the database API are switched on so pages that rely on them can
        // run; multiple windows are turned off further down, so links aimed at a new window are
        // handled in this same view.
        m_webview.getSettings().setJavaScriptEnabled(true);
        m_webview.setVerticalScrollbarOverlay(true);
        m_webview.setHorizontalScrollBarEnabled(false);
        m_webview.getSettings().setBuiltInZoomControls(false);
        m_webview.setWebChromeClient(m_webchrome_client_listener);

        m_webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        m_webview.getSettings().setLoadsImagesAutomatically(true);
        m_webview.getSettings().setSupportZoom(true);
        m_webview.getSettings().setDatabaseEnabled(true);
        m_webview.getSettings().setDomStorageEnabled(true);
        m_webview.getSettings().setSupportMultipleWindows(false);

        m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_webview.setDrawingCacheEnabled(true);
        m_webview.requestFocus(View.FOCUS_DOWN);

        // Take focus on touch so that input fields inside the page can receive it
        m_webview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // follows links after the focus request.
                return false;
            }
        });


    }

    /**
     * Loading callbacks for the whole screen; they read m_webview and m_spin_kit, which onCreate
     * sets before the first page starts.
     */
    public WebViewClient m_webview_listener = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 전화걸기나 이메일 보내기 사용자 단말기의 앱으로 전달함.
            if( !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("javascript:") ) {

                try {
                    Intent intent;
                    // If no installed app can view the URI, startActivity throws and the exception
                    // is dropped, leaving the current page in place.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
            else
            {
                // Returning true at the end tells the WebView the load was handled here, which is
                // why http, https and javascript URLs are loaded explicitly into the same view.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Callbacks can still arrive after onDestroy has cleared the field; this guard stops
            // them from touching the destroyed view.
            if (null == m_webview)
                return;

            // The spinner shown in onPageStarted is hidden here, so it stays visible for the span
            // of each page load, including those started by shouldOverrideUrlLoading.
            m_spin_kit.setVisibility(View.INVISIBLE);

            if( url.equals("") ) {
                m_webview.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html') \t[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            m_spin_kit.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {

            StringBuilder message = new StringBuilder();
            // Not-yet-valid, expired, host-mismatched and untrusted certificates share one
            // message; any other primary error, such as an invalid date or a generic failure, gets
            // the other.
            switch(error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_UNTRUSTED:
                    message.append(getString(R.string.dialog_info_untrusted_certificate));
                    break;
                default:
                    message.append(getString(R.string.dialog_info_problem_certificate));
            }

            // The page is not loaded over a connection whose certificate failed; the dialog only
            // tells the user why.
            AlertDialog dialog = new AlertDialog.Builder(NativeActivity.this)
                    .setTitle(R.string.dialog_title_info)
                    .setMessage(message.toString())
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both buttons cancel the request, so the choice only closes the
                            // dialog; setCancelable(false) means it cannot be dismissed without
                            // tapping one of them.
                            handler.cancel();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create();

            dialog.show();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    };

    public WebChromeClient m_webchrome_client_listener = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // The alert text appears as a long toast and is confirmed at once, so the script
            // continues without waiting for the user; returning true keeps the WebView from
            // showing its own dialog.
            Toast.makeText(NativeActivity.this, message, Toast.LENGTH_LONG).show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

}
