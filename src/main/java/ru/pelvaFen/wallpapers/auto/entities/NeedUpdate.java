package ru.pelvaFen.wallpapers.auto.entities;

/**
 * The server's answer to the update check: the package to install and its latest version code.
 */
public class NeedUpdate {

    private String name;
    private int ver;

    public String getName() {
        return name;
    }

    public int getVer() {
        return ver;
    }
}
