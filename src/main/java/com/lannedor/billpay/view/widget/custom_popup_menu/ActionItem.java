package com.lannedor.billpay.view.widget.custom_popup_menu;

/**
 * One entry of a QuickAction menu: its id (handed back on a tap), title and icon resource.
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final int icon;

    public ActionItem(int actionId, String title, int icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
