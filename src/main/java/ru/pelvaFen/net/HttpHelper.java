package ru.pelvaFen.net;

import retrofit.RestAdapter;

/**
 * The wallpaper server's address and the Retrofit service on it. BASE_URL is a setting: the
 * system property "wallpapers.server" overrides the default, and the service follows a change.
 */
public class HttpHelper {

    public static String BASE_URL = System.getProperty("wallpapers.server", "https://wallpapers-app.example/api");

    public static int mScreenWidth;
    public static int mScreenHeigth;

    private static final HttpHelper sInstance = new HttpHelper();

    private HttpService mHttpService;
    private String mServiceUrl;

    public static HttpHelper getInstance() {
        return sInstance;
    }

    public synchronized HttpService getHttpService() {
        if (mHttpService == null || !BASE_URL.equals(mServiceUrl)) {
            mServiceUrl = BASE_URL;
            mHttpService = new RestAdapter.Builder()
                    .setEndpoint(BASE_URL)
                    .build()
                    .create(HttpService.class);
        }
        return mHttpService;
    }
}
