package com.ixralix.llc.pgei.databasehelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences: the logged-in user, the school, the role's details, the web
 * session, the slides status, the push token, the rate prompt times and the admin dashboard.
 * Every getter returns its values in its saver's argument order (callers read the arrays by
 * position) and gives "" or 0 for anything not stored yet, never null.
 */
public class DataStoring {

    /**
     * Renaming the file starts from empty preferences: the user reads as logged out, and the
     * slides, token and rate times are gone.
     */
    private static final String PREFS_NAME = "pgei_data";

    // user (saveData)
    private static final String EMAIL = "email", PASSWORD = "password", USER_TYPE = "userType", NAME = "name",
            IMAGE = "image", USER_ID = "userID", API_KEY = "apiKey", WEBSITE = "website", BACKUP_SITE = "backupSite",
            THEME = "theme", CLIENT_ID = "clientID", USER_ROLE = "userRole", BRANCH_ID = "branchID", PHONE = "phone";
    // school (saveSchoolLogo)
    private static final String SCHOOL_NAME = "school_name", SCHOOL_CODE = "school_code", SCHOOL_BANNER = "school_banner",
            SCHOOL_PROFILE = "school_profile", SCHOOL_SHORT_NAME = "school_shortName";
    // admin (saveAdminDetail)
    private static final String ADMIN_NAME = "admin_name", ADMIN_CODE = "admin_code", ADMIN_BANNER = "admin_banner",
            ADMIN_LOGO = "admin_logo";
    // student (saveStudentDetail)
    private static final String STD_NAME = "student_name", STD_CODE = "student_code", STD_CLASS_ID = "student_classID",
            STD_CLASS_NAME = "student_className", STD_USERNAME = "student_username", STD_SEX = "student_sex",
            STD_BANNER = "student_banner", STD_PROFILE = "student_profile", STD_BIRTHDAY = "student_birthday",
            STD_FATHER = "student_father", STD_MOTHER = "student_mother";
    // teacher (saveTeacherDetail)
    private static final String TCH_NAME = "teacher_name", TCH_CODE = "teacher_code", TCH_DESIGNATION = "teacher_designation",
            TCH_USERNAME = "teacher_username", TCH_BANNER = "teacher_banner", TCH_PROFILE = "teacher_profile",
            TCH_SEX = "teacher_sex";
    // web session (setSessionId)
    private static final String SESSION_ID = "session_id", COOKIE_ID = "cookie_id";
    // kept by clearUser
    private static final String SLIDES = "slides_status", TOKEN = "token", TOKEN_SENT = "token_sent",
            RATER_FIRST_LAUNCH = "rater_firstLaunch", RATER_LAUNCH_COUNT = "rater_launchCount", RATER_RATED = "rater_rated";
    // dashboard (dashBoardData), stored as dashboard_0 .. dashboard_14
    private static final String DASHBOARD = "dashboard_";
    /**
     * Must match the 15 values that dashBoardData writes. A smaller size drops the last ones, and
     * a larger one reads 0 for keys never written.
     */
    private static final int DASHBOARD_SIZE = 15;

    private final SharedPreferences preferences;

    public DataStoring(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        String value = preferences.getString(key, "");
        // Keeps the promise that getters never return null.
        return value == null ? "" : value;
    }

    private static String nn(String value) {
        return value == null ? "" : value;
    }

    /**
     * Stores the logged-in user. getUserData reads it back as 0 name, 1 image, 2 userID, 3 apiKey,
     * 4 theme, 5 website, 6 backupSite, 7 clientID, 8 userRole, 9 email, 10 password, 11 userType,
     * 12 branchID, 13 phone; getUserDetail is the userType.
     */
    public void saveData(String email, String password, String userType, String name, String image, String userID,
                         String apiKey, String website, String backupSite, String theme, String clientID,
                         String userRole, String branchID, String phone) {
        // A null argument is stored as "". apply updates memory at once and writes to disk in the
        // background.
        preferences.edit()
                .putString(EMAIL, nn(email))
                .putString(PASSWORD, nn(password))
                .putString(USER_TYPE, nn(userType))
                .putString(NAME, nn(name))
                .putString(IMAGE, nn(image))
                .putString(USER_ID, nn(userID))
                .putString(API_KEY, nn(apiKey))
                .putString(WEBSITE, nn(website))
                .putString(BACKUP_SITE, nn(backupSite))
                .putString(THEME, nn(theme))
                .putString(CLIENT_ID, nn(clientID))
                .putString(USER_ROLE, nn(userRole))
                .putString(BRANCH_ID, nn(branchID))
                .putString(PHONE, nn(phone))
                .apply();
    }

    public String[] getUserData() {
        // This is not saveData's argument order: it is 0 name, 1 image, 2 userID, and on as listed
        // on saveData. Callers read by these positions.
        return new String[]{get(NAME), get(IMAGE), get(USER_ID), get(API_KEY), get(THEME), get(WEBSITE),
                get(BACKUP_SITE), get(CLIENT_ID), get(USER_ROLE), get(EMAIL), get(PASSWORD), get(USER_TYPE),
                get(BRANCH_ID), get(PHONE)};
    }

    /**
     * The stored user type ("administrator", "instructor" or "student"), "" when nobody is logged
     * in.
     */
    public String getUserDetail() {
        return get(USER_TYPE);
    }

    public void saveSchoolLogo(String name, String code, String banner, String profile, String shortName) {
        preferences.edit()
                .putString(SCHOOL_NAME, nn(name))
                .putString(SCHOOL_CODE, nn(code))
                .putString(SCHOOL_BANNER, nn(banner))
                .putString(SCHOOL_PROFILE, nn(profile))
                .putString(SCHOOL_SHORT_NAME, nn(shortName))
                .apply();
    }

    /**
     * 0 name, 1 code, 2 banner, 3 profile (logo), 4 short name.
     */
    public String[] getSchoolLogo() {
        return new String[]{get(SCHOOL_NAME), get(SCHOOL_CODE), get(SCHOOL_BANNER), get(SCHOOL_PROFILE),
                get(SCHOOL_SHORT_NAME)};
    }

    public void saveAdminDetail(String name, String code, String banner, String logo) {
        preferences.edit()
                .putString(ADMIN_NAME, nn(name))
                .putString(ADMIN_CODE, nn(code))
                .putString(ADMIN_BANNER, nn(banner))
                .putString(ADMIN_LOGO, nn(logo))
                .apply();
    }

    /**
     * 0 name, 1 code, 2 banner, 3 logo.
     */
    public String[] getAdminData() {
        return new String[]{get(ADMIN_NAME), get(ADMIN_CODE), get(ADMIN_BANNER), get(ADMIN_LOGO)};
    }

    public void saveStudentDetail(String name, String code, String classID, String className, String username,
                                  String sex, String banner, String profile, String birthday, String father,
                                  String mother) {
        preferences.edit()
                .putString(STD_NAME, nn(name))
                .putString(STD_CODE, nn(code))
                .putString(STD_CLASS_ID, nn(classID))
                .putString(STD_CLASS_NAME, nn(className))
                .putString(STD_USERNAME, nn(username))
                .putString(STD_SEX, nn(sex))
                .putString(STD_BANNER, nn(banner))
                .putString(STD_PROFILE, nn(profile))
                .putString(STD_BIRTHDAY, nn(birthday))
                .putString(STD_FATHER, nn(father))
                .putString(STD_MOTHER, nn(mother))
                .apply();
    }

    /**
     * 0 school name, 1 code, 2 classID, 3 className, 4 username, 5 sex, 6 banner, 7 profile,
     * 8 birthday, 9 father, 10 mother.
     */
    public String[] getStudentData() {
        return new String[]{get(STD_NAME), get(STD_CODE), get(STD_CLASS_ID), get(STD_CLASS_NAME), get(STD_USERNAME),
                get(STD_SEX), get(STD_BANNER), get(STD_PROFILE), get(STD_BIRTHDAY), get(STD_FATHER), get(STD_MOTHER)};
    }

    public void saveTeacherDetail(String name, String code, String designation, String username, String banner,
                                  String profile, String sex) {
        preferences.edit()
                .putString(TCH_NAME, nn(name))
                .putString(TCH_CODE, nn(code))
                .putString(TCH_DESIGNATION, nn(designation))
                .putString(TCH_USERNAME, nn(username))
                .putString(TCH_BANNER, nn(banner))
                .putString(TCH_PROFILE, nn(profile))
                .putString(TCH_SEX, nn(sex))
                .apply();
    }

    /**
     * 0 school name, 1 code, 2 designation, 3 username, 4 banner, 5 profile, 6 sex.
     */
    public String[] getTeacherData() {
        return new String[]{get(TCH_NAME), get(TCH_CODE), get(TCH_DESIGNATION), get(TCH_USERNAME), get(TCH_BANNER),
                get(TCH_PROFILE), get(TCH_SEX)};
    }

    /**
     * The web session that MainActivity sends as the cookie cookie + "=" + session.
     */
    public void setSessionId(String session, String cookie) {
        preferences.edit()
                .putString(SESSION_ID, nn(session))
                .putString(COOKIE_ID, nn(cookie))
                .apply();
    }

    /**
     * 0 session id, 1 cookie name.
     */
    public String[] getSessionId() {
        return new String[]{get(SESSION_ID), get(COOKIE_ID)};
    }

    /**
     * "displayed" once the intro slides were shown; the splash skips them then.
     */
    public void displaySlides(String status) {
        preferences.edit().putString(SLIDES, nn(status)).apply();
    }

    public String getDisplayStatus() {
        return get(SLIDES);
    }

    /**
     * 0 the push token last sent (or ""), 1 "true" once the server accepted it, "false" until then.
     */
    public String[] getToken() {
        String sent = get(TOKEN_SENT);
        // If nothing was saved, or null was saved, this reads "false".
        return new String[]{get(TOKEN), sent.isEmpty() ? "false" : sent};
    }

    public void saveToken(String token, String sent) {
        preferences.edit()
                .putString(TOKEN, nn(token))
                .putString(TOKEN_SENT, nn(sent))
                .apply();
    }

    /**
     * 0 first launch time (ms, 0 = not yet), 1 launch count, 2 the time the user rated or declined
     * (0 = not yet).
     */
    public Long[] getAppRaterTime() {
        return new Long[]{preferences.getLong(RATER_FIRST_LAUNCH, 0L), preferences.getLong(RATER_LAUNCH_COUNT, 0L),
                preferences.getLong(RATER_RATED, 0L)};
    }

    /**
     * Stores the rate prompt times: first launch, launch count and when the user rated (0: not yet).
     */
    public void saveAppRaterTime(long firstLaunch, long launchCount, long rated) {
        preferences.edit()
                .putLong(RATER_FIRST_LAUNCH, firstLaunch)
                .putLong(RATER_LAUNCH_COUNT, launchCount)
                .putLong(RATER_RATED, rated)
                .apply();
    }

    /**
     * Stores the admin dashboard in this order: 0 clientID, 1 branchID, 2..5 teacher total,
     * present, absent, leave, 6..9 the same for students, 10 sms sent, 11 sms maximum, 12 expense,
     * 13 monthly income, 14 today's income.
     */
    public void dashBoardData(int clientID, int branchID, int totalTeacher, int teacherAttendance, int teacherAbsent,
                              int teacherLeave, int totalStudent, int studentAttendance, int studentAbsent,
                              int studentLeave, int totalSms, int maxSms, int totalExpense, int totalIncome,
                              int perDayIncome) {
        // Each value's place in this array is its key number, so reordering the arguments makes
        // stored values read back under other meanings.
        int[] values = {clientID, branchID, totalTeacher, teacherAttendance, teacherAbsent, teacherLeave,
                totalStudent, studentAttendance, studentAbsent, studentLeave, totalSms, maxSms, totalExpense,
                totalIncome, perDayIncome};
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < values.length; i++) {
            // Keys run from "dashboard_0" to "dashboard_14".
            editor.putInt(DASHBOARD + i, values[i]);
        }
        editor.apply();
    }

    /**
     * The 15 dashboard values in dashBoardData's argument order, all 0 before the first fetch.
     */
    public int[] getDashBoardData() {
        int[] values = new int[DASHBOARD_SIZE];
        for (int i = 0; i < DASHBOARD_SIZE; i++) {
            values[i] = preferences.getInt(DASHBOARD + i, 0);
        }
        return values;
    }

    /**
     * The 19 values that UtilFunctions.initializeVariables copies into AppData, in its order:
     * 0 userID, 1 userType, 2 userRole, 3 branchID, 4 clientID, 5 apikey, 6 imstheme, 7 schoolName,
     * 8 layout, 9 schoolLogo, 10 noticeActivity, 11 screenSize, 12 noticeDisplaying, 13 fabDimens,
     * 14 subfabDimens, 15 radious, 16 startAngle, 17 endAngle, 18 marginBottom. Only 0..7 are
     * stored by anything (saveData, saveSchoolLogo); the rest read as "".
     */
    public String[] getAppData() {
        // The eleven "" entries keep the length at 19, so indexes 8..18 exist for the caller.
        return new String[]{get(USER_ID), get(USER_TYPE), get(USER_ROLE), get(BRANCH_ID), get(CLIENT_ID),
                get(API_KEY), get(THEME), get(SCHOOL_NAME), "", "", "", "", "", "", "", "", "", "", ""};
    }

    /**
     * Logout: forgets the user, the school, the role's details, the web session and the dashboard.
     * The slides status, the push token (and whether it was sent) and the rate prompt times stay.
     */
    public void clearUser() {
        // The kept values are read first, because the clear below removes them.
        String slides = get(SLIDES);
        String token = get(TOKEN);
        String tokenSent = get(TOKEN_SENT);
        long firstLaunch = preferences.getLong(RATER_FIRST_LAUNCH, 0L);
        long launchCount = preferences.getLong(RATER_LAUNCH_COUNT, 0L);
        long rated = preferences.getLong(RATER_RATED, 0L);

        SharedPreferences.Editor editor = preferences.edit();
        // An editor applies clear before its puts, whatever the call order, so the values put back
        // below survive.
        editor.clear();
        // An empty value is not written back. It still reads as "" through get.
        if (!slides.isEmpty()) {
            editor.putString(SLIDES, slides);
        }
        if (!token.isEmpty()) {
            editor.putString(TOKEN, token);
        }
        if (!tokenSent.isEmpty()) {
            editor.putString(TOKEN_SENT, tokenSent);
        }
        // The rate times are always written back, 0 included, so their keys exist after logout.
        editor.putLong(RATER_FIRST_LAUNCH, firstLaunch);
        editor.putLong(RATER_LAUNCH_COUNT, launchCount);
        editor.putLong(RATER_RATED, rated);
        // commit writes before returning, unlike the apply used elsewhere, so the logout is on
        // disk when this method ends.
        editor.commit();
    }
}
