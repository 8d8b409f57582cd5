// Stand-in for the Hyphenate chat SDK's EMConnectionListener (com.hyphenate): told when the local
// chat client signs in (connected) and signs out. Replaces the closed chat SDK.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
