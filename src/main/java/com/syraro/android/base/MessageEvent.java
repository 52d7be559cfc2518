/*
 * Carries one EventBus message: an event type code, an optional sub-key, a text and an arbitrary
 * payload, all public and mutable. Each constructor fills only the fields it takes, so a field
 * left out keeps 0 or null; the (message, payload) constructor leaves eventType at 0.
 */
package com.syraro.android.base;

public class MessageEvent {

    public int eventType = 0;

    /**
     * Sub-code read together with eventType; the constants class keeps CHAT_EVENT's named keys at
     * 0x7001–0x7019.
     */
    public int eventKey = 0;

    public String message;

    public Object payload;

    public MessageEvent(int eventType, String message, Object payload) {
        this.eventType = eventType;
        this.payload = payload;
        this.message = message;
    }

    public MessageEvent(int eventType, int eventKey) {
        this.eventType = eventType;
        this.eventKey = eventKey;
    }

    public MessageEvent(int eventType, int eventKey, Object payload) {
        this.eventType = eventType;
        this.eventKey = eventKey;
        this.payload = payload;
    }

    public MessageEvent(int eventType, int eventKey, String message) {
        this.eventType = eventType;
        this.eventKey = eventKey;
        this.message = message;
    }

    public MessageEvent(int eventType, int eventKey, String message, Object payload) {
        this.eventType = eventType;
        this.eventKey = eventKey;
        this.message = message;
        this.payload = payload;
    }

    public MessageEvent(String message, Object payload) {
        this.message = message;
        this.payload = payload;
    }
}
