/*
 * Plain mutable holder: every field has a getter and a setter and nothing is checked, so callers
 * fill it in and read it back as they need.
 */
package com.lordator.happyzebra.ar.bean;

import android.graphics.Bitmap;

/**
 * One item of the shop: price (score) in gold, prop id, and the kind flags of the equipment and
 * card categories.
 */
public class ShopingBean {
    /**
     * Holds the Bitmap itself, so each item keeps its image in memory for as long as the bean
     * lives.
     */
    private Bitmap icon;
    private int type;
    private int score;
    private String typeName;
    private int proId;
    /**
     * The three flags are independent booleans; nothing here stops more than one from being set,
     * so readers decide which one wins.
     */
    private boolean special;
    private boolean toolLv;
    private boolean card;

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getProId() {
        return proId;
    }

    public void setProId(int proId) {
        this.proId = proId;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isToolLv() {
        return toolLv;
    }

    public void setToolLv(boolean toolLv) {
        this.toolLv = toolLv;
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
    }
}
