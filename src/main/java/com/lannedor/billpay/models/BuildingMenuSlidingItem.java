package com.lannedor.billpay.models;

/**
 * One entry of a building's side menu (BuildingMenuSliding). Nothing in the app reads an entry's
 * contents yet, so it holds none.
 */
public class BuildingMenuSlidingItem {
}
