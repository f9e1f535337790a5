/*
 * Builds the query map for the menu call from the two languages, the configured app name, the
 * store taken from the application id, and the install's id.
 */
package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.ConfigHelper;

/**
 * Builds the parameters of the server's calls.
 */
public class RequestHelper {

    public static Map<String, Object> getSectionData(String lang, String langDef) {
        Map<String, Object> params = new HashMap<>();
        params.put("lang", lang);
        params.put("langdef", langDef);
        params.put("app", ConfigHelper.getAppRequest());
        params.put("market", ConfigHelper.getMarket());
        // The first call creates and stores a random id, so every later request sends the same
        // one.
        params.put("user", FonApplication.getInstance().getIdentificator());
        return params;
    }
}
