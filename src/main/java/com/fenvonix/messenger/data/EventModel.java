package com.fenvonix.messenger.data;

/**
 * A socket event handed from the main screen to the chat screen through EventListener.
 */
public class EventModel {

    private String name;
    private MessageModel message;
    private TypingModel typing;

    public EventModel(String name) {
        this.name = name;
    }

    public MessageModel getMessage() {
        return message;
    }

    public void setMessage(MessageModel message) {
        this.message = message;
    }

    public TypingModel getTyping() {
        return typing;
    }

    public void setTyping(TypingModel typing) {
        this.typing = typing;
    }
}
