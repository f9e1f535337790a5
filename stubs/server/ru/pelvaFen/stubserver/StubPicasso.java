/*
 * Stand-in for the picture hosts the controllers download thumbnails from (images.example,
 * i.wallpaper-host.example, not reachable here): a Picasso downloader that sends their /thumb/ID.jpg
 * to the current stub server, for the tests and the start command.
 */
package ru.pelvaFen.stubserver;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class StubPicasso implements Downloader {

    private static final List<String> HOSTS = Arrays.asList("images.example", "i.wallpaper-host.example");

    /** The server the hosts go to: one Picasso singleton serves every test, each with its server. */
    private static volatile String sServerUrl;

    /**
     * Sends the hosts to this server from now on; the first call sets Picasso's singleton (it can be
     * set once), with no memory cache so that each load asks the server.
     */
    public static synchronized void install(Context context, StubServer server) {
        if (sServerUrl == null) {
            Picasso.setSingletonInstance(new Picasso.Builder(context)
                    .downloader(new StubPicasso()).memoryCache(Cache.NONE).build());
        }
        sServerUrl = server.url();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        String url = HOSTS.contains(uri.getHost()) ? sServerUrl + uri.getPath() : uri.toString();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        if (connection.getResponseCode() >= 300) {
            connection.disconnect();
            throw new IOException(connection.getResponseCode() + " " + url);
        }
        return new Response(connection.getInputStream(), false, connection.getContentLength());
    }

    @Override
    public void shutdown() {
    }
}
