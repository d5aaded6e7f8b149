/*
 * Shared model with four static lists and five constructors, each setting a different subset of
 * public fields. Which fields are meaningful depends on the constructor used, and the others stay
 * null, with isChecked left false.
 */
package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

public class LessonplanModel {

    /**
     * These lists are static, so they last for the whole process and are shared by every caller.
     * No constructor adds to them.
     */
    public static ArrayList<LessonplanModel> classList = new ArrayList<>();
    public static ArrayList<LessonplanModel> subjectList = new ArrayList<>();
    public static ArrayList<LessonplanModel> lessonList = new ArrayList<>();
    public static ArrayList<LessonplanModel> topicList = new ArrayList<>();
    public String name, classID, subjectID, curriculumID, userID, branchID, topic, teacherID,
            subjectCode, topicID, name_numeric, description;
    public boolean isChecked;

    public LessonplanModel(String classID, String branchID, String name, String name_numeric) {
        this.classID = classID;
        this.branchID = branchID;
        this.name = name;
        this.name_numeric = name_numeric;
    }

    public LessonplanModel(String subjectID, String name) {
        this.subjectID = subjectID;
        this.name = name;
    }
    public LessonplanModel(String curriculumID, String userID, String subjectID, String classID, String name, String description) {
        this.curriculumID = curriculumID;
        this.userID = userID;
        this.subjectID = subjectID;
        this.classID = classID;
        this.name = name;
        this.description = description;
    }

    /**
     * A boolean third argument selects this overload. A String or null third argument selects the
     * (teacherID, name, tag) overload instead, because null cannot convert to boolean.
     */
    public LessonplanModel(String topicID, String name, boolean isChecked) {
        this.topicID = topicID;
        this.name = name;
        this.isChecked = isChecked;
    }
    // The third argument is unused; it only sets this overload apart from (subjectID, name).
    public LessonplanModel(String teacherID, String name, String tag) {
        this.teacherID = teacherID;
        this.name = name;
    }

}
