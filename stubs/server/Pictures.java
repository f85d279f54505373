/*
 * Part of the stand-in server (see StandInServer): reads the pictures that the ML services'
 * stand-ins are sent and writes the ones they answer.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class Pictures {
    /** The picture in bytes, or null when there are none or they are no picture. */
    public static BufferedImage read(byte[] bytes) throws IOException {
        return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    public static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** True when every pixel is within a few levels of the first: one flat colour, no face in it. */
    public static boolean flat(BufferedImage image) {
        int first = image.getRGB(0, 0);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    if (Math.abs((p >> shift & 0xff) - (first >> shift & 0xff)) > 16) return false;
                }
            }
        }
        return true;
    }

    public static byte[] error(String message) {
        return ("{\"error\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
    }
}
