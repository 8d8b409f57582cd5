// Stand-in for the Hyphenate chat SDK's HyphenateException (com.hyphenate.exceptions), thrown by
// the local chat, e.g. for a missing message attribute. Replaces the closed chat SDK.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
