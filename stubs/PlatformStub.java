// 学校平台接口的替身（stub，不是真平台）：真平台在这里连不上，这个只用 JDK 的小服务替它应答代码调用的六个接口。
// 账号、学员和跟进记录从一个可编辑的文本文件读入（见 platform-data.txt），运行时只存在内存里。
// 启动：java stubs/PlatformStub.java <端口，0 为任选> <数据文件>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads accounts, students and follow-up records from a pipe-separated text file into static
 * in-memory collections, then serves JSON over a loopback HTTP server. /auth/login issues a random
 * UUID token for an account whose four fields match. Any other path needs a Bearer token, and the
 * user name it maps to drives the pool, own-student, follow-detail, batch-claim and add-follow
 * handlers in api. Replies that complete go out with HTTP status 200, with the outcome carried in
 * the JSON code field. Lists are paged by page and pageSize, which default to 1 and 20.
 */
public class PlatformStub {

    static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    //用户名, 密码, client_id, client_secret
    static final List<List<String>> accounts = new ArrayList<>();
    static final Map<Integer, Student> students = new LinkedHashMap<>();
    //token -> 用户名
    static final Map<String, String> tokens = new HashMap<>();

    record Follow(String followDate, String level, String commentDesc) {
        String json() {
            return "{\"followDate\":" + q(followDate) + ",\"level\":" + q(level)
                    + (commentDesc == null ? "" : ",\"commentDesc\":" + q(commentDesc)) + "}";
        }
    }

    static class Student {
        int studentId, lastDropType;
        String owner, classTypeName, basicEmployeeName;  //owner 为空即在学员池里
        List<Follow> follows = new ArrayList<>();

        String json() {
            return "{\"studentId\":" + studentId + ",\"classTypeName\":" + q(classTypeName)
                    + ",\"basicEmployeeName\":" + q(basicEmployeeName) + ",\"lastDropType\":" + lastDropType + "}";
        }
    }

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "account" -> accounts.add(List.of(f[1], f[2], f[3], f[4]));
                case "student" -> {
                    Student s = new Student();
                    s.studentId = Integer.parseInt(f[1]);
                    s.owner = f[2].isEmpty() ? null : f[2];
                    s.classTypeName = f[3];
                    s.basicEmployeeName = f[4];
                    s.lastDropType = Integer.parseInt(f[5]);
                    students.put(s.studentId, s);
                }
                case "follow" -> students.get(Integer.parseInt(f[1])).follows.add(new Follow(
                        f[2].matches("\\d+") ? LocalDateTime.now().minusDays(Long.parseLong(f[2])).format(F) : f[2],
                        f[3], f[4].isEmpty() ? null : f[4]));
                default -> { }  //注释和空行
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", PlatformStub::handle);
        server.start();
        System.out.println("PlatformStub listening on http://localhost:" + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String answer;
        if (path.equals("/auth/login")) {
            Map<String, String> p = params(body);
            List<String> given = Arrays.asList(p.get("username"), p.get("password"), p.get("client_id"), p.get("client_secret"));
            if (accounts.contains(given)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, given.get(0));
                answer = data("{\"access_token\":" + q(token) + "}");
            } else {
                answer = error(401, "用户名或密码错误");
            }
        } else {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
            answer = user == null ? error(401, "未登录") : api(path, params(ex.getRequestURI().getRawQuery()), body, user);
        }
        byte[] bytes = answer.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static String api(String path, Map<String, String> query, String body, String user) {
        switch (path) {
            case "/lieying-api/student/pool/list":
                return page(students.values().stream().filter(s -> s.owner == null).map(Student::json).toList(), query);
            case "/lieying-api/student/firstConsultingList":
                return page(students.values().stream().filter(s -> user.equals(s.owner)).map(Student::json).toList(), query);
            case "/lieying-api/student/getStudentFollowDetail": {
                Student s = students.get(Integer.parseInt(query.get("studentId")));
                if (s == null) return error(404, "没有这个学员");
                return page(s.follows.stream().sorted(Comparator.comparing(Follow::followDate).reversed())
                        .map(Follow::json).toList(), query);
            }
            case "/lieying-api/student/pool/receiveBatch":
                for (String id : params(body).get("studentIdList").split(",")) {
                    Student s = students.get(Integer.parseInt(id.trim()));
                    if (s != null && s.owner == null) s.owner = user;
                }
                return data("true");
            case "/lieying-api/student/addFollowInfo": {
                Student s = students.get(Integer.parseInt(field(body, "studentId")));
                if (s == null || !user.equals(s.owner)) return error(403, "不是该账号的学员");
                s.follows.add(new Follow(LocalDateTime.now().format(F), field(body, "level"), field(body, "commentDesc")));
                return data("true");
            }
            default:
                return error(404, "没有这个接口");
        }
    }

    static String page(List<String> items, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("pageSize", "20"));
        int from = Math.min(items.size(), (page - 1) * size);
        return data("{\"total\":" + items.size() + ",\"list\":["
                + String.join(",", items.subList(from, Math.min(items.size(), from + size))) + "]}");
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    //从扁平的 JSON 请求体里取一个字段，没有则为 null
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String data(String data) {
        return "{\"code\":200,\"msg\":\"成功\",\"data\":" + data + "}";
    }

    static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + q(msg) + "}";
    }
}
