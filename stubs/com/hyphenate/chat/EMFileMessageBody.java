// Stand-in for Hyphenate IM com.hyphenate.chat.EMFileMessageBody.
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private String remoteUrl; // no file messages come over the relay

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
