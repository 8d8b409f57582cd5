package com.milera.huawo.module.webview;

import android.content.Context;
import android.content.Intent;

import cn.com.milera.huawo.gui.activity.WebViewActivity;

import com.milera.huawo.ext.SimpleGson;

import java.util.Map;

/**
 * Shows a page in a WebView: the older tree's WebViewActivity under the name the program's
 * screens start.
 */
public class WebActivity extends WebViewActivity {

    /**
     * title may be null (the page's own title is shown); headers, when given, go with the first
     * load only.
     */
    public static Intent startIntent(Context context, String url, String title, Map<String, String> headers) {
        String headerJsonString = headers != null ? SimpleGson.getSimpleGson().toJson(headers) : null;
        Intent intent = getIntentByURL(context, url, title, headerJsonString);
        intent.setClass(context, WebActivity.class);
        return intent;
    }
}
