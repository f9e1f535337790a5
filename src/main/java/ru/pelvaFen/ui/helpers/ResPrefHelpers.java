package ru.pelvaFen.ui.helpers;

import java.util.Arrays;
import java.util.List;

/**
 * The picture sizes the user can ask the server for, as "WxH".
 */
public class ResPrefHelpers {

    private static final List<String> RES = Arrays.asList(
            "480x800", "720x1280", "1080x1920", "1440x2560", "1080x2340", "1440x3200");

    public static ResPrefHelpers load() {
        return new ResPrefHelpers();
    }

    public List<String> getRes() {
        return RES;
    }
}
