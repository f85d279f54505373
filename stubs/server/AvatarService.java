/*
 * Stand-in for the AI-avatar service (mlservices.example/mlservices/avatars/, called by the app's
 * aiavatars/api/AvatarApiClient), whose trained model can't be had. Jobs live in memory, each
 * under the user (?user=) that made it:
 * - create (POST: images..., gender, sku, purchaseToken) takes a bought pack and ten photos or
 *   more and starts a job in the background: its avatars are the photos, each tinted. It answers
 *   the job {id, guid, status "progress", estimatedTime (minutes), results [], downloadUrl}.
 * - status (?id=) and pack (?guid=) answer the job again: "success" with the results' addresses
 *   once they exist. list answers {"avatars":[jobs]}. pack.zip (?guid=) is the finished pack:
 *   results.json ({"categories":[{name, images}]}, a category per tint) and the images.
 * - notify (POST: id, token) is logged (no push can be sent from here).
 * - animate (POST: image, animation) answers {"url"} of a small animated GIF made from the image.
 * Made files are served under files/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class AvatarService implements HttpHandler {
    private static final String[] TINTS = {"Rose", "Mint", "Sky"};
    private static final int[] COLORS = {0xFF4081, 0x1DE9B6, 0x40C4FF};

    static class Job {
        String user;
        String id;
        int estimatedTime;
        final List<String> results = new ArrayList<>(); // file names under files/<id>/, once made
    }

    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf("/avatars/") + "/avatars/".length();
        String action = path.substring(at);
        String base = "https://" + StandInServer.host(ex) + path.substring(0, at);
        Map<String, String> query = query(ex);
        String user = query.getOrDefault("user", "");
        if (action.startsWith("files/") && files.containsKey(action.substring(6))) {
            StandInServer.send(ex, 200, files.get(action.substring(6)), action.endsWith(".gif") ? "image/gif" : StandInServer.type(action));
            return;
        }
        if (user.isEmpty()) {
            error(ex, 400, "no user");
            return;
        }
        Job job = jobs.get(query.getOrDefault("id", query.getOrDefault("guid", "")));
        if (job != null && !job.user.equals(user)) job = null;
        switch (action) {
            case "create":
                create(ex, user, base);
                break;
            case "list":
                StringBuilder list = new StringBuilder();
                for (Job each : jobs.values()) {
                    if (each.user.equals(user)) list.append(list.length() == 0 ? "" : ",").append(json(each, base));
                }
                json(ex, "{\"avatars\":[" + list + "]}");
                break;
            case "status":
            case "pack":
                if (job == null) error(ex, 404, "no such job");
                else json(ex, json(job, base));
                break;
            case "pack.zip":
                if (job == null || !done(job)) error(ex, 404, "no such pack");
                else StandInServer.send(ex, 200, zip(job), "application/zip");
                break;
            case "notify":
                Map<String, byte[]> parts = Multipart.parts(ex);
                if (!jobs.containsKey(String.valueOf(Multipart.text(parts, "id")))) {
                    error(ex, 404, "no such job");
                } else {
                    System.out.println("notify: job " + Multipart.text(parts, "id") + " to token " + Multipart.text(parts, "token"));
                    json(ex, "{\"status\":\"ok\"}");
                }
                break;
            case "animate":
                animate(ex, base);
                break;
            default:
                error(ex, 404, "not found");
        }
    }

    /** A bought pack (a purchase token) and ten readable photos at least; the tinting runs after the answer. */
    private void create(HttpExchange ex, String user, String base) throws IOException {
        Map<String, byte[]> parts = Multipart.parts(ex);
        List<BufferedImage> photos = new ArrayList<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            BufferedImage photo = part.getKey().startsWith("images") ? Pictures.read(part.getValue()) : null;
            if (photo != null) photos.add(photo);
        }
        String token = Multipart.text(parts, "purchaseToken");
        if (token == null || token.isEmpty()) {
            error(ex, 402, "no purchase");
            return;
        }
        if (photos.size() < 10) {
            error(ex, 400, "ten photos or more are needed, got " + photos.size());
            return;
        }
        Job job = new Job();
        job.user = user;
        job.id = UUID.randomUUID().toString();
        job.estimatedTime = 1 + (photos.size() + 9) / 10; // a minute per ten photos, and one to start
        jobs.put(job.id, job);
        worker.execute(() -> {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                String name = String.format("%s_%02d.png", TINTS[i % TINTS.length].toLowerCase(), i);
                files.put(job.id + "/" + name, png(tint(photos.get(i), COLORS[i % COLORS.length])));
                names.add(name);
            }
            synchronized (job) {
                job.results.addAll(names);
            }
        });
        json(ex, json(job, base));
    }

    /** The image at 64 px, four frames in turn tinted from the animation's number on. */
    private void animate(HttpExchange ex, String base) throws IOException {
        Map<String, byte[]> parts = Multipart.parts(ex);
        BufferedImage image = Pictures.read(parts.get("image"));
        if (image == null) {
            error(ex, 400, "no image");
            return;
        }
        int animation = Integer.parseInt(String.valueOf(Multipart.text(parts, "animation")).replaceAll("\\D", "0"));
        BufferedImage small = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(image, 0, 0, 64, 64, null);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int frame = 0; frame < 4; frame++) {
                writer.writeToSequence(new IIOImage(tint(small, COLORS[(animation + frame) % COLORS.length]), null, null), null);
            }
            writer.endWriteSequence();
        }
        String name = "animations/" + UUID.randomUUID() + ".gif";
        files.put(name, bytes.toByteArray());
        json(ex, "{\"url\":\"" + base + "files/" + name + "\"}");
    }

    private static boolean done(Job job) {
        synchronized (job) {
            return !job.results.isEmpty();
        }
    }

    private String json(Job job, String base) {
        StringBuilder results = new StringBuilder();
        synchronized (job) {
            for (String name : job.results) {
                results.append(results.length() == 0 ? "" : ",").append('"').append(base).append("files/").append(job.id).append('/').append(name).append('"');
            }
        }
        return "{\"id\":\"" + job.id + "\",\"guid\":\"" + job.id + "\",\"status\":\"" + (done(job) ? "success" : "progress")
                + "\",\"estimatedTime\":" + job.estimatedTime + ",\"results\":[" + results + "],\"downloadUrl\":\"" + base
                + "pack.zip?user=" + URLEncoder.encode(job.user, StandardCharsets.UTF_8) + "&guid=" + job.id + "\"}";
    }

    private byte[] zip(Job job) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder categories = new StringBuilder();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String tint : TINTS) {
                StringBuilder images = new StringBuilder();
                for (String name : job.results) {
                    if (!name.startsWith(tint.toLowerCase() + "_")) continue;
                    images.append(images.length() == 0 ? "" : ",").append('"').append(name).append('"');
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(files.get(job.id + "/" + name));
                    zip.closeEntry();
                }
                if (images.length() > 0) {
                    categories.append(categories.length() == 0 ? "" : ",").append("{\"name\":\"").append(tint).append("\",\"images\":[").append(images).append("]}");
                }
            }
            zip.putNextEntry(new ZipEntry("results.json"));
            zip.write(("{\"categories\":[" + categories + "]}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Each pixel half way to the colour. */
    private static BufferedImage tint(BufferedImage image, int color) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int mixed = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    mixed |= ((((rgb >> shift) & 0xFF) + ((color >> shift) & 0xFF)) / 2) << shift;
                }
                out.setRGB(x, y, mixed);
            }
        }
        return out;
    }

    /** Pictures.png, for the worker thread. */
    private static byte[] png(BufferedImage image) {
        try {
            return Pictures.png(image);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StandInServer.send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        StandInServer.send(ex, status, Pictures.error(message), "application/json");
    }
}
