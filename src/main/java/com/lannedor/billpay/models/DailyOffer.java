package com.lannedor.billpay.models;

/**
 * The home screen's offer banner: an image or an animation loaded from imageUrl, and the action a
 * tap takes with its actionUrl (opened in the app's web view when wbView is set).
 */
public class DailyOffer {

    public enum OfferFileType {image, animation}

    String imageUrl;
    String action;
    String actionUrl;
    String title;
    boolean wbView;
    OfferFileType offerFileType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isWbView() {
        return wbView;
    }

    public void setWbView(boolean wbView) {
        this.wbView = wbView;
    }

    public OfferFileType getOfferFileType() {
        return offerFileType;
    }

    public void setOfferFileType(OfferFileType offerFileType) {
        this.offerFileType = offerFileType;
    }
}
