package com.syretor.address.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the stand-ins for the services the app talks to that are not here, on 127.0.0.1: the
 * app's server (Api, with the Directions stand-in on the same port), the FTP server that
 * utility/main/gallery/PickImageAndUpload uploads to (user FTP_USERNAME, password FTP_PASSWORD)
 * and the HTTP server that serves the FTP root, as the app names uploaded files. Their ports come
 * from the app's address settings (system properties address.server, address.files and
 * address.ftp.port), 3090, 66 and 65 by default. Run main for the README command.
 */
public class StandIns {

    private static HttpServer server, files;
    private static FtpServer ftp;
    private static int ftpPort;
    private static Store store;
    private static File root;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server " + serverUrl() + ", files " + filesUrl() + " (root " + root + "), FTP 127.0.0.1:" + ftpPort);
    }

    /** Starts the stand-ins once in this JVM; later calls find them running. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        root = Files.createTempDirectory("standin-files").toFile();
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", port("address.files", "http://127.0.0.1:66/")), 0);
        files.createContext("/", StandIns::serveFile);
        files.start();

        byte[] seed;
        try (InputStream in = StandIns.class.getResourceAsStream("seed.json")) {
            seed = Api.readAll(in);
        }
        store = new Store(new String(seed, StandardCharsets.UTF_8), filesUrl());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port("address.server", "http://127.0.0.1:3090")), 0);
        server.createContext("/", new Api(store));
        server.createContext("/maps/api/directions/json", new Directions());
        server.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(Integer.parseInt(System.getProperty("address.ftp.port", "65")));
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();
        ftpPort = factory.getListener("default").getPort();
    }

    private static int port(String setting, String fallback) {
        return URI.create(System.getProperty(setting, fallback)).getPort();
    }

    public static synchronized void stop() throws IOException {
        server.stop(0);
        files.stop(0);
        ftp.stop();
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        server = null;
    }

    /** The app server's address, e.g. http://127.0.0.1:3090 (no trailing slash, as Url.ROOT). */
    public static String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address files are named by: this plus the path under the FTP root. */
    public static String filesUrl() {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    public static int ftpPort() {
        return ftpPort;
    }

    public static Store store() {
        return store;
    }

    /** The FTP root, which the file server serves. */
    public static File root() {
        return root;
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8"));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
