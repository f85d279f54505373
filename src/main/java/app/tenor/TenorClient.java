/*
 * Sends GET requests to the Tenor v1 API for search suggestions, categories and search results,
 * and returns each response body as a raw JSON string. The three public methods only build a query
 * URL from the key and their parameters. They share fetchJson, which checks the status code and
 * hands the open connection to readBody. Any failure comes back as null rather than an exception,
 * so callers must check for null.
 */
package app.tenor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class TenorClient {
    private final static String TENOR_API_KEY = "YOUR_TENOR_API_KEY";

    public static String searchSuggestions(String key, int limit) {
        // The query carries the default locale in Locale.toString form, such as en_US.
        final String url = String.format("https://api.tenor.com/v1/search_suggestions?key=%1$s&q=%2$s&limit=%3$s&locale=%4$s", TENOR_API_KEY, key, limit, Locale.getDefault().toString());
        return fetchJson(url);
    }

    private static String fetchJson(String url) {
        String results = null;
        HttpURLConnection con = null;
        try {
            URL url1 = new URL(url);
            con = (HttpURLConnection) url1.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // setRequestProperty replaces an earlier value for the same header, so only the
            // charset form of Content-Type is sent.
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            int code = con.getResponseCode();
            // Only 200 and 201 count as success; any other code is thrown and caught just below,
            // so it also ends as a null result.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED)
                throw new ConnectException(String.format("HTTP Code: '%1$s' from '%2$s'", code, url));
            results = readBody(con);
        } catch (Exception e) {
        } finally {
            // The connection is disconnected on every path, after readBody has finished with its
            // stream.
            if (con != null) {
                con.disconnect();
            }
        }
        return results;
    }

    public static String fetchCategories() {
    final String url = String.format("https://api.tenor.com/v1/categories?key=%1$s&locale=%2$s", TENOR_API_KEY, Locale.getDefault().toString());
        return fetchJson(url);
    }

    /**
     * Unlike the other two requests, this one sends no locale parameter.
     */
    public static String search(String searchTerm, int limit) {
        final String url = String.format("https://api.tenor.com/v1/search?q=%1$s&key=%2$s&limit=%3$s", searchTerm,  TENOR_API_KEY, limit);
        return fetchJson(url);
    }

    /**
     * Decodes the body as UTF-8 in 4096-character chunks into one string. An IOException while
     * reading returns null, and the stream is closed in finally either way.
     */
    private static String readBody(HttpURLConnection con) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(con.getInputStream());
            Reader r = new InputStreamReader(in, "UTF-8");
            StringWriter sw = new StringWriter();
            int read;
            final char[] buff = new char[1024 * 4];
            while (-1 != (read = r.read(buff))) {
                sw.write(buff, 0, read);
            }
            return sw.toString();
        } catch (IOException ignore) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        return null;
    }
}
