/*
 * Builds the list of templates and the layer data for one template. fetchTemplates downloads the
 * catalogue JSON, stores it and its timestamp in CatalogPrefs, and maps it with Gson to
 * DownloadTask objects; parseTemplateList does the same from stored text without the network. Both
 * pass each item through loadLocalTemplate. When a cache directory exists for the item's title,
 * that method reads its template.txt, parses it with org.json into FileEntry pages holding image,
 * sticker and text layer objects, prefixes file paths with that directory, and copies the download
 * state across. replaceEditableImages puts such a template into the shared LayerManager singleton,
 * resetting it first.
 */
package app.template;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.sticker.DownloadTask;
import app.sticker.FileEntry;
import app.sticker.StickerOptions;
import app.sticker.StickerState;
import app.sticker.StickerStyle;
import app.ui.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateLoader {


    private static final String TEMPLATE_FILE_NAME = "template.txt";

    /**
     * Offline, this returns an empty list and leaves CatalogPrefs untouched. Online, the result is
     * always passed through prepareTemplates, even when the download or parse failed and the list
     * is empty.
     */
    public static ArrayList<DownloadTask> fetchTemplates(Context context, String remoteUrl) {
        ArrayList<DownloadTask> items = new ArrayList<>();
        if (NetworkChecker.isOnline(context)) {
            try {
                String documentJson = downloadText(remoteUrl);
                // Runs only after downloadText returns, so a failed download keeps the old
                // timestamp and catalogue. This is the timestamp isTemplateCacheExpired reads.
                CatalogPrefs.setSocialCoverDownloadTime(context, System.currentTimeMillis());
                CatalogPrefs.setTemplateCatalogue(context, documentJson);
                // An empty body is still stored, but it yields no templates.
                if (!TextUtils.isEmpty(documentJson)) {
                    items.addAll(new Gson().fromJson(documentJson, TemplateCatalog.class).toTemplates());
                }
            } catch (JsonParseException exp) {
                exp.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return prepareTemplates(context, items);

        }
        return items;
    }


    /**
     * Reloads the template from its cache directory, then rewrites the first page only. Every
     * StickerOptions whose justified flag is set (parsed from isSwapPhoto) gets localImage as its
     * label. The LayerManager is reset before any check, so if the first page has no layers it
     * stays reset and receives no template.
     */
    public static void replaceEditableImages(Context context, DownloadTask media, String localImage) {
        DownloadTask newTemplate;
        newTemplate = TemplateLoader.loadLocalTemplate(context, media);
        LayerManager.getInstance().reset();
        List<FileEntry> stgs = newTemplate.getEntries();
        FileEntry patternStage = stgs.get(0);
        if (patternStage != null) {
            if (patternStage.getChunks() != null && patternStage.getChunks().size() > 0) {
                for (int j = 0; j < patternStage.getChunks().size(); j++) {
                    if (!(patternStage.getChunks().get(j) instanceof StickerOptions)) {
                        continue;
                    }
                    StickerOptions item = (StickerOptions)
                            patternStage.getChunks().get(j);
                    // With a null localImage the labels from the template are kept.
                    if (item.isJustified() && localImage != null) {
                        item.setLabel(localImage);
                    }
                }
                LayerManager.getInstance().setCurrentTemplate(newTemplate);
                // The active tool is the same first page whose images were replaced.
                LayerManager.getInstance().setActiveTool(patternStage);
            }
        }
    }

    /**
     * "position" holds four whitespace-separated integers, e.g. "10 20 3 1" gives origin X 10,
     * origin Y 20, rotation 3 and z-order 1. A missing key throws JSONException, a missing token
     * NoSuchElementException and a non-number NumberFormatException; the last two are not
     * JSONExceptions.
     */
    private static StickerOptions parseImageItem(JSONObject item) throws JSONException {
        StickerOptions config = null;
        String imagePath = item.getString("imagepath");
        String position = item.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int positionX   = Integer.parseInt(st.nextToken());
        int positionY = Integer.parseInt(st.nextToken());
        int zorder = Integer.parseInt(st.nextToken());
        int overlay = Integer.parseInt(st.nextToken());
        float  imgScale    = Float.parseFloat(item.getString("scale"));
        int  direction    = item.getInt("rotation");
        int imgOpacity  = item.getInt("opacity");
        boolean locked = item.getBoolean("lock");
        boolean editable = item.getBoolean("editable");
        boolean background    = item.getBoolean("isBackground");
        // isSwapPhoto is optional and counts as false when absent.
        boolean overlayImage = item.has("isSwapPhoto") && item.getBoolean("isSwapPhoto");
        config = new StickerOptions();
        config.setLabel(imagePath);
        config.setOriginX(positionX);
        config.setOriginY(positionY);
        config.setRotation(zorder);
        config.setZOrder(overlay);
        // Each parsed value goes into the setter listed at its position here: scale through
        // setLineSpacing, rotation through setTextSize, opacity through setMaxLines, and the four
        // flags through italic, shadow, outlined and justified. Code reading a StickerOptions must
        // use the matching getters.
        config.setLineSpacing(imgScale);
        config.setTextSize(direction);
        config.setMaxLines(imgOpacity);
        config.setItalic(locked);
        config.setShadow(editable);
        config.setOutlined(background);
        config.setJustified(overlayImage);
        return config;
    }

    /**
     * Same required keys and four-integer position as an image item, plus an optional paint
     * colour. The colour is kept as an unparsed string and stored through setFontName; the other
     * values are stored through the setters in the order listed below.
     */
    private static StickerStyle parseStickerItem(JSONObject it) throws JSONException {
        StickerStyle config = null;
        String svgFilePath = it.getString("vectorpath");
        String position = it.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int positionX   = Integer.parseInt(st.nextToken());
        int positionY = Integer.parseInt(st.nextToken());
        int zorder = Integer.parseInt(st.nextToken());
        int overlay = Integer.parseInt(st.nextToken());
        float  imgScale    = Float.parseFloat(it.getString("scale"));
        int  direction    = it.getInt("rotation");
        int imgOpacity  = it.getInt("opacity");
        boolean locked = it.getBoolean("lock");
        boolean editable = it.getBoolean("editable");
        boolean background    = it.getBoolean("isBackground");
        boolean overlayImage = it.has("isSwapPhoto") && it.getBoolean("isSwapPhoto");
        String color = "#000000";
        // org.json's isNull is also true for a missing key, so a missing "paint" or "color" leaves
        // the default "#000000".
        if(!it.isNull("paint")){
            JSONObject paint = it.getJSONObject("paint");
            if(!paint.isNull("color")){
                String svgColor = paint.getString("color");
                color = svgColor;
            }
        }
        config = new StickerStyle();
        config.setText(svgFilePath);
        config.setColor(positionX);
        config.setAlignment(positionY);
        config.setPadding(zorder);
        config.setFontSize(overlay);
        config.setLetterSpacing(imgScale);
        config.setStrokeWidth(direction);
        config.setOpacity(imgOpacity);
        config.setUnderline(locked);
        config.setItalic(editable);
        config.setBold(background);
        config.setShadow(overlayImage);
        config.setFontName(color);
        return config;
    }

    /**
     * Unlike the other two parsers, this needs a "paint" object with "font" and "color". The
     * colour goes through Color.parseColor, which throws IllegalArgumentException for a string it
     * does not know; it is outside the try below, so it reaches the caller.
     */
    private static StickerState parseTextItem(JSONObject item) throws JSONException {
        StickerState config = null;
        String position = item.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int positionX   = Integer.parseInt(st.nextToken());
        int positionY = Integer.parseInt(st.nextToken());
        int zorder = Integer.parseInt(st.nextToken());
        int overlay = Integer.parseInt(st.nextToken());
        float  imgScale    = Float.parseFloat(item.getString("scale"));
        int  direction    = item.getInt("rotation");
        int imgOpacity  = item.getInt("opacity");
        boolean locked = item.getBoolean("lock");
        boolean editable = item.getBoolean("editable");
        boolean background    = item.getBoolean("isBackground");
        String content = item.getString("textcontent");
        JSONObject paint = item.getJSONObject("paint");
        String font = paint.getString("font");
        String svgColor = paint.getString("color");
        int color     = Color.parseColor(svgColor);
        float size = 0;
        float spacing = 0;
        String alignment = "left";
        float[] points = new float[2];
        int padding = 0;
        String origin = "";
        // Values parsed before a failure are kept; the rest keep their defaults.
        try {
            // org.json's getString also returns a number stored in JSON as its text, so both "12"
            // and 12 parse here.
            String _size = paint.getString("size");
            size = Float.parseFloat(_size);
            if (!paint.isNull("lineHeight")) {
                String _spacing = paint.getString("lineHeight");
                spacing = Float.parseFloat(_spacing);
            }


            if (!paint.isNull("alignment")) {
                String svgAlignment = paint.getString("alignment");
                alignment = svgAlignment;
            }
            // "origin" holds two floats, e.g. "1.5 2" gives points {1.5, 2.0}. Because everything
            // is in one try, a missing "size" also skips lineHeight, alignment, origin and curve,
            // and a bad origin leaves points at {0, 0} and padding at 0.
            origin = paint.getString("origin");
            StringTokenizer po = new StringTokenizer(origin);
            points[0] = Float.parseFloat(po.nextToken());
            points[1] = Float.parseFloat(po.nextToken());
            if (!paint.isNull("curve")) {
                padding = paint.getInt("curve");

            }


        }catch(Exception exp)
        {
            exp.printStackTrace();
        }


        config = new StickerState();
        config.setText(content);
        config.setRotation(positionX);
        config.setSweepAngle(positionY);
        config.setOffsetX(zorder);
        config.setOffsetY(overlay);
        config.setRadius(imgScale);
        config.setScale(direction);
        config.setGravity(imgOpacity);
        config.setLocked(locked);
        config.setFlipped(editable);
        config.setHidden(background);
        config.setLabel(font);
        // Stored as the packed ARGB int from parseColor, not the string.
        config.setColor(color);
        config.setTextSize(size);
        config.setSpacing(spacing);
        // The alignment string is stored as the font name, and the numeric alignment below is set
        // to 0 for every text item.
        config.setFontName(alignment);
        config.setAlignment(0);
        config.setPadding(padding);
        config.setPoints(points);
        return config;
    }

    /**
     * Replaces each template with its locally downloaded version, where one exists.
     *
     * @param context    App context
     *
     * @return List of prepared templates
     */
    private static ArrayList<DownloadTask> prepareTemplates(Context context, List<DownloadTask> items) {
        ArrayList<DownloadTask> localItems = new ArrayList<DownloadTask>();
        for(DownloadTask  task : items) {
            // Returns the same object when no usable cache exists, so the result has the same size
            // and order as the input.
            DownloadTask media = TemplateLoader.loadLocalTemplate(context, task);
            localItems.add(media);
        }
        return localItems;
    }

    /**
     * Types are matched by substring in the order image, text, sticker; a type containing both
     * "image" and "text" becomes an image item. Items of any other type are dropped, so the list
     * can be shorter than the array.
     */
    private static List<Object> parseElements(JSONArray objectsExps) throws JSONException {
        List<Object> elements = new ArrayList<Object>();
        for(int i = 0; i< objectsExps.length(); i++) {
            JSONObject item = objectsExps.getJSONObject(i);
            if (item != null) {
                String type = item.getString("type");
                if (type.contains("image")) {
                    elements.add(parseImageItem(item));
                } else if (type.contains("text")) {
                    elements.add(parseTextItem(item));
                } else if (type.contains("sticker")) {
                    elements.add(parseStickerItem(item));
                }
            }
        }
        return elements;
    }


    /**
     * Null or empty content gives an empty list, and a Gson parse failure is logged and also gives
     * an empty list. Either list still goes through prepareTemplates.
     */
    public static ArrayList<DownloadTask> parseTemplateList(Context context, String content) {
        ArrayList<DownloadTask> items = new ArrayList<>();
        try {


            if(!TextUtils.isEmpty(content)){
                Gson mapper =  new Gson();
                TemplateCatalog base = mapper.fromJson(content, TemplateCatalog.class);
                items.addAll(base.toTemplates());
            }


        }catch (JsonParseException exp){
            exp.printStackTrace();
        }
        return  prepareTemplates(context, items);
    }


    /**
     * Parse a template description (JSON) into a template object with its portrait entries.
     *
     * @param content  Template JSON text, may be null
     *
     * @return The template, or null when the content is null or has no styles
     */
    private static DownloadTask parseTemplate(String content) throws JSONException {
        if(content == null) return null;
        DownloadTask media = null;
        JSONArray objectsExps = null;
        JSONObject json = new JSONObject(content);
        String previewImagePath = json.getString("preview_img");
        String templateSettingPath = json.getString("thumbnail_before");
        JSONArray  templates = json.getJSONArray("templatesstyle");
        // The object is created only when there is at least one style. With none, the loop below
        // does not run and null is returned.
        if(templates.length() > 0) {
            media = new DownloadTask();
            media.setMimeType(previewImagePath);
            // The preview image path is stored as both MIME type and user agent; loadLocalTemplate
            // later overwrites the first and prefixes the second.
            media.setUserAgent(previewImagePath);
            media.setDestination(templateSettingPath);
        }
        for(int i = 0; i<templates.length(); i++){
            JSONObject item = templates.getJSONObject(i);
            String type = item.getString("type");
            // Styles of any other type are skipped, so a template made only of such styles comes
            // back with no entries.
            if(type.equalsIgnoreCase("portrait")){
                int szStage = item.getInt("width");
                int positionStage = item.getInt("height");
                String hashStage = item.getString("preview_img_url");
                String nameStage = type;
                objectsExps = item.getJSONArray("imageObject");
                if(objectsExps.length() > 0) {
                    FileEntry stage = new FileEntry();
                    // Width is stored as size, height as position, the style type as hash and the
                    // preview URL as name; resolveLocalPaths later treats that name as a file
                    // under the cache directory.
                    stage.setSize(szStage);
                    stage.setPosition(positionStage);
                    stage.setHash(nameStage);
                    stage.setName(hashStage);
                    List<Object> elements = parseElements(objectsExps);
                    stage.setChunks(elements);
                    // media cannot be null here, since this loop runs only when the style array is
                    // non-empty.
                    media.addEntry(stage);
                }
            }
        }
        return media;
    }

    /**
     * Read template "text" file content.
     *
     * @param path  Template file path
     *
     * @return File content with the line breaks removed
     */
    private static String readFileText(String path) throws FileNotFoundException {
        // A missing file throws FileNotFoundException before the try; a later read error is logged
        // and whatever was read so far is returned.
        InputStream is = new FileInputStream(path);
        BufferedReader reader = null;
        StringBuilder  lines = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null){
                // Lines are joined with no separator, e.g. "{\"a\":\n1}" becomes "{\"a\":1}". This
                // is harmless for JSON but would merge tokens split across lines.
                lines.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the stream chain below it.
                    reader.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines.toString();
    }

    /**
     * A malformed URL, connect or read failure throws IOException to the caller.
     */
    private static  String downloadText(String urlStr) throws IOException {
        // The body is read through url.openStream with an 8192-byte buffer, and lines are joined
        // without separators as in readFileText. The reader uses the platform's default charset.
        URL url = new URL(urlStr);
        URLConnection conection = url.openConnection();
        conection.connect();
        InputStream isr = new BufferedInputStream(url.openStream(), 8192);
        BufferedReader reader = null;
        StringBuilder  lines = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(isr));
            String line;
            while ((line = reader.readLine()) != null){
                lines.append(line);
            }
            Log.e("RV", lines.toString());

        } catch (IOException e) {
            e.printStackTrace();
            // A read error is logged and then rethrown, so fetchTemplates skips the prefs update.
            // Errors while closing are only logged.
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines.toString();

    }

    /**
     * Load previously downloaded template file.
     *
     * @param media     Partially filled template object
     *
     * @return template Prepared template object with all entries to
     * populate layers
     */
    public static DownloadTask loadLocalTemplate(Context c, DownloadTask media) {
        // The cache directory is found from the title, so the input needs the same title it was
        // downloaded under.
        File o = CoverDownloadTask.cacheFileFor(c, media.getTitle());
        // The input comes back unchanged when the cache directory is missing or is a plain file,
        // and likewise below when template.txt cannot be read or parsed or has no styles. Only
        // IOException and JSONException are caught here; the number and colour parsing errors in
        // the item parsers reach the caller.
        if (!o.exists() || !o.isDirectory()) {
            return media;
        }
        String modelPath = new File(o, TEMPLATE_FILE_NAME).getPath();
        DownloadTask config;
        String localized;
        try {
            localized = TemplateLoader.readFileText(modelPath);
            config = TemplateLoader.parseTemplate(localized);
            if (config == null) {
                return media;
            }
            config.setReferrer(media.getReferrer());
            config.setMimeType(media.getMimeType());
            // Names in template.txt are relative to the cache directory, e.g. directory "/c/t1"
            // and thumbnail "before.png" give "/c/t1/before.png".
            config.setDestination(o + File.separator + config.getDestination());
            config.setUserAgent(o + File.separator + config.getUserAgent());
            // The prefixes are added once per parse; running resolveLocalPaths again on the same
            // object would add them twice.
            TemplateLoader.resolveLocalPaths(o, config);
            // Every template built from a local file leaves here with the cancelled flag set.
            config.setCancelled(true);
            // The rest of the download state is copied from the input, so the local version can
            // stand in for the catalogue entry. Keeping the title means a later loadLocalTemplate
            // call on the result finds the same directory.
            config.setDirectory(media.getDirectory());
            config.setSegments(media.getSegments());
            config.setCacheKey(media.getCacheKey());
            config.setCompleted(media.isCompleted());
            config.setPaused(media.isPaused());
            config.setUrl(media.getUrl());
            config.setFailed(media.isFailed());
            config.setFileName(media.getFileName());
            config.setMirrors(media.getMirrors());
            config.setTitle(media.getTitle());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return media;
        }
        return config;
    }

    /**
     * Adjust elements' paths so they could be loaded from files.
     *
     * @param template      Template object
     *
     */
    private static void resolveLocalPaths(File parent, DownloadTask template) {
        template.setMimeType( template.getMimeType());
        for (FileEntry entry : template.getEntries()) {
            entry.setName("file://" + parent + "/" + entry.getName());
            for (Object layer : entry.getChunks()) {
                if (layer instanceof StickerOptions) {
                    StickerOptions updated = (StickerOptions) layer;
                    updated.setLabel("file://" + parent + "/" + updated.getLabel());
                } else if (layer instanceof StickerStyle) {
                    StickerStyle updated = (StickerStyle) layer;
                    updated.setText("file://" + parent + "/" + updated.getText());
                } else if (layer instanceof StickerState) {
                    StickerState updated = (StickerState) layer;
                    updated.setLabel(parent + "/portrait/" + updated.getLabel());
                }
            }
        }
    }
}
