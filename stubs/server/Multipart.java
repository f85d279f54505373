/*
 * Part of the stand-in server (see StandInServer): reads a multipart/form-data request body into
 * its parts, by name, for the ML services that take uploads.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Multipart {
    private static final java.util.regex.Pattern NAME = java.util.regex.Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    /** Each part's bytes by its name (form fields as their text's bytes; a repeated name numbered). */
    public static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StandInServer.body(ex);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = NAME.matcher(headers);
            if (name.find()) {
                String key = name.group(1); // a repeated name is numbered: images, images1, images2...
                for (int n = 1; parts.containsKey(key); n++) key = name.group(1) + n;
                parts.put(key, Arrays.copyOfRange(body, headersEnd + 4, next - 2)); // less the CRLF before the boundary
            }
            at = next;
        }
        return parts;
    }

    public static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
