// Stand-in for the EaseUI kit's EaseUser (com.hyphenate.easeui.domain): the profile of a chat user
// as the chat screen shows it. Replaces the chat SDK's UI kit, which is not served.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private String mNickname;
    private String mNick;

    public EaseUser(String username) {
    }

    /**
     * The stand-in's chat screen and notifications show no avatar.
     */
    public void setAvatar(String avatar) {
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public String getNick() {
        return mNick != null ? mNick : mNickname;
    }
}
