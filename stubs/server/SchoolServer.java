/*
 * Working replacement of the school back end (the real one can't be had), and a stand-in of the
 * cloud picture store: a small HTTP server on 127.0.0.1 holding in memory the data of the seed
 * "server/seed.json" (schools, parents, classes, children, sign records, pictures) and what the
 * app sends it (leave requests, child and profile edits, uploaded pictures).
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    private HttpServer http;
    private JsonObject db;
    private final Map<String, byte[]> pics = new HashMap<>();
    private final String token = UUID.randomUUID().toString();

    /** Binds 127.0.0.1:port (0 = any free port) and loads the seed; dates are relative to today. */
    public static SchoolServer start(int port) {
        SchoolServer s = new SchoolServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            String seed = new String(res("seed.json").readAllBytes(), UTF_8);
            s.db = JsonParser.parseString(seed.replace("\"pic/", "\"" + s.getUrl() + "pic/")).getAsJsonObject();
            for (JsonElement k : s.db.getAsJsonArray("pics"))
                s.pics.put(k.getAsString(), res("pic/" + k.getAsString()).readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject r : s.list("records")) {
            String d = LocalDate.now().minusDays(r.remove("daysAgo").getAsInt()).toString();
            r.addProperty("dayval", d);
            for (String k : new String[]{"singinTime", "singoutTime"})
                if (r.has(k)) r.addProperty(k, d + " " + r.get(k).getAsString());
            r.add("studentNum", s.find("children", "id", r.get("childId").getAsString()).get("studentNum"));
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    private static InputStream res(String name) {
        return SchoolServer.class.getClassLoader().getResourceAsStream("server/" + name);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("pic/")) {
            byte[] b = pics.get(path.substring(4));
            send(ex, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
            return;
        }
        JsonObject out = new JsonObject();
        // Unlike the cloud store's form upload, which takes token, key and file as
        // multipart/form-data fields, this stub reads token and key from the query string and
        // keeps the whole raw request body as the picture under that key, accepting only the one
        // random token that `qiniu/token` returns instead of a signed upload token.
        if (path.equals("upload")) {
            boolean ok = token.equals(p.get("token"));
            if (ok) pics.put(p.get("key"), body);
            out.addProperty("code", ok ? 1 : 0);
            out.addProperty("key", p.get("key"));
        } else {
            form(new String(body, UTF_8), p);
            out = answer(path, p);
        }
        if (out == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] a = kv.split("=", 2);
            p.put(URLDecoder.decode(a[0], UTF_8), a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private JsonObject answer(String path, Map<String, String> p) {
        JsonObject res = new JsonObject(), c;
        String idnum = p.getOrDefault("id_num", "");
        switch (path) {
        case "user/login":
            JsonObject u = find("users", "mobile", p.get("mobile"));
            if (u == null || !u.get("passw").getAsString().equalsIgnoreCase(p.get("passw")))
                return fail("用户名或密码错误");
            JsonArray ss = u.getAsJsonArray("schools");
            if (!ss.contains(new JsonPrimitive(idnum))) {
                if (ss.size() > 1) {
                    JsonArray l = new JsonArray();
                    for (JsonElement i : ss) {
                        JsonObject s = find("schools", "idnum", i.getAsString()), b = new JsonObject();
                        b.add("name", s.get("name"));
                        b.add("idnum", s.get("idnum"));
                        l.add(b);
                    }
                    res.add("schoollist", l);
                    break;
                }
                idnum = ss.get(0).getAsString();
            }
            res = find("schools", "idnum", idnum).deepCopy();
            res.add("schoolName", res.get("name"));
            res.add("userinfo", userinfo(u));
            JsonArray cl = new JsonArray();
            for (JsonObject k : kids(u.get("id").getAsString(), idnum)) {
                JsonObject b = new JsonObject();
                b.add("classid", k.get("classid"));
                b.add("className", k.get("className"));
                b.add("childId", k.get("id"));
                b.add("childName", k.get("name"));
                cl.add(b);
            }
            res.add("classlist", cl);
            break;
        case "school/info":
            c = find("schools", "idnum", p.get("idnum"));
            if (c == null) return fail("没有找到该学校");
            res.add("school", c);
            break;
        case "child/singrecord":
            if ((c = child(p.get("childId"), p.get("uid"))) == null) return fail("没有权限查看");
            for (JsonObject r : records(c))
                if (r.get("dayval").getAsString().equals(p.get("dayval"))) res.add("singrecord", r);
            res.add("mobile", find("classes", "classid", c.get("classid").getAsString()).get("mobile"));
            break;
        case "child/singrecord/history":
            if ((c = child(p.get("childId"), p.get("uid"))) == null) return fail("没有权限查看");
            List<JsonObject> rs = records(c);
            rs.sort(Comparator.comparing(r -> r.get("dayval").getAsString(), Comparator.reverseOrder()));
            int page = Integer.parseInt(p.getOrDefault("page", "1")), n = rs.size();
            JsonArray l = new JsonArray();
            rs.subList(Math.min(n, page * 10 - 10), Math.min(n, page * 10)).forEach(l::add);
            res.addProperty("total", (n + 9) / 10);
            res.addProperty("page", page);
            res.add("list", l);
            break;
        case "child/qingjia":
            if ((c = child(p.get("childId"), p.get("uid"))) == null) return fail("没有权限");
            for (LocalDate d = LocalDate.parse(p.get("startDayval")); !d.isAfter(LocalDate.parse(p.get("endDayval"))); d = d.plusDays(1)) {
                String day = d.toString();
                records(c).stream().filter(r -> r.get("dayval").getAsString().equals(day)).forEach(db.getAsJsonArray("records")::remove);
                JsonObject r = new JsonObject();
                r.add("childId", c.get("id"));
                r.addProperty("type", 2);
                r.add("studentNum", c.get("studentNum"));
                r.addProperty("reason", p.get("reason"));
                r.addProperty("inType", 0);
                r.addProperty("outType", 0);
                r.addProperty("dayval", day);
                db.getAsJsonArray("records").add(r);
            }
            return ok(null);
        case "user/children":
            JsonArray kl = new JsonArray();
            kids(p.get("id"), idnum).forEach(kl::add);
            res.add("childlist", kl);
            break;
        case "child/update":
            if ((c = child(p.get("cid"), p.get("id"))) == null) return fail("没有权限");
            if (p.containsKey("birthday")) c.addProperty("brithday", p.get("birthday"));
            for (String k : new String[]{"avatar", "mark", "role"})
                if (p.containsKey(k)) c.addProperty(k, p.get(k));
            if (p.containsKey("gender")) c.addProperty("gender", Integer.valueOf(p.get("gender")));
            return ok(null);
        case "user/edit":
            if ((c = find("users", "id", p.get("id"))) == null) return fail("没有找到该用户");
            for (String k : new String[]{"name", "avatar"})
                if (p.containsKey(k)) c.addProperty(k, p.get(k));
            if (p.containsKey("gender")) c.addProperty("gender", Integer.valueOf(p.get("gender")));
            res.add("userinfo", userinfo(c));
            break;
        case "qiniu/token":
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("domain", getUrl() + "pic/");
            res.add("obj", o);
            break;
        default:
            return null;
        }
        return ok(res);
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", "");
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", message);
        return o;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        db.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private JsonObject find(String name, String key, String val) {
        for (JsonObject o : list(name))
            if (o.get(key).getAsString().equals(val)) return o;
        return null;
    }

    /** The child, when it is the given parent's. */
    private JsonObject child(String id, String uid) {
        JsonObject c = find("children", "id", id);
        return c != null && c.get("uid").getAsString().equals(uid) ? c : null;
    }

    private List<JsonObject> records(JsonObject child) {
        List<JsonObject> l = list("records");
        l.removeIf(r -> !r.get("childId").equals(child.get("id")));
        return l;
    }

    /** The parent's children (of the school idnum unless it is empty), with class and grade names. */
    private List<JsonObject> kids(String uid, String idnum) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : list("children")) {
            JsonObject k = find("classes", "classid", c.get("classid").getAsString());
            if (c.get("uid").getAsString().equals(uid) && (idnum.isEmpty() || k.get("idnum").getAsString().equals(idnum))) {
                JsonObject o = c.deepCopy();
                o.add("className", k.get("className"));
                o.add("gradeName", k.get("gradeName"));
                l.add(o);
            }
        }
        return l;
    }

    private static JsonObject userinfo(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "mobile", "gender", "avatar"}) o.add(k, u.get(k));
        return o;
    }
}
