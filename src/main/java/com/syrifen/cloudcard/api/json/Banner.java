/*
 * Mutable holder for one home-page banner, filled through setters; its fields match the url,
 * imageUrl, module and index fields of App, without an id or bitmap.
 */
package com.syrifen.cloudcard.api.json;

/**
 * A banner of the home page: its picture and the page it opens.
 */
public class Banner {
    private String url;
    private String imageUrl;
    private String module;
    /**
     * Position among banners; 0 until set.
     */
    private int index;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
}
