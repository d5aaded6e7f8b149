/*
 * Stand-in for the school's server. The app talks to a school-management server that cannot be had here;
 * this small replacement (named in README.md) answers the same form-encoded and multipart POSTs to
 * <base>/<name>/userapi and directlogin/userapi/{userID}/{type} with the JSON the app reads, serves the stored
 * files under admin/ and a plain page for any other GET. Every answer is computed from the data loaded from
 * stubs/server/seed.txt (or the file named by the system property school.seed) and from the request.
 * It binds the loopback address only. JDK only, one file:  java stubs/server/schoolserver/SchoolServer.java [port]
 */
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {

    static final String COOKIE = "pgei_session";
    static final List<String> DAYS = Arrays.asList("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
    static final List<String> MATERIAL_TYPES = Arrays.asList("homework", "classwork", "dailynotes", "studymaterial");
    static final String[] CELLS = {"grievance_cell", "accounts_department", "exam_cell", "admission_cell"};
    static final DateTimeFormatter NOTICE_DATE = DateTimeFormatter.ofPattern("dd MMM , yyyy", Locale.ENGLISH);
    static final Pattern RELATIVE_DAY = Pattern.compile("today(?:([+-])(\\d+))?");
    static final Pattern MONTH_DAY = Pattern.compile("thismonth-(\\d{1,2})");

    private final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    /** Loads the seed and starts answering on the loopback address; port 0 picks a free port. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer server = new SchoolServer();
        server.load(System.getProperty("school.seed", "stubs/server/seed.txt"));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "school-server");
            thread.setDaemon(true);
            return thread;
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live rows of a table (created empty when unknown): what the server answers from and stores into. */
    public List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server at " + server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed

    private void load(String seedFile) throws IOException {
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] cells = line.split("\\|");
            Map<String, String> row = new ConcurrentHashMap<>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                if (eq > 0) row.put(cells[i].substring(0, eq).trim(), resolveDate(cells[i].substring(eq + 1).trim(), today));
            }
            String name = cells[0].trim();
            if (name.equals("files")) {
                files.put(f(row, "path"), row.containsKey("base64") ? Base64.getDecoder().decode(f(row, "base64"))
                        : f(row, "text").getBytes(StandardCharsets.UTF_8));
            } else if (!name.equals("attendance")
                    || first("attendance", "userType", f(row, "userType"), "userID", f(row, "userID"), "date", f(row, "date")) == null) {
                table(name).add(row);
            }
        }
    }

    /** "today", "today-3", "today+30" and "thismonth-05" become yyyy-MM-dd dates; other values stay. */
    static String resolveDate(String value, LocalDate today) {
        Matcher relative = RELATIVE_DAY.matcher(value);
        if (relative.matches()) {
            long days = relative.group(2) == null ? 0 : Long.parseLong(relative.group(2));
            return today.plusDays("-".equals(relative.group(1)) ? -days : days).toString();
        }
        Matcher monthDay = MONTH_DAY.matcher(value);
        if (monthDay.matches()) {
            return today.withDayOfMonth(Math.min(Integer.parseInt(monthDay.group(1)), today.lengthOfMonth())).toString();
        }
        return value;
    }

    // ---------------------------------------------------------------- HTTP

    /** The parsed form: fields ("null" and missing read as ""), the uploaded file part, Host and Cookie. */
    static final class Request {
        final Map<String, String> fields = new HashMap<>();
        String fileName = "", host = "", cookie = "";
        byte[] fileBytes;

        String get(String key) {
            String value = fields.get(key);
            return value == null || value.trim().equals("null") ? "" : value.trim();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/admin/")) {
                byte[] file = files.get(path.substring("/admin/".length()));
                if (file == null) send(exchange, 404, "text/plain; charset=utf-8", ("No file " + path).getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, contentType(path), file);
            } else if (method.equals("GET")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, exchange.getRequestHeaders().getFirst("Cookie")));
            } else if (method.equals("POST")) {
                String[] parts = path.substring(1).split("/");
                Object answer = parts.length >= 2 && parts[1].equals("userapi") ? api(parts, parse(exchange)) : null;
                send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        json(answer == null ? error("No such endpoint: " + path) : answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            boolean badRequest = e instanceof IllegalArgumentException;
            send(exchange, badRequest ? 400 : 500, "application/json; charset=utf-8",
                    json(error((badRequest ? "Bad request: " : "Server error: ") + e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "txt": return "text/plain; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host != null ? host : exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary.find()) {
            parseMultipart(body, boundary.group(1) != null ? boundary.group(1) : boundary.group(2), request);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!key.isEmpty()) request.fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return request;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart body into text fields and the (first) file part; bytes kept as ISO-8859-1 chars. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerAttribute(head, "name"), fileName = headerAttribute(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                request.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else if (!fileName.isEmpty() && request.fileBytes == null) {
                request.fileName = fileName;
                request.fileBytes = bytes;
            }
        }
    }

    private static String headerAttribute(String head, String attribute) {
        Matcher m = Pattern.compile("[;\\s]" + attribute + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** The plain page for any GET outside admin/: titled with its path, naming the user of a known session. */
    private byte[] page(String path, String cookies) {
        String user = "";
        Matcher session = Pattern.compile("(?:^|;\\s*)" + COOKIE + "=([^;]+)").matcher(cookies == null ? "" : cookies);
        if (session.find()) user = f(first("websessions", "session_id", session.group(1).trim()), "name");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(path) + "</title></head><body><h1>"
                + html(f(first("schools"), "name")) + "</h1><p>Page " + html(path) + "</p><p>"
                + (user.isEmpty() ? "Not signed in" : "Signed in as " + html(user)) + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- API

    private synchronized Object api(String[] path, Request r) {
        switch (path[0]) {
            case "search_type": return searchType(r);
            case "login": return login(r);
            case "forgotpassword": return forgotPassword(r);
            case "directlogin": return directLogin(path);
            case "dashboarddata": return dashboard(r);
            case "fetch_attendance": return attendance(r);
            case "latestnoticetest": return notices(r);
            case "today_timetable": return timetable(r);
            case "classroutineadd": return addRoutine(r);
            case "demandslipnew": return demandSlip(r);
            case "shortcutmenu": return shortcutMenu(r);
            case "supportcell": return supportCell(r);
            case "testpaper": return testPapers(r);
            case "lesson": return lesson(r);
            case "getall_teacherlist": return teacherList(r);
            case "get_class_subject": return classSubjects(r);
            case "getbranchlist": return branchList(r);
            case "getsectionlist": return sectionList(r);
            case "get_curriculum": return curriculum(r);
            case "get_topic": return topics(r);
            case "lessonplanadd": return addLessonPlan(r);
            case "studymaterialadd": return addStudyMaterial(r);
            case "savetoken": return saveToken(r);
            case "appversion": return appVersion(r);
            case "student_add": return studentAdd(r);
            default: return null;
        }
    }

    private Object searchType(Request r) {
        if (r.get("email").isEmpty() || r.get("password").isEmpty()) return error("Email and password are required");
        return obj("error", "false",
                "admin", obj("total", accounts("admins", r).size()),
                "teacher", obj("total", accounts("teachers", r).size()),
                "student", obj("total", accounts("students", r).size()));
    }

    /** Rows of a role table whose email (or user name) and non-empty password match the request's. */
    private List<Map<String, String>> accounts(String table, Request r) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            boolean named = f(row, "email").equalsIgnoreCase(r.get("email")) || f(row, "username").equals(r.get("email"));
            if (named && !f(row, "password").isEmpty() && f(row, "password").equals(r.get("password"))) found.add(row);
        }
        return found;
    }

    private Object login(Request r) {
        String table = roleTable(r.get("userType"));
        if (table == null) return error("Unknown user type");
        Map<String, String> user;
        if (!r.get("email").isEmpty() || !r.get("password").isEmpty()) {
            if (r.get("email").isEmpty() || r.get("password").isEmpty()) return error("Email and password are required");
            List<Map<String, String>> found = accounts(table, r);
            if (found.isEmpty()) return error("Invalid email or password");
            user = found.get(0);
        } else {
            user = r.get("userID").isEmpty() ? null : first(table, "userID", r.get("userID"));
            if (user == null || !within(user, r, "clientID")) return error("User not found");
        }
        user.put("apikey", token());
        Map<String, String> school = first("schools", "clientID", f(user, "clientID"));
        Map<String, Object> profile = obj("institutename", f(school, "name"), "institutecode", f(school, "code"),
                "instituteshortname", f(school, "shortname"), "institutebanner", f(school, "banner"),
                "instituteprofile", f(school, "profile"), "clientID", f(user, "clientID"),
                "notice", String.valueOf(visibleNotices(table, user).size()), "userID", f(user, "userID"),
                "auth", f(user, "apikey"), "userImage", f(user, "image"), "firstName", f(user, "firstName"),
                "lastName", f(user, "lastName"), "userType", layout(table), "layout", layout(table),
                "branchID", f(user, "branchID"), "email", f(user, "email"), "phone", f(user, "phone"),
                "userRole", f(user, "userRole"));
        if (table.equals("teachers")) profile.putAll(pick(user, "designation", "username", "sex"));
        if (table.equals("students")) {
            profile.put("class_id", f(user, "class_id"));
            profile.put("class_name", f(first("classes", "class_id", f(user, "class_id")), "name"));
            profile.putAll(pick(user, "username", "sex", "birthday", "father_name", "mother_name"));
        }
        return obj("error", "false", "message", "Login successful", "apiKey", f(user, "apikey"), "theme", f(school, "theme"),
                "website", "http://" + r.host, "backupsite", f(school, "backupsite"), "user", profile);
    }

    private Object forgotPassword(Request r) {
        String table = roleTable(r.get("userType")), name = r.get("username");
        if (table == null || name.isEmpty()) return error("Please give your user type and user name");
        for (Map<String, String> user : table(table)) {
            if (f(user, "email").equalsIgnoreCase(name) || f(user, "username").equals(name)) {
                String to = f(user, "email").isEmpty() ? f(user, "phone") : f(user, "email");
                return obj("error", "false", "message", "A password reset link has been sent to " + to);
            }
        }
        return error("No " + shortRole(table) + " account found for " + name);
    }

    /** directlogin/userapi/{userID}/{type}: a fresh web session that a later GET recognises by its cookie. */
    private Object directLogin(String[] path) {
        String table = path.length == 4 ? roleTable(path[3]) : null;
        Map<String, String> user = table == null ? null : first(table, "userID", path[2]);
        if (user == null) return error("Unknown user");
        String session = token();
        table("websessions").add(row("session_id", session, "userID", f(user, "userID"), "userType", shortRole(table),
                "name", f(user, "firstName") + " " + f(user, "lastName")));
        return obj("error", "false", "session_id", session, "cookie_id", COOKIE);
    }

    private Object dashboard(Request r) {
        String client = r.get("clientID"), branch = r.get("branchID");
        List<Map<String, String>> students = rows("students", "clientID", client, "branchID", branch);
        List<Map<String, String>> teachers = rows("teachers", "clientID", client, "branchID", branch);
        int[] studentDay = todaysStatuses("student", students), teacherDay = todaysStatuses("teacher", teachers);
        String month = LocalDate.now().toString().substring(0, 8), today = LocalDate.now().toString();
        return obj("error", "false", "total_student", students.size(), "student_attendance", studentDay[0],
                "student_absent", studentDay[1], "student_leave", studentDay[2], "total_teacher", teachers.size(),
                "teacher_attendance", teacherDay[0], "teacher_absent", teacherDay[1], "teacher_leave", teacherDay[2],
                "total_sms", sum(rows("sms", "clientID", client), "count", ""),
                "max_sms", num(f(first("schools", "clientID", client), "max_sms")),
                "totalexpense", sum(rows("expenses", "clientID", client, "branchID", branch), "amount", month),
                "totalIncome", sum(rows("incomes", "clientID", client, "branchID", branch), "amount", month),
                "perdayincome", sum(rows("incomes", "clientID", client, "branchID", branch), "amount", today));
    }

    /** Today's attendance of these people: {present "1", absent "2", leave "H"}. */
    private int[] todaysStatuses(String userType, List<Map<String, String>> people) {
        int[] counts = new int[3];
        for (Map<String, String> person : people) {
            String status = f(first("attendance", "userType", userType, "userID", f(person, "userID"),
                    "date", LocalDate.now().toString()), "status");
            int index = Arrays.asList("1", "2", "H").indexOf(status);
            if (index >= 0) counts[index]++;
        }
        return counts;
    }

    private Object attendance(Request r) {
        String table = roleTable(r.get("userType"));
        Map<String, String> user = user(r);
        if (user == null) return error("User not found");
        LocalDate now = LocalDate.now();
        int month = r.get("thismonth").isEmpty() ? now.getMonthValue() : num(r.get("thismonth"));
        int year = r.get("thisyear").isEmpty() ? now.getYear() : num(r.get("thisyear"));
        if (month < 1 || month > 12 || year < 1) return error("Invalid month or year");
        String prefix = String.format(Locale.ROOT, "%04d-%02d-", year, month);
        List<Object> records = new ArrayList<>(), weekoff = new ArrayList<>();
        for (Map<String, String> row : sorted(rows("attendance", "userType", shortRole(table), "userID", f(user, "userID")), "date", false)) {
            if (f(row, "date").startsWith(prefix)) records.add(pick(row, "date", "status"));
        }
        for (Map<String, String> row : rows("weekoffs", "clientID", f(user, "clientID"))) weekoff.add(num(f(row, "day")));
        return obj("error", "false", "attandence", records, "weekoff", weekoff,
                "holiday", datedInMonth("holidays", f(user, "clientID"), prefix),
                "event", datedInMonth("events", f(user, "clientID"), prefix));
    }

    private List<Object> datedInMonth(String table, String client, String prefix) {
        List<Object> found = new ArrayList<>();
        for (Map<String, String> row : sorted(rows(table, "clientID", client), "date", false)) {
            if (f(row, "date").startsWith(prefix)) found.add(pick(row, "date", "title"));
        }
        return found;
    }

    /** latestnoticetest answers a bare array: the notices the user may see, of the type asked ("all": any), newest first. */
    private Object notices(Request r) {
        Map<String, String> user = user(r);
        List<Object> answer = new ArrayList<>();
        if (user == null) return answer;
        String type = r.get("type");
        for (Map<String, String> n : visibleNotices(roleTable(r.get("userType")), user)) {
            if (!type.isEmpty() && !type.equals("all") && !type.equals(f(n, "noticetype"))) continue;
            Map<String, Object> item = pick(n, "noticeID", "title", "notice", "image", "noticefor", "noticetype");
            item.put("branchname", f(first("branches", "branchID", f(n, "branchID")), "branchname"));
            item.put("startdate", LocalDate.parse(f(n, "startdate")).format(NOTICE_DATE));
            item.put("insert_date", f(n, "startdate"));
            item.put("download", f(n, "download"));
            answer.add(item);
        }
        return answer;
    }

    /**
     * Notices for everyone and for the user's role (a student's only for no class or the own class); teachers also
     * see the class material (homework, classwork, daily notes, study material); admins see all.
     */
    private List<Map<String, String>> visibleNotices(String table, Map<String, String> user) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> n : table("notices")) {
            String audience = f(n, "noticefor"), forClass = f(n, "class_id");
            boolean visible = table.equals("admins")
                    || table.equals("teachers") && (audience.equals("all") || audience.equals("teacher")
                    || MATERIAL_TYPES.contains(f(n, "noticetype")))
                    || table.equals("students") && (audience.equals("all") || audience.equals("student"))
                    && (forClass.isEmpty() || forClass.equals(f(user, "class_id")));
            if (visible && f(n, "clientID").equals(f(user, "clientID"))) found.add(n);
        }
        found.sort(Comparator.comparing((Map<String, String> n) -> f(n, "startdate"))
                .thenComparing(n -> num(f(n, "noticeID"))).reversed());
        return found;
    }

    /** A teacher's own periods, otherwise the class's (the student's class when classID is empty). */
    private Object timetable(Request r) {
        String userID = r.get("userID"), classID = r.get("classID");
        Map<String, String> teacher = userID.isEmpty() ? null : first("teachers", "userID", userID);
        Map<String, String> student = userID.isEmpty() ? null : first("students", "userID", userID);
        if (classID.isEmpty() && student != null) classID = f(student, "class_id");
        if (teacher == null && classID.isEmpty()) return error("classID or userID is required");
        List<Map<String, String>> routines = teacher != null && student == null
                ? rows("routines", "teacher_id", userID) : rows("routines", "class_id", classID);
        routines.sort(Comparator.comparing((Map<String, String> e) -> dayIndex(f(e, "day"))).thenComparing(SchoolServer::startMinute));
        List<Object> entries = new ArrayList<>();
        for (Map<String, String> e : routines) {
            Map<String, Object> entry = pick(e, "class_routine_id", "class_id", "subject_id", "time_start", "time_start_min",
                    "time_end", "time_end_min", "day", "starting_ampm", "ending_ampm");
            entry.put("subjectName", f(first("subjects", "subject_id", f(e, "subject_id")), "name"));
            entry.put("className", f(first("classes", "class_id", f(e, "class_id")), "name"));
            entry.put("teachername", fullName(first("teachers", "userID", f(e, "teacher_id"))));
            entries.add(entry);
        }
        return obj("error", "false", "timetable", entries);
    }

    private static boolean inRange(String value, int max) {
        return value.matches("\\d{1,2}") && num(value) <= max;
    }

    private static int dayIndex(String day) {
        for (int i = 0; i < DAYS.size(); i++) if (DAYS.get(i).equalsIgnoreCase(day)) return i;
        return -1;
    }

    private static int startMinute(Map<String, String> entry) {
        return (num(f(entry, "time_start")) % 12 + (f(entry, "starting_ampm").equals("2") ? 12 : 0)) * 60 + num(f(entry, "time_start_min"));
    }

    private Object addRoutine(Request r) {
        String[] keys = {"class_id", "subject_id", "teacher_id", "day", "time_start", "time_start_min", "starting_ampm",
                "time_end", "time_end_min", "ending_ampm"};
        for (String key : keys) if (r.get(key).isEmpty()) return error("All fields are mandatory", "msg");
        String problem = first("classes", "class_id", r.get("class_id")) == null ? "Unknown class"
                : first("subjects", "subject_id", r.get("subject_id"), "class_id", r.get("class_id")) == null ? "Unknown subject for this class"
                : first("teachers", "userID", r.get("teacher_id")) == null ? "Unknown teacher"
                : dayIndex(r.get("day")) < 0 ? "Unknown day"
                : !inRange(r.get("time_start"), 12) || !inRange(r.get("time_end"), 12) ? "Invalid hour"
                : !inRange(r.get("time_start_min"), 60) || !inRange(r.get("time_end_min"), 60) ? "Invalid minutes"
                : !(r.get("starting_ampm") + r.get("ending_ampm")).matches("[12][12]") ? "AM/PM must be 1 or 2" : "";
        if (!problem.isEmpty()) return error(problem, "msg");
        Map<String, String> entry = row("class_routine_id", nextId("routines", "class_routine_id"));
        for (String key : keys) entry.put(key, r.get(key));
        entry.put("day", DAYS.get(dayIndex(r.get("day"))));
        table("routines").add(entry);
        return obj("error", "false", "msg", "Class routine added successfully");
    }

    private Object demandSlip(Request r) {
        Map<String, String> student = r.get("studentID").isEmpty() ? null : first("students", "userID", r.get("studentID"));
        if (student == null) return error("Student not found");
        String classID = r.get("classID").isEmpty() ? f(student, "class_id") : r.get("classID");
        List<Object> fees = new ArrayList<>();
        for (Map<String, String> row : rows("fees", "class_id", classID)) {
            Map<String, Object> months = obj("head", f(row, "head"));
            for (int m = 1; m <= 12; m++) months.put("month" + m, num(f(row, "month" + m)));
            fees.add(months);
        }
        String paid = f(first("paidmonths", "studentID", f(student, "userID")), "monthname");
        Map<String, Object> amounts = obj("discount_amt", num(f(student, "discount_amt")), "route_fare", num(f(student, "route_fare")));
        return obj("error", "false", "allList", Collections.singletonList(amounts),
                "stddue", obj("dueamt", num(f(student, "dueamt"))), "allfees", fees,
                "allpaidmonth", Collections.singletonList(obj("monthname", paid)), "feemonth", new ArrayList<>());
    }

    private Object shortcutMenu(Request r) {
        Map<String, String> user = user(r);
        if (user == null) return error("Unknown user");
        List<Object> menus = new ArrayList<>();
        for (Map<String, String> m : rows("menus", "userType", shortRole(roleTable(r.get("userType"))))) {
            menus.add(pick(m, "title", "image", "url"));
        }
        return obj("error", "false", "menus", menus);
    }

    private Object supportCell(Request r) {
        Map<String, String> user = user(r);
        if (user == null) return error("Unknown user");
        Map<String, Object> support = new LinkedHashMap<>();
        for (String cell : CELLS) support.put(cell, pick(first("staff", "clientID", f(user, "clientID"), "cell", cell), "name", "mobile"));
        return obj("error", "false", "support", support);
    }

    /** Tests and quizzes: a student's for no class or the own class, everyone else's all of the school. */
    private Object testPapers(Request r) {
        Map<String, String> user = user(r);
        if (user == null) return error("Unknown user");
        boolean student = "students".equals(roleTable(r.get("userType")));
        List<Object> tests = new ArrayList<>(), quizzes = new ArrayList<>();
        for (Map<String, String> t : rows("tests", "clientID", f(user, "clientID"))) {
            if (student && !f(t, "class_id").isEmpty() && !f(t, "class_id").equals(f(user, "class_id"))) continue;
            Map<String, Object> item = pick(t, "title", "login_code", "coverImage", "start_date", "end_date");
            item.put("institutename", f(first("schools", "clientID", f(user, "clientID")), "name"));
            item.putAll(pick(t, "subject", "testtype", "testID", "amount", "examDuration"));
            Map<String, String> forClass = first("classes", "class_id", f(t, "class_id"));
            item.put("class", forClass == null ? "null" : f(forClass, "name"));
            item.put("questiontotal", f(t, "questiontotal"));
            (f(t, "kind").equals("quiz") ? quizzes : tests).add(item);
        }
        return obj("error", "false", "mytest", tests, "quiz", quizzes);
    }

    /** With teacher_id: that teacher's lesson plans. Otherwise the classes the user may pick. */
    private Object lesson(Request r) {
        if (!r.get("teacher_id").isEmpty()) {
            List<Object> plans = new ArrayList<>();
            for (Map<String, String> p : sorted(rows("lessonplans", "teacher_id", r.get("teacher_id")), "planID", true)) {
                if (!within(p, r, "clientID")) continue;
                Map<String, Object> plan = pick(p, "planID", "curriculumID", "userID", "classID", "subjectID", "lessonID",
                        "teacher_id", "clientID", "holidaysno", "periodsno", "amounttaught", "oralwritten", "assignment",
                        "teachernotes", "remarks", "topic", "start_date", "end_date");
                Map<String, String> lesson = first("curriculums", "curriculumID", f(p, "curriculumID"));
                plan.put("cname", f(first("classes", "class_id", f(p, "classID")), "name"));
                plan.put("sbname", f(first("subjects", "subject_id", f(p, "subjectID")), "name"));
                plan.put("name", f(lesson, "name"));
                plan.put("chaptername", f(lesson, "description"));
                plans.add(plan);
            }
            return obj("error", "false", "lessonplan", plans);
        }
        Map<String, String> user = user(r);
        if (user == null) return error("Unknown user");
        String table = roleTable(r.get("userType"));
        List<Object> classes = new ArrayList<>();
        for (Map<String, String> c : sorted(rows("classes", "clientID", f(user, "clientID")), "class_id", true)) {
            String id = f(c, "class_id"), userID = f(user, "userID");
            boolean mine = table.equals("admins")
                    || table.equals("students") && id.equals(f(user, "class_id"))
                    || table.equals("teachers") && (f(c, "teacher_id").equals(userID)
                    || first("subjects", "class_id", id, "teacher_id", userID) != null
                    || first("routines", "class_id", id, "teacher_id", userID) != null);
            if (mine && within(c, r, "branchID")) classes.add(pick(c, "class_id", "branchID", "name", "name_numeric"));
        }
        return obj("error", "false", "class", classes);
    }

    private Object teacherList(Request r) {
        List<Object> teachers = new ArrayList<>();
        for (Map<String, String> t : table("teachers")) {
            if (within(t, r, "clientID", "branchID")) teachers.add(obj("name", fullName(t), "teacher_id", f(t, "userID")));
        }
        return obj("error", "false", "teacher_list", teachers);
    }

    private Object classSubjects(Request r) {
        if (r.get("classID").isEmpty()) return error("classID is required");
        List<Object> subjects = new ArrayList<>();
        for (Map<String, String> s : rows("subjects", "class_id", r.get("classID"))) subjects.add(pick(s, "subject_id", "name"));
        return obj("error", "false", "subject", subjects);
    }

    private Object branchList(Request r) {
        List<Object> branches = new ArrayList<>();
        for (Map<String, String> b : table("branches")) {
            if (within(b, r, "clientID")) branches.add(pick(b, "branchID", "clientID", "branchname", "branchcode",
                    "branchphone", "branchemail", "alternateno", "branchaddress"));
        }
        return obj("error", "false", "branch_list", branches);
    }

    private Object sectionList(Request r) {
        if (r.get("class_id").isEmpty()) return error("class_id is required");
        List<Object> sections = new ArrayList<>();
        for (Map<String, String> s : rows("sections", "class_id", r.get("class_id"))) {
            sections.add(pick(s, "section_id", "clientID", "name", "nick_name", "class_id", "teacher_id"));
        }
        return obj("error", "false", "section", sections);
    }

    private Object curriculum(Request r) {
        if (r.get("classID").isEmpty() || r.get("subjectID").isEmpty()) return error("classID and subjectID are required");
        List<Object> lessons = new ArrayList<>();
        for (Map<String, String> c : rows("curriculums", "classID", r.get("classID"), "subjectID", r.get("subjectID"))) {
            lessons.add(pick(c, "curriculumID", "userID", "subjectID", "classID", "name", "description"));
        }
        return obj("error", "false", "lesson", lessons);
    }

    private Object topics(Request r) {
        if (r.get("curriculumID").isEmpty()) return error("curriculumID is required");
        List<Object> topics = new ArrayList<>();
        for (Map<String, String> t : rows("topics", "curriculumID", r.get("curriculumID"))) topics.add(pick(t, "topicID", "name"));
        return obj("error", "false", "topic", topics);
    }

    private Object addLessonPlan(Request r) {
        for (String key : new String[]{"teacher_id", "classID", "subjectID", "curriculumID", "start_date", "end_date"}) {
            if (r.get(key).isEmpty()) return error("Class, subject, lesson and both dates are required", "msg");
        }
        if (first("teachers", "userID", r.get("teacher_id")) == null) return error("Unknown teacher", "msg");
        if (first("curriculums", "curriculumID", r.get("curriculumID"), "classID", r.get("classID"), "subjectID", r.get("subjectID")) == null) {
            return error("Unknown lesson for this class and subject", "msg");
        }
        String start = isoDate(r.get("start_date")), end = isoDate(r.get("end_date"));
        if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) return error("Invalid dates", "msg");
        Map<String, String> plan = row("planID", nextId("lessonplans", "planID"), "userID", r.get("teacher_id"),
                "lessonID", r.get("curriculumID"), "start_date", start, "end_date", end);
        for (String key : new String[]{"curriculumID", "classID", "subjectID", "teacher_id", "clientID", "branchID", "holidaysno",
                "periodsno", "amounttaught", "oralwritten", "assignment", "teachernotes", "remarks", "topic"}) {
            plan.put(key, r.get(key));
        }
        table("lessonplans").add(plan);
        return obj("error", "false", "msg", "Lesson plan added successfully");
    }

    /** Stored as a notice of that type for the class, with the uploaded file (if any) as its download. */
    private Object addStudyMaterial(Request r) {
        Map<String, String> user = user(r);
        if (user == null) return obj("error", true, "msg", "Unknown user");
        if (r.get("class_id").isEmpty() || r.get("subject_id").isEmpty() || r.get("title").isEmpty()) {
            return obj("error", true, "msg", "Class, subject and title are required");
        }
        if (!MATERIAL_TYPES.contains(r.get("type"))) return obj("error", true, "msg", "Unknown material type");
        if (first("subjects", "subject_id", r.get("subject_id"), "class_id", r.get("class_id")) == null) {
            return obj("error", true, "msg", "Unknown subject for this class");
        }
        String id = nextId("notices", "noticeID");
        table("notices").add(row("noticeID", id, "clientID", f(user, "clientID"), "branchID", f(user, "branchID"),
                "class_id", r.get("class_id"), "subject_id", r.get("subject_id"), "title", r.get("title"),
                "notice", r.get("description"), "image", "", "noticefor", "all", "noticetype", r.get("type"),
                "startdate", LocalDate.now().toString(), "download", storeUpload(r, "studymaterial", id)));
        return obj("error", false, "msg", "Study material added successfully");
    }

    private Object saveToken(Request r) {
        Map<String, String> user = user(r);
        if (user == null) return error("Unknown user", "msg");
        if (r.get("token").isEmpty()) return error("token is required", "msg");
        user.put("token", r.get("token"));
        return obj("error", "false", "msg", "Token saved");
    }

    private Object appVersion(Request r) {
        Map<String, String> app = r.get("package").isEmpty() ? null : first("appversions", "package", r.get("package"));
        return app == null ? error("Unknown package") : obj("error", "false", "version", f(app, "version"));
    }

    /** The add-student form's lookups (request_type), or the submitted form itself. */
    private Object studentAdd(Request r) {
        switch (r.get("request_type")) {
            case "reg_no":
                int highest = 1000;
                for (Map<String, String> s : table("students")) highest = Math.max(highest, num(f(s, "reg_no").replaceAll("\\D", "")));
                return obj("error", "false", "max_allot_regist", String.valueOf(highest + 1));
            case "acadmic_years":
                List<Object> sessions = new ArrayList<>();
                for (Map<String, String> s : table("sessions")) {
                    if (within(s, r, "clientID")) sessions.add(pick(s, "sessionID", "start_year", "end_year", "start_month", "end_month"));
                }
                return obj("error", "false", "allsession", sessions);
            case "special_cat":
                List<Object> categories = new ArrayList<>();
                for (Map<String, String> c : table("feecategories")) if (within(c, r, "clientID")) categories.add(pick(c, "feeCatID", "name"));
                return obj("error", "false", "specialCategory", categories);
            case "":
                return addStudent(r);
            default:
                return error("Unknown request_type");
        }
    }

    private Object addStudent(Request r) {
        List<String> missing = new ArrayList<>();
        for (String key : new String[]{"name", "username", "password", "class_id", "reg_no"}) if (r.get(key).isEmpty()) missing.add(key);
        if (!missing.isEmpty()) return obj("error", true, "msg", "Required: " + String.join(", ", missing));
        Map<String, String> forClass = first("classes", "class_id", r.get("class_id"));
        if (forClass == null) return obj("error", true, "msg", "Unknown class");
        if (first("students", "reg_no", r.get("reg_no")) != null) return obj("error", true, "msg", "Registration number already in use");
        if (first("students", "username", r.get("username")) != null) return obj("error", true, "msg", "User name already in use");
        String id = nextId("students", "userID"), name = r.get("name").replaceAll("\\s+", " ");
        int space = name.indexOf(' ');
        Map<String, String> student = row("userID", id, "clientID", r.get("clientID").isEmpty() ? f(forClass, "clientID") : r.get("clientID"),
                "branchID", r.get("branchID").isEmpty() ? f(forClass, "branchID") : r.get("branchID"),
                "firstName", space < 0 ? name : name.substring(0, space), "lastName", space < 0 ? "" : name.substring(space + 1),
                "email", "", "birthday", isoDate(r.get("birthday")), "sex", "", "route_fare", "0", "dueamt", "0",
                "userRole", "student", "image", storeUpload(r, "students", id));
        for (String key : new String[]{"username", "password", "phone", "class_id", "section_id", "sessionID", "reg_no", "roll",
                "father_name", "mother_name", "discount_amt", "splCatID", "address"}) {
            student.put(key, r.get(key));
        }
        table("students").add(student);
        return obj("error", false, "msg", "Student added successfully");
    }

    /** Keeps the request's uploaded file under uploads/<folder>/ and returns its path below admin/ ("" when none). */
    private String storeUpload(Request r, String folder, String id) {
        if (r.fileBytes == null) return "";
        String path = "uploads/" + folder + "/" + id + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, r.fileBytes);
        return path;
    }

    // ---------------------------------------------------------------- data helpers

    private static String roleTable(String userType) {
        switch (userType.toLowerCase(Locale.ROOT)) {
            case "admin": case "administrator": return "admins";
            case "teacher": case "instructor": return "teachers";
            case "student": return "students";
            default: return null;
        }
    }

    private static String shortRole(String table) {
        return table == null ? "" : table.equals("admins") ? "admin" : table.equals("teachers") ? "teacher" : "student";
    }

    private static String layout(String table) {
        return table.equals("admins") ? "administrator" : table.equals("teachers") ? "instructor" : "student";
    }

    /** The account named by the request's userID and userType, or null. */
    private Map<String, String> user(Request r) {
        String table = roleTable(r.get("userType"));
        return table == null || r.get("userID").isEmpty() ? null : first(table, "userID", r.get("userID"));
    }

    private static String fullName(Map<String, String> person) {
        return (f(person, "firstName") + " " + f(person, "lastName")).trim();
    }

    /** Rows whose fields equal the given values (pairs: field, value). */
    private List<Map<String, String>> rows(String table, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        outer:
        for (Map<String, String> row : table(table)) {
            for (int i = 0; i < fieldValues.length; i += 2) if (!f(row, fieldValues[i]).equals(fieldValues[i + 1])) continue outer;
            found.add(row);
        }
        return found;
    }

    private Map<String, String> first(String table, String... fieldValues) {
        List<Map<String, String>> found = rows(table, fieldValues);
        return found.isEmpty() ? null : found.get(0);
    }

    /** True when, for each key, the request leaves it empty or names the row's value. */
    private static boolean within(Map<String, String> row, Request r, String... keys) {
        for (String key : keys) if (!r.get(key).isEmpty() && !r.get(key).equals(f(row, key))) return false;
        return true;
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String key, boolean numeric) {
        rows.sort(numeric ? Comparator.comparingInt((Map<String, String> row) -> num(f(row, key)))
                : Comparator.comparing((Map<String, String> row) -> f(row, key)));
        return rows;
    }

    /** Sum of a numeric field over the rows whose date starts with datePrefix ("" = all rows). */
    private static int sum(List<Map<String, String>> rows, String field, String datePrefix) {
        int total = 0;
        for (Map<String, String> row : rows) if (f(row, "date").startsWith(datePrefix)) total += num(f(row, field));
        return total;
    }

    private String nextId(String table, String field) {
        int highest = 0;
        for (Map<String, String> row : table(table)) highest = Math.max(highest, num(f(row, field)));
        return String.valueOf(highest + 1);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** yyyy-MM-dd from yyyy-MM-dd, d-M-yyyy or d/M/yyyy; "" when it is none of those. */
    static String isoDate(String value) {
        Matcher iso = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(value);
        Matcher dayFirst = Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})").matcher(value);
        try {
            if (iso.matches()) return LocalDate.of(num(iso.group(1)), num(iso.group(2)), num(iso.group(3))).toString();
            if (dayFirst.matches()) return LocalDate.of(num(dayFirst.group(3)), num(dayFirst.group(2)), num(dayFirst.group(1))).toString();
        } catch (RuntimeException invalidDate) {
            return "";
        }
        return "";
    }

    static String f(Map<String, String> row, String key) {
        String value = row == null ? null : row.get(key);
        return value == null ? "" : value;
    }

    static int num(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException notANumber) {
            return 0;
        }
    }

    static Map<String, String> row(String... fieldValues) {
        Map<String, String> row = new ConcurrentHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) row.put(fieldValues[i], fieldValues[i + 1]);
        return row;
    }

    // ---------------------------------------------------------------- JSON and HTML

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) map.put(key, f(row, key));
        return map;
    }

    static Map<String, Object> error(String message) {
        return error(message, "message");
    }

    static Map<String, Object> error(String message, String key) {
        return obj("error", "true", key, message);
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(quote(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (Collection<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        }
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        return quote(value.toString());
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
