/*
 * One record of eight public strings, all set together by the constructor, plus a static list
 * shared across the whole process.
 */
package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class AttendanceModel {

    /**
     * The constructor never adds to this list, so callers fill and clear it themselves.
     */
    public static ArrayList<AttendanceModel> attendanceList = new ArrayList<>();
    public String title, date, month, year, status, weekoff, type, completeDate;

    public AttendanceModel(String title, String date, String month, String year, String status, String weekoff, String type, String completeDate) {
        this.title = title;
        this.date = date;
        this.month = month;
        this.year = year;
        this.status = status;
        this.weekoff = weekoff;
        this.type = type;
        this.completeDate = completeDate;
    }
}
