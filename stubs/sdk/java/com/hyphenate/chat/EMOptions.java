// Stand-in for the Hyphenate chat SDK's EMOptions (com.hyphenate.chat): the settings the local chat
// client is started with. Replaces the closed chat SDK.
package com.hyphenate.chat;

public class EMOptions {

    private boolean mRequireAck;
    private String mAppKey;

    public void setRequireAck(boolean requireAck) {
        mRequireAck = requireAck;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
}
