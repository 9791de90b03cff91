package com.lannedor.billpay.models;

/**
 * One line of the user's points: how a share of the points is earned and what the user has of it.
 */
public class PointDetail {
    String text_title;
    String text_description;
    String text_point;
    String text_result;

    public String getText_title() {
        return text_title;
    }

    public void setText_title(String text_title) {
        this.text_title = text_title;
    }

    public String getText_description() {
        return text_description;
    }

    public void setText_description(String text_description) {
        this.text_description = text_description;
    }

    public String getText_point() {
        return text_point;
    }

    public void setText_point(String text_point) {
        this.text_point = text_point;
    }

    public String getText_result() {
        return text_result;
    }

    public void setText_result(String text_result) {
        this.text_result = text_result;
    }
}
