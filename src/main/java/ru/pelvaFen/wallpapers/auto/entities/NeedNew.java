package ru.pelvaFen.wallpapers.auto.entities;

/**
 * The server's answer to the new-app check: the package of another app to suggest, or none.
 */
public class NeedNew {

    private String name;

    public String getName() {
        return name;
    }
}
