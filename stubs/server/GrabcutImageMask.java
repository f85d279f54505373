/*
 * Stand-in for the AI cut's mask service, ml.service.example/GrabcutImageMask (called by
 * remote/MaskRequestClient with the parts image, unique_key and is_reward_video). No segmentation
 * model can be had here, so the subject is taken to be the pixels that differ from the photo's
 * border colour (the colour most of the border has). The answer is a PNG mask of the photo's size:
 * the subject in rgb(192,128,128), the app's "person", the rest transparent; a photo of one colour
 * gives a fully transparent mask (no subject). A photo without a plain border (no colour holds most
 * of it) can't be told apart this way and is refused (422), as is a request without an image (400).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GrabcutImageMask implements HttpHandler {
    static final int PERSON = 0xFFC08080;
    /** Largest difference on any channel that still counts as the border colour. */
    static final int TOLERANCE = 32;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        BufferedImage photo = Pictures.read(Multipart.parts(ex).get("image"));
        if (photo == null) {
            error(ex, 400, "no image");
            return;
        }
        int w = photo.getWidth(), h = photo.getHeight();
        Map<Integer, Integer> counts = new HashMap<>();
        int border = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    counts.merge(photo.getRGB(x, y), 1, Integer::sum);
                    border++;
                }
            }
        }
        Map.Entry<Integer, Integer> most = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get();
        if (most.getValue() * 2 <= border) {
            error(ex, 422, "no plain background around the subject");
            return;
        }
        int background = most.getKey();
        BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (differs(photo.getRGB(x, y), background)) {
                    mask.setRGB(x, y, PERSON);
                }
            }
        }
        StandInServer.send(ex, 200, Pictures.png(mask), "image/png");
    }

    private static boolean differs(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > TOLERANCE) {
                return true;
            }
        }
        return false;
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        StandInServer.send(ex, status, Pictures.error(message), "application/json");
    }
}
