package ru.pelvaFen.ui.events;

/**
 * The menu is to be redrawn; newVersion tells whether a newer version of the app is out.
 */
public class UpdateMenu {

    private final boolean newVersion;

    public UpdateMenu(boolean newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isNewVersion() {
        return newVersion;
    }
}
