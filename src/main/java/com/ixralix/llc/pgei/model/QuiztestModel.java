/*
 * One record of thirteen public strings, kept in either of two static lists that no constructor
 * fills.
 */
package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class QuiztestModel {

    public static ArrayList<QuiztestModel> quizDataList = new ArrayList<>();
    public static ArrayList<QuiztestModel> testDataList = new ArrayList<>();
    public String title, login_code, image, start_time, end_time, institute_name, subject_name, testType, testID, duration,
            amount, classstr, totalquestion;

    /**
     * Parameter order differs from the field declarations: amount comes tenth and duration
     * eleventh, so callers must pass them in that order. Because assignment is by name, each value
     * still lands in its own field.
     */
    public QuiztestModel(String title, String login_code, String image, String start_time, String end_time, String institute_name, String subject_name, String testType, String testID, String amount, String duration, String classstr, String totalquestion) {
        this.title = title;
        this.login_code = login_code;
        this.image = image;
        this.start_time = start_time;
        this.end_time = end_time;
        this.institute_name = institute_name;
        this.subject_name = subject_name;
        this.testType = testType;
        this.testID = testID;
        this.duration = duration;
        this.amount = amount;
        this.classstr = classstr;
        this.totalquestion = totalquestion;
    }
}
