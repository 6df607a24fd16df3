package com.syrifen.cloudcard.ui.bean;

/**
 * A feedback photo: type "0" is the add cell, "1" a chosen photo at imagePath.
 */
public class PhotoUpLoadEnitity {
    private String type;
    private String imagePath;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
