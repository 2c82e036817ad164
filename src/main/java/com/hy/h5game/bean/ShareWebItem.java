/*
 * Holds a web-page share request: title, description, link and thumbnail URL.
 */
package com.hy.h5game.bean;

public class ShareWebItem {
    public String title;
    public String description;
    public String url;
    public String thumbUrl;
}
