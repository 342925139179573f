/*
 * Stand-in for the app server (BaseApplication.serverUrl), which can't be had here: a small JDK
 * HttpsServer with the endpoints the app calls. Run: java stubs/appserver/AppServer.java [port]
 * (port 443 by default, on 127.0.0.1; stubs/hosts points the app's hostnames here). Its key and
 * certificate are made with keytool on the first run, in stubs/appserver/appserver.p12, which the
 * tests take as their trust store.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {

    static final Path DIR = Paths.get(System.getProperty("appserver.dir", "stubs/appserver"));
    static final Path UPLOADS = Paths.get(System.getProperty("java.io.tmpdir"), "appserver-uploads");

    static final Path KEYSTORE = DIR.resolve("appserver.p12");
    static final String PASSWORD = "appserver";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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

    /** TLS with the key in KEYSTORE, which keytool makes first if it is missing. */
    static SSLContext sslContext() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", KEYSTORE.toString(), "-storepass", PASSWORD, "-alias", "appserver",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=p.appserver.example",
                    "-ext", "SAN=dns:p.appserver.example,dns:htest.appserver.example,dns:localhost,ip:127.0.0.1")
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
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
        send(ex, 200, "{\"errno\":0,\"data\":{\"url\":\"https://" + ex.getRequestHeaders().getFirst("Host") + "/uploads/" + name + "\"}}");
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
