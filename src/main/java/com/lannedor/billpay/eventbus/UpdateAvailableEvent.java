package com.lannedor.billpay.eventbus;

/**
 * Tells MainActivity that a newer version of the app is out: where to get it, its version and its
 * release note, which the update bar and dialog show.
 */
public class UpdateAvailableEvent {
    private final String updateUrl;
    private final String version;
    private final String note;

    public UpdateAvailableEvent(String updateUrl, String version, String note) {
        this.updateUrl = updateUrl;
        this.version = version;
        this.note = note;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }
}
