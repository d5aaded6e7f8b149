/*
 * Plain holder of public string fields, filled in one of two separate groups depending on which
 * constructor is used.
 */
package com.ixralix.llc.pgei.model;

public class AddStudentModel {

    public String sessionID, start_year, end_year, start_month, end_month, feeCatID, name;

    public AddStudentModel(String sessionID, String start_year,String end_year,String start_month,String end_month) {
        this.sessionID = sessionID;
        this.start_year = start_year;
        this.end_year = end_year;
        this.start_month = start_month;
        this.end_month = end_month;
    }
    /**
     * Only feeCatID and name are set here. The five session and date fields stay null, just as
     * this pair stays null under the other constructor.
     */
    public AddStudentModel(String feeCatID,String name ) {
        this.feeCatID = feeCatID;
        this.name = name;
    }
}
