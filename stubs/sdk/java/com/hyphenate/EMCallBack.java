// Stand-in for the Hyphenate chat SDK's EMCallBack (com.hyphenate): the result callback of a
// local chat client call. Replaces the closed chat SDK, which needs native libraries and a server.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
