/*
 * One city entry parsed from JSON; its boxed coordinates may be null.
 */
package com.mpaas.tinyapi.city.view;

import java.io.Serializable;

public class City implements Serializable {
    public String adcode;
    public String name;
    public Double latitude;
    public Double longitude;
    public String pinyin;
}
