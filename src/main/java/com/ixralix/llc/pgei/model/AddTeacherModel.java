/*
 * Holds public string fields set by four constructors that Java tells apart by argument count
 * (one, two, three or four strings). Each constructor fills its own subset and leaves the rest
 * null.
 */
package com.ixralix.llc.pgei.model;

public class AddTeacherModel {

    public String usertype, usertypevalue, departmentID, designationID, staffRole, departmentName,
            designationName, type;

    public AddTeacherModel(String usertype, String usertypevalue) {
        this.usertype = usertype;
        this.usertypevalue = usertypevalue;
    }

    public AddTeacherModel(String departmentID, String departmentName, String type) {

        this.departmentID = departmentID;
        this.departmentName = departmentName;
        this.type = type;
    }

    /**
     * Shares departmentID and type with the three-argument form but adds designationID second, so
     * the name argument shifts to third place.
     */
    public AddTeacherModel(String departmentID, String designationID, String designationName, String type) {

        this.departmentID = departmentID;
        this.designationID = designationID;
        this.designationName = designationName;
        this.type = type;
    }
    public AddTeacherModel(String staffRole) {


        this.staffRole = staffRole;

    }
}
