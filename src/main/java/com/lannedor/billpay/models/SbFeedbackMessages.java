/*
 * Holds one feedback message as its text, its date and whether the user side or the admin side
 * sent it, through plain getters and setters.
 */
package com.lannedor.billpay.models;

import java.util.Date;

public class SbFeedbackMessages {
    private String bodyText;
    private Date bodyDate;
    private FeedBackMsgType type;

    public FeedBackMsgType getType() {
        return type;
    }
    public void setType(FeedBackMsgType type) {
        this.type = type;
    }
    public Date getBodyDate() {
        return bodyDate;
    }

    public void setBodyDate(Date bodyDate) {
        this.bodyDate = bodyDate;
    }



    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    /**
     * Marks the sender side of a message; there are only two values.
     */
    public enum FeedBackMsgType {
        user,
        admin
    }
}
