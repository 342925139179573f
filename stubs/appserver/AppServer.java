/*
 * Stand-in for the app server (BaseApplication.serverUrl), which can't be had here: a small JDK
 * HttpServer with the endpoints the app calls. Run: java stubs/appserver/AppServer.java [port]
 * (port 80 by default, on 127.0.0.1; stubs/hosts points the app's hostnames here).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    static final Path DIR = Paths.get(System.getProperty("appserver.dir", "stubs/appserver"));
    static final Path UPLOADS = Paths.get(System.getProperty("java.io.tmpdir"), "appserver-uploads");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/public/login/username", AppServer::login);
        server.createContext("/api/public/version/check",
                ex -> send(ex, 200, new String(Files.readAllBytes(DIR.resolve("version.json")), StandardCharsets.UTF_8).trim()));
        server.createContext("/api/public/upload/image", AppServer::upload);
        server.createContext("/api/public/device/poll/sync",
                ex -> send(ex, 200, "{\"errno\":0,\"data\":{\"time\":" + System.currentTimeMillis() + "}}"));
        server.createContext("/uploads/", AppServer::download);
        server.createContext("/", ex -> send(ex, 200, "<html><head><title>appserver</title></head><body>" + ex.getRequestURI().getPath() + "</body></html>"));
        server.start();
        System.out.println("app server on 127.0.0.1:" + port);
    }

    /** The string value of a top-level "key":"value" field of a JSON body, or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void login(HttpExchange ex) throws IOException {
        String body = body(ex);
        String mobile = field(body, "mobile");
        String password = field(body, "password");
        if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
            send(ex, 200, "{\"errno\":1,\"errmsg\":\"请输入手机号和密码\"}");
            return;
        }
        for (String line : Files.readAllLines(DIR.resolve("users.txt"), StandardCharsets.UTF_8)) {
            String[] user = line.trim().split("\\s+");
            if (!line.startsWith("#") && user.length == 2 && user[0].equals(mobile) && user[1].equals(password)) {
                send(ex, 200, "{\"errno\":0,\"data\":{\"sid\":\"" + UUID.randomUUID() + "\"}}");
                return;
            }
        }
        send(ex, 200, "{\"errno\":1,\"errmsg\":\"手机号或密码错误\"}");
    }

    static void upload(HttpExchange ex) throws IOException {
        String body = body(ex);
        String module = field(body, "module");
        String image = field(body, "image");
        if (image == null) {
            send(ex, 200, "{\"errno\":1,\"errmsg\":\"没有图片\"}");
            return;
        }
        String name = (module == null || !module.matches("\\w+") ? "default" : module) + "/" + UUID.randomUUID() + ".jpg";
        Path file = UPLOADS.resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, Base64.getDecoder().decode(image));
        send(ex, 200, "{\"errno\":0,\"data\":{\"url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + name + "\"}}");
    }

    static void download(HttpExchange ex) throws IOException {
        Path file = UPLOADS.resolve(ex.getRequestURI().getPath().substring("/uploads/".length())).normalize();
        if (!file.startsWith(UPLOADS) || !Files.isRegularFile(file)) {
            send(ex, 404, "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json;charset=utf-8" : "text/html;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
