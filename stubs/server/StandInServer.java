/*
 * Stand-in for the app's servers, which can't be had here: one small HTTPS server, run as its own
 * process on this machine (port 443 of the address given). A hosts file and a trust store made by
 * the build point the app's host names at it (see pom.xml and README). It serves files from its
 * data folder like a CDN (data/<host>/<path>; a folder asked for as <folder>.zip is zipped on the
 * fly) and answers the app's services (config, reports, ML endpoints) from the request.
 *
 * Run: java -cp target/server-classes server.StandInServer <address> <data dir> <key store> <password>
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static File data;
    /** Services by path prefix (the same on every host); anything else is a file of data/<host>/. */
    static final Map<String, HttpHandler> SERVICES = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        data = new File(args[1]);
        SERVICES.put("/adserver/api/2/cutpastephotoslaunch", ex -> send(ex, 200, read(new File(data, "launch.json")), "application/json"));
        SERVICES.put("/adserver/api/2/cutpastephotospurchase", StandInServer::report);
        SERVICES.put("/adserver/api/2/appinstall", StandInServer::report);
        SERVICES.put("/mlservices/facetransfer", new FaceTransfer());
        SERVICES.put("/mlservices/facecut", new FaceCut());
        SERVICES.put("/mlservices/eraser", new Eraser());
        SERVICES.put("/mlservices/avatars/", new AvatarService());
        SERVICES.put("/GrabcutImageMask", new GrabcutImageMask());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            keys.load(in, args[3].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[3].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args[0], 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stand-in server on https://" + args[0] + ":443, data " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + host(ex) + ex.getRequestURI());
        try {
            for (Map.Entry<String, HttpHandler> service : SERVICES.entrySet()) {
                if (path.startsWith(service.getKey())) {
                    service.getValue().handle(ex);
                    return;
                }
            }
            file(ex, new File(new File(data, host(ex)), path));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace(System.out);
            send(ex, 500, ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
            ex.close();
        }
    }

    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceAll(":\\d+$", "");
    }

    /** A file of the data folder; a folder asked for as <folder>.zip is sent zipped (entries under its name). */
    static void file(HttpExchange ex, File file) throws IOException {
        File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
        if (file.isFile()) {
            send(ex, 200, read(file), type(file.getName()));
        } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip(zip, folder, folder.getName() + "/");
            }
            send(ex, 200, bytes.toByteArray(), "application/zip");
        } else {
            send(ex, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static void zip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        for (File f : folder.listFiles()) {
            if (f.isDirectory()) {
                zip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(read(f));
                zip.closeEntry();
            }
        }
    }

    /** Reports (purchases, installs): logged and accepted. */
    static void report(HttpExchange ex) throws IOException {
        System.out.println("report: " + ex.getRequestURI().getRawQuery() + " " + new String(body(ex), StandardCharsets.UTF_8));
        send(ex, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8), "application/json");
    }

    static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".zip") ? "application/zip" : "application/json";
    }

    static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
