/*
 * Stand-in for the background-eraser service (POST mlservices.example/mlservices/eraser, parts
 * "image", "mask" and "unique_key", answered with {"data":{"imageUrl"}}). No model can be had: the
 * light pixels of the mask mark the area to erase, which is filled from its surroundings, ring by
 * ring from its edge inwards (each pixel the mean of its known neighbours). The result is kept
 * and served as a PNG at the URL answered (GET .../eraser/results/<n>.png). 400 without a photo
 * or mask; 422 when the mask marks nothing, or everything.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Eraser implements HttpHandler {
    private final Map<String, byte[]> results = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] png = results.get(path.substring(path.lastIndexOf('/') + 1));
            StandInServer.send(ex, png == null ? 404 : 200, png == null ? Pictures.error("not found") : png,
                    png == null ? "application/json" : "image/png");
            return;
        }
        Map<String, byte[]> parts = Multipart.parts(ex);
        BufferedImage photo = Pictures.read(parts.get("image"));
        BufferedImage mask = Pictures.read(parts.get("mask"));
        if (photo == null || mask == null) {
            StandInServer.send(ex, 400, Pictures.error("image and mask wanted"), "application/json");
            return;
        }
        int w = photo.getWidth(), h = photo.getHeight();
        int[] px = photo.getRGB(0, 0, w, h, null, 0, w);
        boolean[] hole = new boolean[w * h];
        int holes = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int m = mask.getRGB(x * mask.getWidth() / w, y * mask.getHeight() / h);
                hole[y * w + x] = ((m >> 16 & 0xff) + (m >> 8 & 0xff) + (m & 0xff)) / 3 > 127;
                if (hole[y * w + x]) holes++;
            }
        }
        if (holes == 0 || holes == w * h) {
            StandInServer.send(ex, 422, Pictures.error(holes == 0 ? "the mask marks nothing" : "nothing around the mask"), "application/json");
            return;
        }
        List<Integer> edge = new ArrayList<>();
        boolean[] queued = new boolean[w * h];
        for (int i = 0; i < w * h; i++) {
            if (hole[i] && neighbours(i, w, h, px, hole, null) > 0) {
                edge.add(i);
                queued[i] = true;
            }
        }
        while (!edge.isEmpty()) {
            int[] values = new int[edge.size()];
            for (int k = 0; k < values.length; k++) {
                int[] sum = new int[3];
                int n = neighbours(edge.get(k), w, h, px, hole, sum);
                values[k] = 0xff000000 | sum[0] / n << 16 | sum[1] / n << 8 | sum[2] / n;
            }
            List<Integer> ring = new ArrayList<>();
            for (int k = 0; k < values.length; k++) {
                int i = edge.get(k);
                px[i] = values[k];
                hole[i] = false;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int x = i % w + dx, y = i / w + dy, j = y * w + x;
                        if (x >= 0 && y >= 0 && x < w && y < h && hole[j] && !queued[j]) {
                            queued[j] = true;
                            ring.add(j);
                        }
                    }
                }
            }
            edge = ring;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        String name = next.incrementAndGet() + ".png";
        results.put(name, Pictures.png(out));
        String url = "https://" + StandInServer.host(ex) + "/mlservices/eraser/results/" + name;
        StandInServer.send(ex, 200, ("{\"data\":{\"imageUrl\":\"" + url + "\"}}").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /** The count of known (unmasked) 8-neighbours of pixel i; their colours are added into sum. */
    private static int neighbours(int i, int w, int h, int[] px, boolean[] hole, int[] sum) {
        int n = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int x = i % w + dx, y = i / w + dy, j = y * w + x;
                if ((dx != 0 || dy != 0) && x >= 0 && y >= 0 && x < w && y < h && !hole[j]) {
                    n++;
                    if (sum != null) {
                        sum[0] += px[j] >> 16 & 0xff;
                        sum[1] += px[j] >> 8 & 0xff;
                        sum[2] += px[j] & 0xff;
                    }
                }
            }
        }
        return n;
    }
}
