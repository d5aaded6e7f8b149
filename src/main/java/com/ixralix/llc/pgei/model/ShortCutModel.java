package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class ShortCutModel {

    /**
     * The shortcut menu of the logged-in user; static and shared by the homes and their sliders,
     * so each loader clears it before filling it again.
     */
    public static ArrayList<ShortCutModel> shortCutItemList = new ArrayList<>();
    /**
     * imgUrl is the image as the server sends it: either a full s3.amazonaws address or a path
     * under the site's "admin/" folder. url is the page path relative to AppData.baseUrl.
     */
    public String title, imgUrl, url;

    /**
     * The image argument is kept as imgUrl exactly as given, whether it is a full address or a
     * path under "admin/".
     */
    public ShortCutModel(String title, String image, String url) {
        this.title = title;
        this.imgUrl = image;
        this.url = url;
    }
}
