package com.welrefen.driving.daily.ui.main.item;

/**
 * One car of the car-number lists (also stored as JSON in the search history).
 */
public final class CarNumberItem {
    public String carNo;
    public String assignType;
    public String carType;
    public String useYn;

    public CarNumberItem() {
    }
}
