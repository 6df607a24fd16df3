/*
 * Mutable holder for one app tile; fields are set one by one through setters and read back as they
 * stand, and isEmpty treats a tile without an id as padding.
 */
package com.syrifen.cloudcard.api.json;

import android.graphics.Bitmap;

/**
 * An app tile: its id, name, type (native, h5 or h5app), address and icon.
 */
public class App {
    private String appId;
    private String name;
    private String type;
    private String url;
    /**
     * The icon may come as a loaded bitmap, a remote address or a resource id; this class prefers
     * none of them, the caller decides which to use.
     */
    private Bitmap image;
    private String imageUrl;
    private int imageResId;
    private String module;
    /**
     * Position of the tile; 0 until set.
     */
    private int index;

    /**
     * Leaves appId null, so the tile counts as empty until setAppId gives it an id.
     */
    public App() {
    }

    /**
     * Sets only id and type; the other fields stay null or 0 until set.
     */
    public App(String appId, String type) {
        this.appId = appId;
        this.type = type;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** A padding tile of a grid has no app. */
    public boolean isEmpty() {
        return appId == null;
    }
}
