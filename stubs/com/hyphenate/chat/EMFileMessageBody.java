// Stand-in for Hyphenate IM com.hyphenate.chat.EMFileMessageBody.
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {
    private final String remoteUrl;

    public EMFileMessageBody(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
