/*
 * One record of ten public strings set in a single constructor, plus a static list for holding
 * records across the process.
 */
package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class NoticeModel {

    public static ArrayList<NoticeModel> noticeList = new ArrayList<>();
    public String noticeID, title, notice, image, noticefor, noticeType, branchName, startdate, insert_date, download;

    /**
     * Parameters follow field order, but all are strings, so swapped arguments compile and land in
     * the wrong field.
     */
    public NoticeModel(String noticeID, String title, String notice, String image, String noticefor,
                       String noticeType, String branchName, String startdate, String insert_date, String download) {
        this.noticeID = noticeID;
        this.title = title;
        this.notice = notice;
        this.image = image;
        this.noticefor = noticefor;
        this.noticeType = noticeType;
        this.branchName = branchName;
        this.startdate = startdate;
        this.insert_date = insert_date;
        this.download = download;
    }
}
