// Stand-in for the school backend's data and rules (used by SchoolServer): schools, departments,
// classes, people, apps, web-app manifests and cached data models, read from /stubs/school.json.
// Privacy consent, star contacts and renewed tokens are kept in memory.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchoolData {

    public static final String RESOURCE = "/stubs/school.json";
    /** Placeholder in the data file for the server's own address. */
    public static final String SERVER = "{server}";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    static class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    static class StaticFile {
        final String type;
        final byte[] bytes;

        StaticFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final JsonObject root;
    private final Map<String, JsonObject> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> departments = new LinkedHashMap<>();
    private final Map<String, JsonObject> classes = new LinkedHashMap<>();
    private final Map<String, LinkedHashSet<String>> stars = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SchoolData(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("schools")) {
            schools.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "accid"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("departments")) {
            departments.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("classes")) {
            classes.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        JsonObject starLists = root.getAsJsonObject("stars");
        for (String collector : starLists.keySet()) {
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (JsonElement e : starLists.getAsJsonArray(collector)) {
                set.add(e.getAsString());
            }
            stars.put(collector, set);
        }
    }

    /** Reads the data file from the class path, with {server} replaced by origin. */
    public static SchoolData load(String origin) throws IOException {
        InputStream in = SchoolData.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException("missing " + RESOURCE);
        }
        String text = readText(in).replace(SERVER, origin);
        in.close();
        return new SchoolData(new JsonParser().parse(text).getAsJsonObject());
    }

    /** The rest of the stream as UTF-8 text. */
    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }

    // ---------------------------------------------------------------------------------------------
    // REST API under /server/api/

    synchronized Answer api(String method, String route, Map<String, String> q, JsonObject body) {
        switch (method + " " + route) {
            case "GET Apps":
                return ok(apps(q.get("school_id"), q.get("accid")));
            case "GET Schools":
                return ok(schools(q.get("coordinate"), q.get("page"), q.get("per_page")));
            case "GET schools/schoolinfo": {
                JsonObject school = schools.get(q.get("school_id"));
                return school == null ? notFound("学校不存在") : ok(schoolJson(school, ""));
            }
            case "GET schools/startPage": {
                JsonObject school = schools.get(q.get("school_id"));
                if (school == null) {
                    return notFound("学校不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("start_page", str(school, "start_page"));
                o.addProperty("school_page", str(school, "school_page"));
                return ok(o);
            }
            case "GET Login":
                return ok(login(q.get("school_id"), q.get("username"), q.get("password")));
            case "GET Classes/mine":
                return mineClasses(q.get("accid"));
            case "GET Users/usersOfClass":
                return usersOfClass(q.get("class_id"));
            case "GET Users/teachersOfClass":
                return teachersOfClass(q.get("class_id"));
            case "GET Users":
                return usersByAccids(q.get("accids"));
            case "GET Departments":
                return ok(departmentList(q.get("school_id")));
            case "GET Departments/tree":
                return ok(departmentTree(q.get("parent_id")));
            case "GET Users/usersOfDepartment":
                return ok(usersOfDepartment(q.get("dept_id"), q.get("school_id")));
            case "GET Search/user":
                return ok(searchUsers(q.get("school_id"), q.get("q")));
            case "GET users/userAgreePrivacy":
                return ok(agreePrivacy(q.get("accid")));
            case "GET Contacts":
                return starContacts(q.get("accid"));
            case "POST Contacts":
                return changeStars(body, true);
            case "POST Contacts/remove":
                return changeStars(body, false);
            case "POST Users/usersList":
                return usersList(body);
            case "GET Cache/manifest":
                return ok(manifestFiles(q.get("school_id"), q.get("platform")));
            case "POST Cache/manifest":
                return ok(manifestUpdate(body));
            case "POST Cache/appCacheData":
                return ok(appCacheData(body));
            case "POST conversion/token":
                return ok(renewToken(str(body, "schoolId"), str(body, "token")));
            case "GET Demonstrate/demonstrate":
                return demonstrate(q.get("type"));
            case "GET AppPackages":
                return ok(appPackage(q.get("version_code")));
            case "POST Location":
                return location(body);
            default:
                return notFound("未知接口 " + method + " " + route);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // api gateway of a school: /gateway/mobile/api/face/getfacedata

    synchronized Answer gateway(String method, String route, JsonObject body) {
        if (!("POST".equals(method) && "mobile/api/face/getfacedata".equals(route))) {
            return notFound("未知接口 " + method + " " + route);
        }
        JsonObject o = new JsonObject();
        JsonObject user = body == null ? null : users.get(str(body, "accid"));
        if (user == null) {
            o.addProperty("code", 400);
            return ok(o);
        }
        JsonObject face = user.getAsJsonObject("face");
        if (face == null) {
            // no face data registered for this person
            o.addProperty("code", 401);
            return ok(o);
        }
        o.addProperty("code", face.get("code").getAsInt());
        if (face.has("face_data")) {
            o.addProperty("face_data", str(face, "face_data"));
        }
        return ok(o);
    }

    /** Web pages, app files and pictures of the data file's "files". */
    StaticFile file(String path) {
        JsonObject files = root.getAsJsonObject("files");
        if (files == null || !files.has(path)) {
            return null;
        }
        JsonObject f = files.getAsJsonObject(path);
        byte[] bytes = f.has("base64") ? java.util.Base64.getDecoder().decode(str(f, "base64"))
                : str(f, "text").getBytes(UTF8);
        return new StaticFile(str(f, "type"), bytes);
    }

    // ---------------------------------------------------------------------------------------------
    // schools

    private JsonArray schools(String coordinate, String page, String perPage) {
        List<JsonObject> list = new ArrayList<>();
        double[] from = parseCoordinate(coordinate);
        for (JsonObject school : schools.values()) {
            String distance = "";
            if (from != null && school.has("location")) {
                JsonObject l = school.getAsJsonObject("location");
                distance = String.valueOf(Math.round(meters(from[1], from[0],
                        l.get("lat").getAsDouble(), l.get("lon").getAsDouble())));
            }
            list.add(schoolJson(school, distance));
        }
        if (from != null) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(distanceOf(a), distanceOf(b));
                }
            });
        }
        int per = parseInt(perPage, 0);
        if (per > 0) {
            int p = Math.max(1, parseInt(page, 1));
            int start = Math.min(list.size(), (p - 1) * per);
            list = list.subList(start, Math.min(list.size(), start + per));
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static long distanceOf(JsonObject school) {
        String distance = school.get("distance").getAsString();
        return distance.isEmpty() ? Long.MAX_VALUE : Long.parseLong(distance);
    }

    /** "lon,lat" as given by the app's location. */
    private static double[] parseCoordinate(String coordinate) {
        if (coordinate == null) {
            return null;
        }
        String[] parts = coordinate.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private JsonObject schoolJson(JsonObject school, String distance) {
        JsonObject o = school.deepCopy();
        o.remove("location");
        o.addProperty("distance", distance);
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // sign-in, privacy, token

    private JsonObject login(String schoolId, String username, String password) {
        JsonObject o = new JsonObject();
        if (isEmpty(schoolId) || isEmpty(username) || isEmpty(password)) {
            o.addProperty("code", 400);
            o.addProperty("message", "请输入学校、账号和密码");
            return o;
        }
        if (!schools.containsKey(schoolId)) {
            o.addProperty("code", 404);
            o.addProperty("message", "学校不存在");
            return o;
        }
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (schoolId.equals(str(u, "school_id")) && username.equals(str(u, "username"))) {
                user = u;
            }
        }
        if (user == null || !password.equals(str(user, "password"))) {
            o.addProperty("code", 302);
            o.addProperty("message", "用户名或密码错误");
            return o;
        }
        o.addProperty("code", 0);
        o.addProperty("message", "登录成功");
        o.addProperty("AgreePrivacy", user.get("agree_privacy").getAsInt());
        o.addProperty("session_id", newToken(16));
        o.addProperty("session_name", "JSESSIONID");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", str(user, "user_id"));
        data.addProperty("accid", str(user, "accid"));
        data.addProperty("token", str(user, "token"));
        data.addProperty("type", str(user, "type"));
        data.addProperty("name", str(user, "name"));
        data.add("systems", user.getAsJsonArray("systems").deepCopy());
        addClassAndDept(data, user, "class", "department");
        o.add("data", data);
        return o;
    }

    private JsonObject agreePrivacy(String accid) {
        JsonObject o = new JsonObject();
        JsonObject user = users.get(accid);
        if (user == null) {
            o.addProperty("code", "404");
            o.addProperty("message", "用户不存在");
        } else {
            user.addProperty("agree_privacy", 1);
            o.addProperty("code", "200");
            o.addProperty("message", "已同意隐私政策");
        }
        return o;
    }

    /** Swaps a management system token ("uanli" in the system name) for a new one. */
    private JsonObject renewToken(String schoolId, String token) {
        JsonObject o = new JsonObject();
        if (!isEmpty(token)) {
            for (JsonObject u : users.values()) {
                if (!str(u, "school_id").equals(schoolId)) {
                    continue;
                }
                for (JsonElement e : u.getAsJsonArray("systems")) {
                    JsonObject sys = e.getAsJsonObject();
                    if (str(sys, "name").contains("uanli") && token.equals(str(sys, "token"))) {
                        String renewed = "gl-" + newToken(16);
                        sys.addProperty("token", renewed);
                        o.addProperty("status", 200);
                        JsonObject data = new JsonObject();
                        data.addProperty("token", renewed);
                        o.add("data", data);
                        return o;
                    }
                }
            }
        }
        o.addProperty("status", 401);
        o.addProperty("message", "登录已失效，请重新登录");
        return o;
    }

    private Answer demonstrate(String type) {
        JsonObject demo = root.getAsJsonObject("demonstrate");
        JsonObject user = type == null || !demo.has(type) ? null : users.get(demo.get(type).getAsString());
        if (user == null) {
            return notFound("没有该类型的演示账号");
        }
        JsonObject o = new JsonObject();
        o.add("school", schoolJson(schools.get(str(user, "school_id")), ""));
        JsonObject u = new JsonObject();
        u.addProperty("username", str(user, "username"));
        u.addProperty("password", str(user, "password"));
        o.add("user", u);
        return ok(o);
    }

    private JsonObject appPackage(String versionCode) {
        JsonObject p = root.getAsJsonObject("app_package");
        int latest = p.get("version_code").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("has_update", latest > parseInt(versionCode, 0));
        o.addProperty("new_version", str(p, "version"));
        o.addProperty("new_version_code", latest);
        o.addProperty("new_version_url", str(p, "url"));
        o.addProperty("is_sync", p.get("is_sync").getAsBoolean());
        o.addProperty("update_message", str(p, "message"));
        return o;
    }

    private Answer location(JsonObject body) {
        JsonObject user = users.get(str(body, "accid"));
        if (user == null) {
            return notFound("用户不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        return ok(o);
    }

    // ---------------------------------------------------------------------------------------------
    // people

    private Answer usersByAccids(String accidsJson) {
        JsonArray a = new JsonArray();
        JsonElement parsed;
        try {
            parsed = accidsJson == null ? null : new JsonParser().parse(accidsJson);
        } catch (RuntimeException e) {
            parsed = null;
        }
        if (parsed == null || !parsed.isJsonArray()) {
            return new Answer(400, message("accids 应为 JSON 数组"));
        }
        for (JsonElement e : parsed.getAsJsonArray()) {
            JsonObject u = e.isJsonNull() ? null : users.get(e.getAsString());
            if (u != null) {
                a.add(usersItem(u));
            }
        }
        return ok(a);
    }

    private JsonObject usersItem(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", str(u, "user_id"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("icon", str(u, "avatar"));
        o.addProperty("gender", str(u, "gender"));
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("accid", str(u, "accid"));
        o.addProperty("type", str(u, "type"));
        addClassAndDept(o, u, "class", "department");
        return o;
    }

    private JsonObject classUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(u, "name"));
        o.addProperty("icon", str(u, "avatar"));
        o.addProperty("gender", str(u, "gender"));
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("accid", str(u, "accid"));
        o.addProperty("user_id", str(u, "user_id"));
        return o;
    }

    private JsonObject departmentUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "user_id"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("accid", str(u, "accid"));
        o.addProperty("icon", str(u, "avatar"));
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("type", str(u, "type"));
        o.addProperty("gender", str(u, "gender"));
        addClassAndDept(o, u, "classa", "dept");
        JsonArray systems = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("systems")) {
            JsonObject system = new JsonObject();
            system.addProperty("name", str(e.getAsJsonObject(), "name"));
            system.addProperty("user_id", str(e.getAsJsonObject(), "user_id"));
            systems.add(system);
        }
        o.add("systems", systems);
        return o;
    }

    private JsonObject selectUser(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(u, "user_id"));
        o.addProperty("icon", str(u, "avatar"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("type", str(u, "type"));
        o.addProperty("mobile", str(u, "mobile"));
        o.addProperty("accid", str(u, "accid"));
        return o;
    }

    private void addClassAndDept(JsonObject o, JsonObject u, String classKey, String deptKey) {
        JsonObject c = classes.get(str(u, "class_id"));
        if (c != null) {
            o.add(classKey, idName(c));
        }
        JsonObject d = departments.get(str(u, "dept_id"));
        if (d != null) {
            o.add(deptKey, idName(d));
        }
    }

    private static JsonObject idName(JsonObject src) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(src, "id"));
        o.addProperty("name", str(src, "name"));
        return o;
    }

    private JsonArray searchUsers(String schoolId, String q) {
        JsonArray a = new JsonArray();
        if (isEmpty(q)) {
            return a;
        }
        for (JsonObject u : users.values()) {
            if (str(u, "school_id").equals(schoolId) && (str(u, "name").contains(q)
                    || str(u, "username").contains(q) || str(u, "mobile").contains(q))) {
                a.add(departmentUser(u));
            }
        }
        return a;
    }

    private Answer usersList(JsonObject body) {
        JsonArray a = new JsonArray();
        if (!(body.get("accids") instanceof JsonArray)) {
            return new Answer(400, message("缺少 accids"));
        }
        for (JsonElement e : body.getAsJsonArray("accids")) {
            JsonObject u = e.isJsonNull() ? null : users.get(e.getAsString());
            if (u != null) {
                a.add(selectUser(u));
            }
        }
        return ok(a);
    }

    // ---------------------------------------------------------------------------------------------
    // star contacts

    private Answer starContacts(String accid) {
        if (!users.containsKey(accid)) {
            return notFound("用户不存在");
        }
        JsonArray a = new JsonArray();
        Set<String> set = stars.get(accid);
        if (set != null) {
            for (String s : set) {
                JsonObject u = users.get(s);
                if (u != null) {
                    a.add(usersItem(u));
                }
            }
        }
        return ok(a);
    }

    private Answer changeStars(JsonObject body, boolean add) {
        String collector = str(body, "collector_accid");
        if (!users.containsKey(collector) || !(body.get("contact_accids") instanceof JsonArray)) {
            return notFound("用户不存在");
        }
        LinkedHashSet<String> set = stars.get(collector);
        if (set == null) {
            set = new LinkedHashSet<>();
            stars.put(collector, set);
        }
        for (JsonElement e : body.getAsJsonArray("contact_accids")) {
            String accid = e.isJsonNull() ? null : e.getAsString();
            if (add && users.containsKey(accid) && !accid.equals(collector)) {
                set.add(accid);
            } else if (!add) {
                set.remove(accid);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", add ? "已添加" : "已移除");
        JsonArray now = new JsonArray();
        for (String s : set) {
            now.add(s);
        }
        o.add("contact_accids", now);
        return ok(o);
    }

    // ---------------------------------------------------------------------------------------------
    // departments

    private List<JsonObject> childDepartments(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : departments.values()) {
            if (str(d, "parent_id").equals(parentId)) {
                list.add(d);
            }
        }
        return list;
    }

    private List<String> membersOf(String deptId) {
        List<String> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (deptId.equals(str(u, "dept_id"))) {
                list.add(str(u, "accid"));
            }
        }
        return list;
    }

    private int headcount(String deptId) {
        int n = membersOf(deptId).size();
        for (JsonObject child : childDepartments(deptId)) {
            n += headcount(str(child, "id"));
        }
        return n;
    }

    /** Flat list of the school's departments, the root first, then level by level. */
    private JsonArray departmentList(String schoolId) {
        JsonArray a = new JsonArray();
        JsonObject school = schools.get(schoolId);
        if (school == null || !departments.containsKey(str(school, "root_dept_id"))) {
            return a;
        }
        List<JsonObject> queue = new ArrayList<>();
        queue.add(departments.get(str(school, "root_dept_id")));
        for (int i = 0; i < queue.size(); i++) {
            JsonObject d = queue.get(i);
            String id = str(d, "id");
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", str(d, "name"));
            o.addProperty("parent_id", str(d, "parent_id"));
            o.addProperty("headcount", headcount(id));
            o.addProperty("people", String.join(",", membersOf(id)));
            a.add(o);
            queue.addAll(childDepartments(id));
        }
        return a;
    }

    private JsonArray departmentTree(String parentId) {
        JsonArray a = new JsonArray();
        if (parentId == null) {
            return a;
        }
        for (JsonObject d : childDepartments(parentId)) {
            JsonObject o = idName(d);
            o.add("children", departmentTree(str(d, "id")));
            a.add(o);
        }
        return a;
    }

    private JsonArray usersOfDepartment(String deptId, String schoolId) {
        JsonArray a = new JsonArray();
        JsonObject d = departments.get(deptId);
        if (d == null || !str(d, "school_id").equals(schoolId)) {
            return a;
        }
        for (String accid : membersOf(deptId)) {
            a.add(departmentUser(users.get(accid)));
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // classes

    private Answer mineClasses(String accid) {
        JsonObject user = users.get(accid);
        if (user == null) {
            return notFound("用户不存在");
        }
        JsonObject o = new JsonObject();
        JsonArray lead = new JsonArray();
        JsonArray teach = new JsonArray();
        JsonArray mine = new JsonArray();
        JsonObject own = classes.get(str(user, "class_id"));
        if (own != null) {
            mine.add(classItem(own));
        }
        o.add("mine_classes", mine);
        for (JsonObject c : classes.values()) {
            if (contains(c.getAsJsonArray("lead_teachers"), accid)) {
                lead.add(classItem(c));
            } else if (contains(c.getAsJsonArray("teach_teachers"), accid)) {
                teach.add(classItem(c));
            }
        }
        o.add("lead_classes", lead);
        o.add("teach_classes", teach);
        return ok(o);
    }

    private JsonObject classItem(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("class_id", str(c, "id"));
        o.addProperty("class_name", str(c, "name"));
        o.addProperty("student_count", studentsOf(str(c, "id")).size());
        return o;
    }

    private List<JsonObject> studentsOf(String classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if ("2".equals(str(u, "type")) && classId.equals(str(u, "class_id"))) {
                list.add(u);
            }
        }
        return list;
    }

    private Answer usersOfClass(String classId) {
        if (!classes.containsKey(classId)) {
            return notFound("班级不存在");
        }
        JsonArray a = new JsonArray();
        for (JsonObject u : studentsOf(classId)) {
            a.add(classUser(u));
        }
        return ok(a);
    }

    private Answer teachersOfClass(String classId) {
        JsonObject c = classes.get(classId);
        if (c == null) {
            return notFound("班级不存在");
        }
        JsonObject o = new JsonObject();
        o.add("lead_teachers", teachers(c.getAsJsonArray("lead_teachers")));
        o.add("teach_teachers", teachers(c.getAsJsonArray("teach_teachers")));
        return ok(o);
    }

    private JsonArray teachers(JsonArray accids) {
        JsonArray a = new JsonArray();
        for (JsonElement e : accids) {
            JsonObject u = users.get(e.getAsString());
            if (u != null) {
                a.add(classUser(u));
            }
        }
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // apps, web-app files and cached data

    /** Categories of the school with the apps the person's role may use, red dots for the person. */
    private JsonArray apps(String schoolId, String accid) {
        JsonArray a = new JsonArray();
        if (!schools.containsKey(schoolId)) {
            return a;
        }
        JsonObject user = users.get(accid);
        String type = user == null ? null : str(user, "type");
        for (JsonElement ce : root.getAsJsonArray("apps")) {
            JsonObject category = ce.getAsJsonObject();
            if (!forSchool(category, schoolId)) {
                continue;
            }
            JsonArray apps = new JsonArray();
            for (JsonElement ae : category.getAsJsonArray("apps")) {
                JsonObject app = ae.getAsJsonObject();
                if (type != null && !contains(app.getAsJsonArray("roles"), type)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "name", "url", "key", "logo", "version"}) {
                    o.addProperty(key, str(app, key));
                }
                JsonObject dots = app.getAsJsonObject("redDots");
                JsonObject dot = accid != null && dots.has(accid) ? dots.getAsJsonObject(accid).deepCopy() : new JsonObject();
                o.add("redDot", dot);
                apps.add(o);
            }
            if (apps.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("group_id", str(category, "group_id"));
                o.addProperty("category", str(category, "category"));
                o.add("apps", apps);
                a.add(o);
            }
        }
        return a;
    }

    private List<JsonObject> manifests(String schoolId) {
        List<JsonObject> list = new ArrayList<>();
        if (schools.containsKey(schoolId)) {
            for (JsonElement e : root.getAsJsonArray("manifests")) {
                if (forSchool(e.getAsJsonObject(), schoolId)) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** Every web-app file of the school, for the Android client. */
    private JsonArray manifestFiles(String schoolId, String platform) {
        JsonArray a = new JsonArray();
        if (!"android".equals(platform)) {
            return a;
        }
        for (JsonObject m : manifests(schoolId)) {
            a.addAll(m.getAsJsonArray("files"));
        }
        return a;
    }

    /** The school's app versions, and the files of the apps whose version the client lacks. */
    private JsonObject manifestUpdate(JsonObject body) {
        Map<String, String> known = new HashMap<>();
        if (body.get("data") instanceof JsonArray) {
            for (JsonElement e : body.getAsJsonArray("data")) {
                if (e.isJsonObject()) {
                    known.put(str(e.getAsJsonObject(), "app_id"), str(e.getAsJsonObject(), "version"));
                }
            }
        }
        JsonArray applist = new JsonArray();
        JsonArray filelist = new JsonArray();
        for (JsonObject m : manifests(str(body, "school_id"))) {
            JsonObject app = new JsonObject();
            app.addProperty("app_id", str(m, "app_id"));
            app.addProperty("version", str(m, "version"));
            applist.add(app);
            if (!str(m, "version").equals(known.get(str(m, "app_id")))) {
                filelist.addAll(m.getAsJsonArray("files"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("applist", applist);
        o.add("filelist", filelist);
        return o;
    }

    private JsonObject cacheModels(String schoolId) {
        JsonObject models = new JsonObject();
        JsonObject all = root.getAsJsonObject("cache_data");
        for (String key : new String[]{"*", schoolId}) {
            if (all.has(key)) {
                for (Map.Entry<String, JsonElement> e : all.getAsJsonObject(key).entrySet()) {
                    models.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        return models;
    }

    /**
     * Without "data": every model of the school under data.option. With "data" (model names and
     * the versions the client holds): data.rows, new data for outdated models and a message for
     * current or unknown ones.
     */
    private JsonObject appCacheData(JsonObject body) {
        JsonObject o = new JsonObject();
        String schoolId = str(body, "schoolId");
        if (!schools.containsKey(schoolId)) {
            o.addProperty("status", 404);
            o.addProperty("message", "学校不存在");
            return o;
        }
        JsonObject models = cacheModels(schoolId);
        JsonObject data = new JsonObject();
        if (!(body.get("data") instanceof JsonArray)) {
            data.add("option", models);
        } else {
            JsonArray rows = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("data")) {
                JsonObject want = e.getAsJsonObject();
                String name = str(want, "modelName");
                JsonObject row = new JsonObject();
                row.addProperty("modelName", name);
                JsonObject model = name == null ? null : models.getAsJsonObject(name);
                if (model == null) {
                    row.addProperty("message", "没有该数据");
                } else if (str(model, "version").equals(str(want, "version"))) {
                    row.addProperty("message", "已是最新");
                } else {
                    row.addProperty("version", str(model, "version"));
                    row.add("dataList", model.get("data"));
                }
                rows.add(row);
            }
            data.add("rows", rows);
        }
        o.addProperty("status", 200);
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private static boolean forSchool(JsonObject o, String schoolId) {
        String s = str(o, "school_id");
        return "*".equals(s) || s.equals(schoolId);
    }

    private static boolean contains(JsonArray a, String value) {
        return a != null && value != null && a.contains(new JsonPrimitive(value));
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    private static Answer notFound(String text) {
        return new Answer(404, message(text));
    }
}
