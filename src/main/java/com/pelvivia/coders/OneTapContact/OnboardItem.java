/*
 * A mutable holder for one intro page, filled through its setters. Fields that are never set stay
 * 0 or null.
 */
package com.pelvivia.coders.OneTapContact;

/** One intro page: its image resource, header and description. */
public class OnboardItem {
    private int imageRes;
    private String header;
    private String description;

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
