/*
 * Holds one data entry: a type label, a numeric value, a color string and a time string, all set
 * by the constructor and changeable through setters. The separate sw field is not set by the
 * constructor, so it stays 0 until setSw is called.
 */
package com.weldera.androidprison.view.xppiechart.Bean;

public class CakeValue {

    private String itemType;
    private double value;

    private String colors;

    private String timeData;

    public String getTimeData() {
        return timeData;
    }

    public void setTimeData(String timeData) {
        this.timeData = timeData;
    }

    private int sw;
    public CakeValue(String itemType, double value, String colors,String timeData)
    {
        this.itemType = itemType;
        this.value = value;
        this.colors = colors;
        this.timeData = timeData;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    /**
     * Reads the value field passed to the constructor or to setItemValue.
     */
    public double getItemValue() {

        return value;
    }

    public void setItemValue(double value) {
        this.value = value;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public int getSw() {
        return sw;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }
}
