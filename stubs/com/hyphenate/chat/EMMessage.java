// Stand-in for Hyphenate IM com.hyphenate.chat.EMMessage: a text message with its ext attributes.
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    /**
     * Only Chat exists here, while Hyphenate also has GroupChat and ChatRoom.
     */
    public enum ChatType {
        Chat
    }

    /**
     * Hyphenate has more types, such as IMAGE and VOICE, but only these two exist here.
     */
    public enum Type {
        TXT, FILE
    }

    private final Type type;
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final Map<String, Object> ext = new HashMap<>();
    private ChatType chatType = ChatType.Chat;

    EMMessage(Type type, String from, String to, EMMessageBody body) {
        this.type = type;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Type.TXT, EMClient.getInstance().getCurrentUser(), username, new EMTextMessageBody(content));
    }

    public void setAttribute(String attribute, String value) {
        ext.put(attribute, value);
    }

    public void setAttribute(String attribute, JSONObject value) {
        ext.put(attribute, value);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    String getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + chatType + ", body:" + body + ", ext:" + ext + "}";
    }
}
