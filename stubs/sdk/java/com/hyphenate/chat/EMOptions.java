// Stand-in for the Hyphenate chat SDK's EMOptions (com.hyphenate.chat): the settings a chat client
// is started with. The local chat has no server, so it needs no app key and sends no read receipts.
// Replaces the closed chat SDK.
package com.hyphenate.chat;

public class EMOptions {

    public void setRequireAck(boolean requireAck) {
    }

    public void setAppKey(String appKey) {
    }
}
