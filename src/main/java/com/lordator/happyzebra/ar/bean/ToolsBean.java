/*
 * Mutable holder for one backpack cell. Tool's get…Tools builders fill it, and ToolsAdapter or
 * FaceAdapter shows it. Which fields matter depends on type; the rest keep their defaults of 0,
 * false or null, and nothing here checks that they agree with type.
 */
package com.lordator.happyzebra.ar.bean;

import android.graphics.Bitmap;

/**
 * One item of the backpack: a prop with its stock, a face, a halo, a card or a piece of equipment,
 * told apart by type.
 */
public class ToolsBean {
    /**
     * Holds the Bitmap itself, so every cell in a list keeps its image in memory while the list is
     * held.
     */
    private Bitmap icon;
    private int type;
    private int number;
    private int prop_id;
    private boolean showNumber;
    private String face_id;
    /**
     * clickable and click are two separate flags with their own accessors; note that getClickable
     * uses the get prefix, not is.
     */
    private boolean clickable;
    private int cradValue;
    private String cardsn;
    private boolean click;
    private String equipname;

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getProp_id() {
        return prop_id;
    }

    public void setProp_id(int prop_id) {
        this.prop_id = prop_id;
    }

    public boolean isShowNumber() {
        return showNumber;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

    public String getFace_id() {
        return face_id;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public boolean getClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getCradValue() {
        return cradValue;
    }

    public void setCradValue(int cradValue) {
        this.cradValue = cradValue;
    }

    public String getCardsn() {
        return cardsn;
    }

    public void setCardsn(String cardsn) {
        this.cardsn = cardsn;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public String getEquipname() {
        return equipname;
    }

    public void setEquipname(String equipname) {
        this.equipname = equipname;
    }
}
