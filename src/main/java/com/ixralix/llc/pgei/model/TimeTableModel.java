package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class TimeTableModel {

    /**
     * The whole week's routine as last loaded; the weekday tabs copy their day's entries out of
     * it.
     */
    public static ArrayList<TimeTableModel> timetableList = new ArrayList<>();
    /**
     * All values are kept as strings exactly as passed; day is the weekday's name and
     * ending_ampm the "AM"/"PM" marker shown after the end time.
     */
    public String routineID, classID, subjectID, startTime, endTime, day, subjectName, className,
            teachername, ending_ampm;

    /**
     * The argument order matches the field order below. Every value is a string, so a swapped
     * pair, such as startTime and endTime, compiles and only shows up on screen.
     */
    public TimeTableModel(String routineID, String classID, String subjectID, String startTime, String endTime,
                          String day, String subjectName, String className, String teachername, String ending_ampm) {
        this.routineID = routineID;
        this.classID = classID;
        this.subjectID = subjectID;
        this.startTime = startTime;
        this.endTime = endTime;
        this.day = day;
        this.subjectName = subjectName;
        this.className = className;
        this.teachername = teachername;
        this.ending_ampm = ending_ampm;
    }
}
