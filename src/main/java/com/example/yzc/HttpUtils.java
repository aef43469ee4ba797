/*
 * Sends HTTP requests to the platform through one shared client and returns each response body as
 * a string. Every public method starts from request(), which resolves the target address, then
 * adds headers and a body and hands the builder to send(), directly or through form(). The status
 * code is never inspected, so error responses come back as ordinary bodies, while transport
 * failures surface as unchecked exceptions.
 */
package com.example.yzc;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

//请求平台接口，返回响应体
public class HttpUtils {

    //代码里写死的平台地址；系统属性 platform.url 或环境变量 PLATFORM_URL 可把请求转到别的地址（如 stubs/ 里的替身）
    private static final String PLATFORM = "https://api.school-platform.example";

    /**
     * Created once and reused by every call; HttpClient instances are thread-safe.
     */
    private static final HttpClient client = HttpClient.newHttpClient();

    /**
     * Sends a GET with no body; auth goes into the Authorization header unchanged, so it must
     * already carry its scheme, as the "Bearer …" value in data/token.txt does.
     */
    public static String getByForm(String url, String auth) {
        return send(request(url).header("Authorization", auth).GET());
    }

    public static String postByForm(String url, String auth, String param) {
        return form(request(url).header("Authorization", auth), param);
    }

    /**
     * Same form POST but with no Authorization header at all.
     */
    public static String postByForm(String url, String param) {
        return form(request(url), param);
    }

    /**
     * The json string is sent as given, with no validation or escaping.
     */
    public static String postByJson(String url, String auth, String json) {
        return send(request(url).header("Authorization", auth).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    /**
     * param must already be URL-encoded "k=v&k2=v2" text; ofString sends it as UTF-8 bytes.
     */
    private static String form(HttpRequest.Builder builder, String param) {
        return send(builder.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(param)));
    }

    private static HttpRequest.Builder request(String url) {
        // The system property wins over the environment variable, which wins over PLATFORM, and
        // the lookup runs on every request, so setting platform.url at runtime affects later
        // calls.
        String base = System.getProperty("platform.url", System.getenv().getOrDefault("PLATFORM_URL", PLATFORM));
        return HttpRequest.newBuilder(URI.create(url.replace(PLATFORM, base)));
    }

    private static String send(HttpRequest.Builder builder) {
        try {
            // Blocks until the whole body has been read as a string.
            return client.send(builder.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // Wraps checked IOException and InterruptedException as well, so callers only ever see
            // unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
