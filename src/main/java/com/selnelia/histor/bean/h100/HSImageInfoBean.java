/*
 * Read-only record of one image's details, as the fields address, aperture, date, exposure, iso,
 * length, manufacturer, mode, mtime, size and width. All are text except mtime, and date is the
 * only field code can overwrite.
 */
package com.selnelia.histor.bean.h100;

public class HSImageInfoBean {
    private String address;
    private String aperture;
    private String date;
    private String exposure;
    private String iso;
    private String length;
    private String manufacturer;
    private String mode;
    /**
     * The only numeric field; it reads 0 when never filled.
     */
    private long mtime;
    private String size;
    private String width;

    public String getAddress() {
        return address;
    }

    public String getAperture() {
        return aperture;
    }

    public String getDate() {
        return date;
    }

    /**
     * The sole setter, so date is the one detail a caller can replace once the bean exists.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getExposure() {
        return exposure;
    }

    public String getIso() {
        return iso;
    }

    public String getLength() {
        return length;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMode() {
        return mode;
    }

    public long getMtime() {
        return mtime;
    }

    public String getSize() {
        return size;
    }

    public String getWidth() {
        return width;
    }

}
