/*
 * Stand-in for the face-cut service (POST mlservices.example/mlservices/facecut, parts "image" and
 * "purchased", answered with a PNG of the head on a transparent ground). No model can be had: it
 * keeps the photo inside the ellipse that fills its frame and makes the rest transparent (the
 * same for "purchased" true or false). 400 without a photo; 422 when it is one flat colour.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class FaceCut implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        BufferedImage photo = Pictures.read(Multipart.parts(ex).get("image"));
        if (photo == null) {
            StandInServer.send(ex, 400, Pictures.error("image wanted"), "application/json");
            return;
        }
        if (Pictures.flat(photo)) {
            StandInServer.send(ex, 422, Pictures.error("no face found"), "application/json");
            return;
        }
        int w = photo.getWidth(), h = photo.getHeight();
        double rx = w / 2.0, ry = h / 2.0;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5 - rx) / rx, dy = (y + 0.5 - ry) / ry;
                if (dx * dx + dy * dy <= 1) out.setRGB(x, y, photo.getRGB(x, y) | 0xff000000);
            }
        }
        StandInServer.send(ex, 200, Pictures.png(out), "image/png");
    }
}
