package com.lannedor.billpay.eventbus;

/**
 * Posted by SmsReciever for every incoming SMS, with its sender and text, so an open screen can
 * read a code from it (DynamicPasswordDialog takes the dynamic password).
 */
public class SmsReceivedEvent {
    private final String sender;
    private final String message;

    public SmsReceivedEvent(String sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
