package ru.pelvaFen.wallpapers.auto.entities;

/**
 * The server's answer to the returning-user check: whether wallpapers were added since the user's
 * previous call.
 */
public class NeedOld {

    private boolean old;

    public boolean getOld() {
        return old;
    }
}
