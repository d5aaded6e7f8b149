package com.ixralix.llc.pgei.utilclass;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixralix.llc.pgei.control.AppData;

/**
 * The school server setting and small screen helpers.
 */
public class UtilityFunctions {

    /**
     * The one setting that names the school server: the system property "school.server"
     * (default http://localhost:8080/), always ending with "/".
     */
    public static String serverUrl() {
        String url = System.getProperty("school.server", "http://localhost:8080/");
        // getProperty's default only covers a missing property; a blank value falls back here too.
        if (url == null || url.trim().isEmpty()) {
            url = "http://localhost:8080/";
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * Points AppData.baseUrl at the school server when nothing has set it yet (before login, or
     * after logout). A base URL set from a login answer is kept.
     */
    public static void setBaseUrl() {
        if (AppData.baseUrl == null || AppData.baseUrl.isEmpty()) {
            AppData.baseUrl = serverUrl();
        }
    }

    /**
     * The width in dp of one notice card in the home strip: two and a half cards fill the screen
     * width.
     */
    public static float getWidthPixel(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Falls back to 1 so a zero density cannot divide by zero.
        float density = metrics.density > 0 ? metrics.density : 1f;
        // At 1080 px and density 3.0: 1080 / 3.0 = 360 dp, and 360 / 2.5 = 144 dp per card.
        return (metrics.widthPixels / density) / 2.5f;
    }
}
