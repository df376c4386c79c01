/*
 * Shows one page in a WebView inside a pull-to-refresh layout, with the address and toolbar title
 * carried in the launching Intent's extras. startActivity packs the two extras, onCreate reads
 * them back and calls init, and init configures the view and then loads the page through reload.
 * Remote pages get a progress bar, in-view link handling, JavaScript and DOM storage, while file:
 * addresses get none of these and the bar is hidden. Each pull-down refresh reloads the same
 * address.
 */
package com.nordemex.baby.library.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;

public class WebActivity extends BasePopActivity {
    WebView mWebView;
    ProgressBar mProgressBar;
    BaseSmartRefreshLayout mRefresh;
    String url;
    String title;

    public static void startActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        // The keys "url" and "title" must match the ones onCreate reads back.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // If the extra is missing, url is null and init throws at url.startsWith.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        toolTitle.setText(title);
        init();
    }

    public void init() {
        mWebView = findViewById(R.id.web_main);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The condition holds only on API levels above 21, so compatibility mode, which lets some
        // insecure subresources load on a secure page, is set only there.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setBlockNetworkImage(false);
        mProgressBar = findViewById(R.id.pb_loading);
        mRefresh = findViewById(R.id.refresh_main);
        if (url.startsWith("file:")) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar stays visible while progress is below 100 and disappears once it
                    // reaches 100.
                    mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    mProgressBar.setProgress(newProgress);
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link here and returning true keeps every navigation inside this
                    // WebView.
                    view.loadUrl(url);
                    return true;
                }
            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
        }
        // Load-more is turned off, so the layout only offers pull-down refresh.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.resetDefaultSetting();
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        if (refreshlayout != null) {
            // The refresh indicator closes after 500 ms whether or not the page has finished
            // loading.
            refreshlayout.finishRefresh(500);
        }
        mWebView.loadUrl(url);
    }
}
