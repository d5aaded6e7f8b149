/*
 * Holds fixed, per-role tables of menu entries for searching. The static block fills them once,
 * when the class is first used, and each list keeps its rows in the order they are added. A row
 * names up to three levels, each with a label and a link. In the rows here, either the main-menu
 * link is set and every other field is empty, or the main link is empty and the menu level carries
 * the link. No row here sets a submenu. The lists are public and mutable, so any code can change
 * them after loading.
 */
package com.ixralix.llc.pgei.model;

import java.util.ArrayList;

/**
 * One searchable menu entry of a role: a main menu, a menu under it and a submenu under that, each
 * with its page link (relative to AppData.baseUrl; empty when that level is not a page of its own).
 * SearchActivity shows the first level whose link is non-empty.
 */
public class SearchModel {

    /**
     * The menus of each role, built from the pages that the homes, AdminMethods and the teacher
     * home open.
     */
    public static ArrayList<SearchModel> adminMenusList = new ArrayList<>();
    /**
     * Each role has its own list. The same link, such as "homework/assignment", may appear in more
     * than one role, and only the list that is read decides which entries are offered.
     */
    public static ArrayList<SearchModel> teachermenulist = new ArrayList<>();
    public static ArrayList<SearchModel> studentmenulist = new ArrayList<>();

    /**
     * Absent levels are held as empty strings, never null, in every row built here. Code that
     * tests a link can check isEmpty() on these rows without a null check.
     */
    public String mainMenu, mainmenuLink, menu, menuLink, submenu, submenuLink;

    /**
     * Arguments come in label-then-link pairs for main menu, menu and submenu. They are stored
     * exactly as passed, with no trimming or null check.
     */
    public SearchModel(String mainMenu, String mainmenuLink, String menu, String menuLink, String submenu, String submenuLink) {
        this.mainMenu = mainMenu;
        this.mainmenuLink = mainmenuLink;
        this.menu = menu;
        this.menuLink = menuLink;
        this.submenu = submenu;
        this.submenuLink = submenuLink;
    }

    static {
        //admin: the tiles of Admin_HomeActivity and the choices of AdminMethods
        adminMenusList.add(new SearchModel("Class Management", "", "View Class", "viewclass/class", "", ""));
        // The static block runs after the three list initializers above it, because class
        // initialization runs in textual order, so each list already exists when these adds run.
        // Here the main link is empty, so "viewsection/class" at the menu level is the first
        // non-empty link.
        adminMenusList.add(new SearchModel("Class Management", "", "View Section", "viewsection/class", "", ""));
        adminMenusList.add(new SearchModel("Class Management", "", "Class Routine", "classroutine/class", "", ""));
        adminMenusList.add(new SearchModel("Student Management", "", "View Student", "viewstudent/student", "", ""));
        adminMenusList.add(new SearchModel("Student Management", "", "Add Student", "student_add/student", "", ""));
        // A top-level page. The link sits at the main level and the menu label is empty, so
        // "viewteacher/teacher" is the first non-empty link for this row.
        adminMenusList.add(new SearchModel("Teacher/Staff Management", "viewteacher/teacher", "", "", "", ""));
        adminMenusList.add(new SearchModel("Assignment/Study Material", "", "Home Work", "homework/assignment", "", ""));
        adminMenusList.add(new SearchModel("Assignment/Study Material", "", "Class Work", "classwork/assignment", "", ""));
        adminMenusList.add(new SearchModel("Assignment/Study Material", "", "Daily Notes", "dailynotes/assignment", "", ""));
        adminMenusList.add(new SearchModel("Assignment/Study Material", "", "Study Material", "studymaterial/assignment", "", ""));
        adminMenusList.add(new SearchModel("Exam Management", "", "View Exam", "viewexam/exam", "", ""));
        adminMenusList.add(new SearchModel("Exam Management", "", "Transfer Certificate", "transfercertificate/exam", "", ""));
        // Like the other single-page sections below it, this row has a main-level link and no
        // child menu.
        adminMenusList.add(new SearchModel("Test Management", "viewtest/test", "", "", "", ""));
        adminMenusList.add(new SearchModel("Account Management", "", "Accounting", "accounting/account", "", ""));
        adminMenusList.add(new SearchModel("Account Management", "", "Monthly Report", "monthlyreport/account", "", ""));
        adminMenusList.add(new SearchModel("Payroll Management", "payroll/payroll", "", "", "", ""));
        adminMenusList.add(new SearchModel("Library Management", "library/library", "", "", "", ""));
        adminMenusList.add(new SearchModel("Transport Management", "transport/transport", "", "", "", ""));
        adminMenusList.add(new SearchModel("Hostel Management", "hostel/hostel", "", "", "", ""));
        adminMenusList.add(new SearchModel("Holiday Management", "viewholiday/holiday", "", "", "", ""));
        adminMenusList.add(new SearchModel("Notice Board", "", "View Notice Board", "viewnoticeboard/noticeboard", "", ""));
        adminMenusList.add(new SearchModel("Notice Board", "", "Add Notice", "addnotice/noticeboard", "", ""));
        adminMenusList.add(new SearchModel("Message Box", "", "Compose Message", "compose/message", "", ""));
        adminMenusList.add(new SearchModel("Message Box", "", "Inbox", "inbox/message", "", ""));
        // Last admin row, so it is the last admin entry in list order.
        adminMenusList.add(new SearchModel("Settings", "", "System Settings", "systemsetting/setting", "", ""));

        //teacher: the tiles of Teacher_HomeActivity and the teacher's notice and assignment pages
        teachermenulist.add(new SearchModel("Attendance", "", "View Attendance", "attendance/instructor", "", ""));
        // Teacher rows follow the same two shapes as the admin rows: a menu-level link under a
        // main label, or a main-level link alone.
        teachermenulist.add(new SearchModel("Lesson Plan", "", "Add Lesson Plan", "lessonplan/instructor", "", ""));
        teachermenulist.add(new SearchModel("Class Routine", "classroutine/instructor", "", "", "", ""));
        teachermenulist.add(new SearchModel("Notice Board", "", "All Notices", "noticeboard/instructor", "", ""));
        // This row and the next two differ from "All Notices" only in the suffix after the same
        // "noticeboard/instructor" base path.
        teachermenulist.add(new SearchModel("Notice Board", "", "Events", "noticeboard/instructor/1/events", "", ""));
        teachermenulist.add(new SearchModel("Notice Board", "", "Circular", "noticeboard/instructor/1/circular", "", ""));
        teachermenulist.add(new SearchModel("Notice Board", "", "PTM", "noticeboard/instructor/1/ptm", "", ""));
        teachermenulist.add(new SearchModel("Assignment", "", "Home Work", "homework/assignment", "", ""));
        teachermenulist.add(new SearchModel("Assignment", "", "Class Work", "classwork/assignment", "", ""));
        teachermenulist.add(new SearchModel("Assignment", "", "Daily Notes", "dailynotes/assignment", "", ""));
        teachermenulist.add(new SearchModel("Assignment", "", "Study Material", "studymaterial/assignment", "", ""));
        teachermenulist.add(new SearchModel("Message Box", "", "Compose Message", "compose/message", "", ""));
        teachermenulist.add(new SearchModel("Profile", "profile/instructor", "", "", "", ""));

        //student: the tiles and buttons of Student_HomeActivity
        studentmenulist.add(new SearchModel("View Subject", "subject/student", "", "", "", ""));
        // A top-level student page with its link at the main level.
        studentmenulist.add(new SearchModel("Time Table", "classroutine/student", "", "", "", ""));
        studentmenulist.add(new SearchModel("Exam", "", "Exam Schedules", "viewexamschedule/student", "", ""));
        studentmenulist.add(new SearchModel("Exam", "", "View MarkSheet", "viewmarks/student", "", ""));
        studentmenulist.add(new SearchModel("Fees", "", "Fees Payment", "payment/student", "", ""));
        // Both fee rows share the "Fees" main label but have distinct links, so the two appear as
        // separate entries.
        studentmenulist.add(new SearchModel("Fees", "", "Pay Fees", "payfees/student", "", ""));
        studentmenulist.add(new SearchModel("Library", "", "View Books", "viewbook/student", "", ""));
        studentmenulist.add(new SearchModel("Library", "", "Return Book", "returnbook/student", "", ""));
        studentmenulist.add(new SearchModel("View Transport", "transport/student", "", "", "", ""));
        studentmenulist.add(new SearchModel("View Hostel", "hostel/student", "", "", "", ""));
        studentmenulist.add(new SearchModel("Assignment", "", "Home Work", "homework/assignment", "", ""));
        studentmenulist.add(new SearchModel("Assignment", "", "Class Work", "classwork/assignment", "", ""));
        studentmenulist.add(new SearchModel("Assignment", "", "Study Material", "studymaterial/assignment", "", ""));
        studentmenulist.add(new SearchModel("Notice Board", "", "All Notices", "noticeboard/student", "", ""));
        // These notice rows mirror the teacher's notice rows, with "student" in place of
        // "instructor" in the base path.
        studentmenulist.add(new SearchModel("Notice Board", "", "Events", "noticeboard/student/1/events", "", ""));
        studentmenulist.add(new SearchModel("Notice Board", "", "Circular", "noticeboard/student/1/circular", "", ""));
        studentmenulist.add(new SearchModel("Notice Board", "", "PTM", "noticeboard/student/1/ptm", "", ""));
        studentmenulist.add(new SearchModel("Test", "", "Test Papers", "mytest/test", "", ""));
        studentmenulist.add(new SearchModel("Test", "", "Daily Quiz", "dailyquiz/test", "", ""));
        // Last row of the student list.
        studentmenulist.add(new SearchModel("Profile", "profile/student", "", "", "", ""));
    }
}
