// Stand-in for Hyphenate IM com.hyphenate.chat.EMFileMessageBody.
package com.hyphenate.chat;

public class EMFileMessageBody extends EMMessageBody {

    /** No file messages come over the relay, so no body holds a file. */
    public String getRemoteUrl() {
        return null;
    }
}
