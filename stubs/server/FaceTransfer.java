/*
 * Stand-in for the face-transfer service (POST mlservices.example/mlservices/facetransfer, parts
 * "source" and "target", answered with the swapped picture). No model can be had: it lays the
 * middle of the target photo (its centre half) over the middle of the source photo and answers a
 * PNG. 400 without both photos; 422 when one is a single flat colour (no face to find).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

public class FaceTransfer implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = Multipart.parts(ex);
        BufferedImage source = Pictures.read(parts.get("source"));
        BufferedImage target = Pictures.read(parts.get("target"));
        if (source == null || target == null) {
            StandInServer.send(ex, 400, Pictures.error("source and target photos wanted"), "application/json");
            return;
        }
        if (Pictures.flat(source) || Pictures.flat(target)) {
            StandInServer.send(ex, 422, Pictures.error("no face found"), "application/json");
            return;
        }
        int w = source.getWidth(), h = source.getHeight(), tw = target.getWidth(), th = target.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, null);
        g.drawImage(target, w / 4, h / 4, w * 3 / 4, h * 3 / 4, tw / 4, th / 4, tw * 3 / 4, th * 3 / 4, null);
        g.dispose();
        StandInServer.send(ex, 200, Pictures.png(out), "image/png");
    }
}
