/*
 * Opens a web page in an in-app WebView, taking the url, an optional title and optional extra
 * request headers from the launching intent. The headers arrive as a JSON object string. The two
 * factory methods build that intent. initializeView enables JavaScript and wide viewport, wires a
 * window progress bar and an error toast, parses the headers with Gson into a string map, and
 * loads the page. When no title is passed, the bar first shows the url and then the page's own
 * title once loading finishes.
 */
package cn.com.milera.huawo.gui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PresenterBase;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class WebViewActivity extends ActivityBase {

    /**
     * Intent extra keys shared by the factory methods and initializeView.
     */
    public static final String LABEL_URL = "label_url";
    public static final String LABEL_URL_HEADERS = "label_url_headers";
    public static final String LABEL_TITLE = "label_title";

    public static Intent getIntentByURL(Context context, @NonNull String url, @Nullable String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(LABEL_URL, url);
        intent.putExtra(LABEL_TITLE, title);
        return intent;
    }

    /**
     * headerJsonString must be a JSON object with string values, since initializeView parses it
     * into a HashMap<String, String>.
     */
    public static Intent getIntentByURL(Context context, @NonNull String url, @Nullable String title, @Nullable String headerJsonString) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(LABEL_URL, url);
        intent.putExtra(LABEL_TITLE, title);
        intent.putExtra(LABEL_URL_HEADERS, headerJsonString);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set on the window, so this runs
        // before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        WebView webview = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        final Activity activity = this;
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100, while the window progress feature expects 0 to 10000,
                // so 50 percent becomes 5000.
                activity.setProgress(progress * 100);
            }
        });
        // Final so the client callbacks can read it. A null title lets the loaded page's title
        // replace the url shown at first.
        final String title = getIntent().getStringExtra(LABEL_TITLE);
        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, getString(R.string.error_title), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("Web: ", url);
                if (title == null) {
                    setTitle(view.getTitle());
                }
            }
        });
        String url = getIntent().getStringExtra(LABEL_URL);
        String jsonHeader = getIntent().getStringExtra(LABEL_URL_HEADERS);
        // Starts empty so loadUrl always gets a map, even when no header extra was given.
        HashMap<String, String> extHeader = new HashMap<>();
        if (jsonHeader != null) {
            extHeader = SimpleGson.getSimpleGson().fromJson(jsonHeader, new TypeToken<HashMap<String, String>>() {
            }.getType());
        }

        // A missing url loads a blank page instead of passing null to the WebView.
        if (url == null) {
            url = "about:blank";
        }

        if (title == null) {
            setTitle(url);
        } else {
            setTitle(title);
        }

        Log.d("URL Header", SimpleGson.getSimpleGson().toJson(extHeader));

        // The map entries are sent as extra request headers with this load.
        webview.loadUrl(url, extHeader);
    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the options menu show, though no items are added here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts like back, and every item still returns the superclass result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

}
