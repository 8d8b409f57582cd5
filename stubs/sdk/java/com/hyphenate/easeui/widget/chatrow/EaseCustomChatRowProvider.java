// Stand-in for the EaseUI kit's EaseCustomChatRowProvider (com.hyphenate.easeui.widget.chatrow):
// the type a chat screen helper may return for custom message rows. The stand-in chat screen shows
// text rows only, so it has no members. Replaces the chat SDK's UI kit, which is not served.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
