// Stand-in for Hyphenate IM com.hyphenate.chat.EMConversation: the messages of one chat, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<>();
    int unread;

    synchronized void add(EMMessage message, boolean received) {
        messages.add(message);
        if (received) {
            unread++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }
}
