/*
 * The menu answer that Retrofit's converter fills from JSON by field name. A key missing from the
 * answer leaves its string field null and its number field 0. Callers pass these values on to
 * ConfigHelper, Domain and the static fields of FonApplication.
 */
package ru.pelvaFen.net.responses;

import ru.pelvaFen.net.entities.Section;

/**
 * The server's menu answer: its sections with their counts, and the app's config.
 */
public class SectionRes {

    private Section[] sort;
    /**
     * These two are public and read directly; the others go through getters.
     */
    public int nice;
    /**
     * Domain.saveDomain ignores null, so a missing domain keeps the stored host.
     */
    public String domain;
    private int newCountItem;
    private String newApp;
    /**
     * ConfigHelper.setAppRequest ignores null, so the stored app name stays when this is absent.
     */
    private String app;
    /**
     * Given to ConfigHelper.setPro, a null removes the stored package and isShowPRO turns false.
     */
    private String pro;
    private String developer;
    private String adMob;
    private int adShow;
    private int adStop;
    private long utime;
    private int version;
    private int noads;
    private int rate;
    private int rezerv;

    public Section[] getSort() {
        return sort;
    }

    public int getNewCountItem() {
        return newCountItem;
    }

    public String getNewApp() {
        return newApp;
    }

    public String getApp() {
        return app;
    }

    public String getPro() {
        return pro;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getAdMob() {
        return adMob;
    }

    public int getAdShow() {
        return adShow;
    }

    public int getAdStop() {
        return adStop;
    }

    public long getUtime() {
        return utime;
    }

    public int getVersion() {
        return version;
    }

    public int getNoads() {
        return noads;
    }

    public int getRate() {
        return rate;
    }

    public int getRezerv() {
        return rezerv;
    }
}
