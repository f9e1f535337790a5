/*
 * The Retrofit 1 interfaces for the wallpaper server. HttpHelper builds the top-level one on
 * BASE_URL. Calls with a Callback run in the background and report back through it, while calls
 * that return a value block the calling thread. The nested interfaces group calls by purpose and
 * are created from a RestAdapter separately.
 */
package ru.pelvaFen.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import ru.pelvaFen.net.responses.DeleteUser;
import ru.pelvaFen.net.responses.SectionRes;
import ru.pelvaFen.wallpapers.auto.entities.BestImgRes;
import ru.pelvaFen.wallpapers.auto.entities.NeedNew;
import ru.pelvaFen.wallpapers.auto.entities.NeedOld;
import ru.pelvaFen.wallpapers.auto.entities.NeedUpdate;

/**
 * The wallpaper server's calls (Retrofit 1).
 */
public interface HttpService {

    /**
     * The params map becomes query parameters; RequestHelper.getSectionData builds it.
     */
    @GET("/sections")
    void getSections(@QueryMap Map<String, Object> params, Callback<SectionRes> callback);

    interface BestImageService {
        /**
         * Synchronous call that returns the decoded body directly, so it must not run on Android's
         * main thread.
         */
        @GET("/best/day")
        BestImgRes bestPicture(@Query("app") String app);

        @GET("/best/week")
        BestImgRes bestWeekPicture(@Query("app") String app);

        @GET("/best/month")
        BestImgRes bestMonthPicture(@Query("app") String app);
    }

    interface UpdateService {
        /**
         * Update, new-app and returning-user checks all call /app and differ only in the type the
         * answer is decoded into.
         */
        @GET("/app")
        void getUpdate(@QueryMap Map<String, Object> params, Callback<NeedUpdate> callback);
    }

    interface NewService {
        @GET("/app")
        void getNew(@QueryMap Map<String, Object> params, Callback<NeedNew> callback);
    }

    interface OldService {
        @GET("/app")
        void getOld(@QueryMap Map<String, Object> params, Callback<NeedOld> callback);
    }

    interface DelUser {
        /**
         * The params go in a form-encoded POST body rather than the URL.
         */
        @FormUrlEncoded
        @POST("/user/delete")
        void getDel(@FieldMap Map<String, Object> params, Callback<DeleteUser> callback);
    }
}
