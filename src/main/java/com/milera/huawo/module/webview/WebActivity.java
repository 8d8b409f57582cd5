package com.milera.huawo.module.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a page in a WebView. The headers go with the first load only; without a title the page's
 * own title is shown.
 */
public class WebActivity extends BaseActivity {

    public static Intent startIntent(Context context, String url, String title, Map<String, String> headers) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("extra.URL", url);
        intent.putExtra("extra.TITLE", title);
        if (headers != null) {
            intent.putExtra("extra.HEADERS", new HashMap<>(headers));
        }
        return intent;
    }

    private WebView mWebView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_webview_activity);

        final ToolbarAdapter toolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        toolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final String title = getIntent().getStringExtra("extra.TITLE");
        toolbarAdapter.setTitle(title);

        mWebView = ViewUtil.findViewByID(this, R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    toolbarAdapter.setTitle(pageTitle);
                }
            }
        });

        String url = getIntent().getStringExtra("extra.URL");
        Map<String, String> headers = (Map<String, String>) getIntent().getSerializableExtra("extra.HEADERS");
        if (headers != null) {
            mWebView.loadUrl(url, headers);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

}
