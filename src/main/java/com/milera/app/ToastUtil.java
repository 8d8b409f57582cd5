/*
 * Shows short toasts from any thread by posting them to the UI thread, and maps network-call
 * failures to user messages. getDefaultNetworkThrowableMessage writes the message into out[0] and
 * returns whether it recognised the error. showDefaultNetworkThrowableMessage wraps it and shows
 * the message only when one was set. A true result with out[0] still null means the error is
 * ignored silently.
 */
package com.milera.app;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.NotAvailableException;
import com.ixtenor.acommon.lang.Threads;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public class ToastUtil {
    private static final String TAG = "ToastUtil";

    public static void showMessage(final Object message) {
        Threads.runOnUi(new Runnable() {
            @Override
            public void run() {
                showMessageInternal(message);
            }
        });
    }

    private static void showMessageInternal(Object message) {
        // String.valueOf accepts any object; a null message is shown as the text "null".
        Toast.makeText(AppContext.getContext(), String.valueOf(message), Toast.LENGTH_SHORT)
                .show();
    }

    public static boolean showDefaultNetworkThrowableMessage(Throwable e) {
        // A one-slot array serves as an out parameter for the message.
        String[] out = new String[]{null};
        boolean result = getDefaultNetworkThrowableMessage(e, out);
        if (result) {
            if (out[0] != null) {
                showMessage(out[0]);
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: the ignored type, the message exception, timeout or unknown host, and
     * then the HTTP error body. Anything unmatched is logged with its stack trace and returns
     * false.
     */
    public static boolean getDefaultNetworkThrowableMessage(Throwable e, /*the message should show*/ String[] out) {
        if (e == null) {
            CommonLog.e(TAG + " Throwable is null");
            return false;
        }

        if (e instanceof NotAvailableException) {
            // 忽略
            return true;
        }

        if (e instanceof SimpleMessageException) {
            out[0] = e.getMessage();
            return true;
        }

        if (e instanceof SocketTimeoutException) {
            out[0] = ("网络不给力");
            return true;
        }
        if (e instanceof UnknownHostException) {
            out[0] = ("网络不给力");
            return true;
        }
        do {
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                try {
                    // Expects a body like {"response":{"err":{"message":...}}}, or err as a plain
                    // string, and falls back to response.message. Any failure while reading or
                    // parsing, including a null body, is swallowed by the catch below.
                    String errorResponseString = httpException.response().errorBody().string();
                    CommonLog.d(TAG + " error " + errorResponseString);
                    JSONObject root = new JSONObject(errorResponseString);

                    JSONObject jResp = root.getJSONObject("response");

                    // 解析是否是 custom error
                    JSONObject jErr = jResp.optJSONObject("err");
                    if (jErr != null) {
                        String message = jErr.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            out[0] = message;
                            return true;
                        }
                    } else {
                        String err = jResp.optString("err");
                        if (!TextUtils.isEmpty(err)) {
                            out[0] = err;
                            return true;
                        }
                    }

                    // Reached when err is absent or empty, or when it is an object without a
                    // message.
                    String message = jResp.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        out[0] = message;
                        return true;
                    }
                } catch (Throwable ignored) {
                }

                // When the body gave no message, a status of 500 or more still yields a generic
                // server-busy text; lower codes fall through to false.
                if (httpException.code() >= 500) {
                    out[0] = ("服务器忙");
                    return true;
                }
            }
        } while (false);

        CommonLog.e(TAG + " unhandled throwable message");
        e.printStackTrace();
        return false;
    }

}
