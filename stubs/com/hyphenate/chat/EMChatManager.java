// Stand-in for Hyphenate IM com.hyphenate.chat.EMChatManager: conversations in memory, listeners told of received messages.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    /** Keeps the message in its chat and delivers it to the addressee through the app server's relay. */
    public void sendMessage(EMMessage message) {
        conversation(message.getTo()).add(message, false);
        EMClient.getInstance().send(message);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    /**
     * deleteMessages is ignored here, and the whole chat goes from memory either way; Hyphenate
     * keeps the stored messages when it is false.
     */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        return username != null && conversations.remove(username) != null; // no chat under no name
    }

    public int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.unread;
        }
        return count;
    }

    /**
     * This is empty because chats live only in this map; Hyphenate's client loads them from its
     * local database.
     */
    public void loadAllConversations() {
    }

    private EMConversation conversation(String username) {
        return conversations.computeIfAbsent(username, k -> new EMConversation());
    }

    void received(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            conversation(message.getFrom()).add(message, true);
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    void clear() {
        conversations.clear();
        listeners.clear();
    }
}
