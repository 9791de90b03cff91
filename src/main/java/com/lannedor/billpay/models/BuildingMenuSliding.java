/*
 * Plain holder for one building's slide-out menu: the building plus nine separately settable menu
 * item slots. The constructor fills only the building, and every item slot stays null until its
 * setter runs, so callers must populate the items before reading them.
 */
package com.lannedor.billpay.models;

import com.lannedor.billpay.data.db.Building;

public class BuildingMenuSliding {
    /**
     * The building the menu belongs to; it is the only field the constructor sets, and setBuilding
     * can replace it later.
     */
    Building building;
    /**
     * Each item field is package-private and null by default, so code in this package can read or
     * assign it directly without going through the accessors.
     */
    BuildingMenuSlidingItem dashboard;
    BuildingMenuSlidingItem units;
    BuildingMenuSlidingItem charges;
    BuildingMenuSlidingItem paybills;
    BuildingMenuSlidingItem cartables;
    /**
     * Held apart from cartables, so the two cartable entries can carry different items.
     */
    BuildingMenuSlidingItem creditorCartables;
    BuildingMenuSlidingItem announcementsBoard;
    BuildingMenuSlidingItem accountInformation;
    BuildingMenuSlidingItem setting;

    /**
     * Creates no menu items, so a menu built here and passed on without calling the setters
     * returns null from every item getter.
     */
    public BuildingMenuSliding(Building building) {
        this.building = building;
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
    }

    public BuildingMenuSlidingItem getDashboard() {
        return dashboard;
    }

    public BuildingMenuSlidingItem getUnits() {
        return units;
    }

    public BuildingMenuSlidingItem getCharges() {
        return charges;
    }

    public BuildingMenuSlidingItem getPaybills() {
        return paybills;
    }

    public BuildingMenuSlidingItem getCartables() {
        return cartables;
    }


    public BuildingMenuSlidingItem getCreditorCartables() {
        return creditorCartables;
    }

    public BuildingMenuSlidingItem getAnnouncementsBoard() {
        return announcementsBoard;
    }

    public BuildingMenuSlidingItem getAccountInformation() {
        return accountInformation;
    }

    public BuildingMenuSlidingItem getSetting() {
        return setting;
    }

    public void setDashboard(BuildingMenuSlidingItem dashboard) {
        this.dashboard = dashboard;
    }

    public void setUnits(BuildingMenuSlidingItem units) {
        this.units = units;
    }

    public void setCharges(BuildingMenuSlidingItem charges) {
        this.charges = charges;
    }

    public void setPaybills(BuildingMenuSlidingItem paybills) {
        this.paybills = paybills;
    }

    public void setCartables(BuildingMenuSlidingItem cartables) {
        this.cartables = cartables;
    }

    public void setCreditorCartables(BuildingMenuSlidingItem creditorCartables) {
        this.creditorCartables = creditorCartables;
    }

    public void setAnnouncementsBoard(BuildingMenuSlidingItem announcementsBoard) {
        this.announcementsBoard = announcementsBoard;
    }

    public void setAccountInformation(BuildingMenuSlidingItem accountInformation) {
        this.accountInformation = accountInformation;
    }

    public void setSetting(BuildingMenuSlidingItem setting) {
        this.setting = setting;
    }
}
