/*
 * Flat holder for twenty-two public string fields, all assigned in one constructor with no checks.
 * Any field may be null or empty as passed, and even fields such as start_date and periodsno are
 * kept as raw strings, so any parsing is up to the reader.
 */
package com.ixralix.llc.pgei.model;

public class LessonPlanData {

    public String planID, curriculumID, userID, classID, subjectID, lessonID, teacher_id, clientID, holidaysno, periodsno, amounttaught, oralwritten, assignment,
            teachernotes, remarks, topic, start_date, end_date, cname, sbname, name, chaptername;

    /**
     * Every argument is a positional string, so a call that swaps two of them still compiles and
     * stores values in the wrong fields. The order here matches the field declarations, from
     * planID through chaptername.
     */
    public LessonPlanData(String planID, String curriculumID, String userID, String classID, String subjectID, String lessonID, String teacher_id, String clientID, String holidaysno, String periodsno, String amounttaught, String oralwritten, String assignment, String teachernotes, String remarks, String topic, String start_date, String end_date, String cname, String sbname, String name, String chaptername) {
        this.planID = planID;
        this.curriculumID = curriculumID;
        this.userID = userID;
        this.classID = classID;
        this.subjectID = subjectID;
        this.lessonID = lessonID;
        this.teacher_id = teacher_id;
        this.clientID = clientID;
        this.holidaysno = holidaysno;
        this.periodsno = periodsno;
        this.amounttaught = amounttaught;
        this.oralwritten = oralwritten;
        this.assignment = assignment;
        this.teachernotes = teachernotes;
        this.remarks = remarks;
        this.topic = topic;
        this.start_date = start_date;
        this.end_date = end_date;
        this.cname = cname;
        this.sbname = sbname;
        this.name = name;
        this.chaptername = chaptername;
    }
}
