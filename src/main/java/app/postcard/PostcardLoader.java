/*
 * Builds the list of postcard templates the editor shows. The catalogue JSON, either fetched from
 * a URL or passed in, is decoded by Gson into catalogue tasks. resolveAll then swaps each task for
 * one rebuilt from the metadata.txt in its unzipped cache folder, where that folder exists. The
 * metadata is parsed with org.json into portrait file entries whose chunks are image, text or
 * vector elements, and fixFilePaths points their asset names at the cache folder. applyPhotoPath
 * loads one resolved template, writes a photo path into its non-background images and hands the
 * first entry to the shared LayerManager.
 */
package app.postcard;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import app.sticker.DownloadTask;
import app.sticker.FileEntry;
import app.sticker.StickerState;
import app.sticker.StickerOptions;
import app.sticker.StickerStyle;

import app.template.CatalogPrefs;
import app.template.CoverDownloadTask;
import app.template.LayerManager;

import app.ui.NetworkChecker;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostcardLoader {

    /**
     * Downloads the postcard catalogue from {@code url}, stores it together with its
     * download time, decodes it and resolves each card against its unzipped local
     * copy (via {@link #loadLocalTemplate}). Returns an empty list when offline.
     */
    public static ArrayList<DownloadTask> loadTemplates(Context context, String url) {
        ArrayList<DownloadTask> results = new ArrayList<>();
        if (NetworkChecker.isOnline(context)) {
            try {
                // If the connection cannot open or reading fails, the IOException skips both
                // saves, so the stored time is unchanged.
                String catalogue = downloadText(url);
                // Both the time and the text are saved even when the download returned an empty
                // string, so an empty body still counts as a fresh download.
                CatalogPrefs.setPostcardDownloadTime(context, System.currentTimeMillis());
                CatalogPrefs.setPostcardCatalogue(context, catalogue);
                if (!TextUtils.isEmpty(catalogue)) {
                    // A JsonSyntaxException here leaves results empty, but the download has
                    // already been saved by then.
                    PostcardCatalog payload = new Gson().fromJson(catalogue, PostcardCatalog.class);
                    results.addAll(payload.getCards());
                }
            } catch (JsonSyntaxException | IOException e) {
                e.printStackTrace();
            }
            // Runs after the catch as well, so a parse failure yields an empty list rather than an
            // exception.
            results = resolveAll(context, results);
        }
        return results;
    }

    public static void applyPhotoPath(Context context, DownloadTask task, String photoPath) {
        DownloadTask template = PostcardLoader.loadLocalTemplate(context, task);
        // Clears the shared editor state before the new template is installed.
        LayerManager.getInstance().reset();
        List<FileEntry> entries = template.getEntries();
        // Only the first entry is used, and parseTemplate creates entries only for portrait styles
        // with elements, so this is the first such style.
        FileEntry entry = entries.get(0);
        // The template and tool are installed only when this entry has elements; otherwise
        // LayerManager is left in its reset state.
        if (entry != null && entry.getChunks() != null && entry.getChunks().size() > 0) {
            List<Object> elements = entry.getChunks();
            for (int index = 0; index < elements.size(); index++) {
                // Text and vector elements are left unchanged.
                if (!(elements.get(index) instanceof StickerOptions)) {
                    continue;
                }
                StickerOptions element = (StickerOptions) elements.get(index);
                // isJustified is the inverse of isBackground as set by parseImageElement, so every
                // non-background image takes the photo; a null photoPath keeps the cached asset
                // path.
                if (element.isJustified() && photoPath != null) {
                    element.setLabel(photoPath);
                }
            }
            LayerManager.getInstance().setCurrentTemplate(template);
            LayerManager.getInstance().setActiveTool(entry);
        }
    }

    /**
     * Turns the imageObject array into element objects in array order. The type is matched by
     * substring and tested for image, then text, then sticker, so a type containing both image and
     * text becomes an image; types matching none are dropped.
     */
    private static List<Object> parseElements(JSONArray imageObject) throws JSONException {
        List<Object> elements = new ArrayList<>();
        for (int i = 0; i < imageObject.length(); i++) {
            JSONObject object = imageObject.getJSONObject(i);
            if (object != null) {
                String type = object.getString("type");
                if (type.contains("image")) {
                    elements.add(parseImageElement(object));
                } else if (type.contains("text")) {
                    elements.add(parseTextElement(object));
                } else if (type.contains("sticker")) {
                    elements.add(parseVectorElement(object));
                }
            }
        }
        return elements;
    }

    /**
     * The position string holds four whitespace-separated integers: x, y, width and height. A
     * missing token throws NoSuchElementException and a non-integer throws NumberFormatException,
     * and neither of these is a JSONException.
     */
    private static StickerOptions parseImageElement(JSONObject object) throws JSONException {
        String imagepath = object.getString("imagepath");
        String position = object.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int originX = Integer.parseInt(st.nextToken());
        int originY = Integer.parseInt(st.nextToken());
        // Width and height become the right and bottom edges: position 10 20 100 50 gives originX
        // 10, originY 20, width 110 and height 70.
        int width = Integer.parseInt(st.nextToken()) + originX;
        int height = Integer.parseInt(st.nextToken()) + originY;
        float scale = Float.parseFloat(object.getString("scale"));
        int rotation = object.getInt("rotation");
        int opacity = object.getInt("opacity");
        boolean lock = object.getBoolean("lock");
        boolean editable = object.getBoolean("editable");
        boolean isBackgroung = object.getBoolean("isBackground");
        if (object.has("isSwapPhoto")) {
            object.getBoolean("isSwapPhoto");
        }

        StickerOptions element = new StickerOptions();
        element.setLabel(imagepath);
        element.setOriginX(originX);
        element.setOriginY(originY);
        element.setRotation(width);
        element.setZOrder(height);
        element.setLineSpacing(scale);
        element.setTextSize(rotation);
        element.setMaxLines(opacity);
        element.setItalic(lock);
        element.setShadow(editable);
        element.setOutlined(isBackgroung);
        // The justified flag is the inverse of isBackground; applyPhotoPath relies on it to choose
        // which images receive the user's photo.
        element.setJustified(!isBackgroung);
        return element;
    }

    /**
     * Unlike image layers, vector layers keep the third and fourth position tokens as raw width
     * and height.
     */
    private static StickerStyle parseVectorElement(JSONObject object) throws JSONException {
        String vectorpath = object.getString("vectorpath");
        String position = object.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int originX = Integer.parseInt(st.nextToken());
        int originY = Integer.parseInt(st.nextToken());
        int width = Integer.parseInt(st.nextToken());
        int height = Integer.parseInt(st.nextToken());
        float scale = Float.parseFloat(object.getString("scale"));
        int rotation = object.getInt("rotation");
        int opacity = object.getInt("opacity");
        boolean lock = object.getBoolean("lock");
        boolean editable = object.getBoolean("editable");
        boolean isBackgroung = object.getBoolean("isBackground");
        // isSwapPhoto is optional and defaults to false.
        boolean isIsSwap = object.has("isSwapPhoto") ? object.getBoolean("isSwapPhoto") : false;

        // Falls back to black when paint is absent or null, or when its color is absent or null;
        // org.json isNull treats a missing key the same as a null value.
        String color = "#000000";
        if (!object.isNull("paint")) {
            JSONObject paint = object.getJSONObject("paint");
            if (!paint.isNull("color")) {
                color = paint.getString("color");
            }
        }

        StickerStyle element = new StickerStyle();
        element.setText(vectorpath);
        element.setColor(originX);
        element.setAlignment(originY);
        element.setPadding(width);
        element.setFontSize(height);
        element.setLetterSpacing(scale);
        element.setStrokeWidth(rotation);
        element.setOpacity(opacity);
        element.setUnderline(lock);
        element.setItalic(editable);
        element.setBold(isBackgroung);
        element.setShadow(isIsSwap);
        // The style receives the colour string itself, not a parsed int, through setFontName.
        element.setFontName(color);
        return element;
    }

    /**
     * Unlike vector layers, text layers require paint together with its font and color.
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, and
     * loadLocalTemplate does not catch that.
     */
    private static StickerState parseTextElement(JSONObject object) throws JSONException {
        String position = object.getString("position");
        StringTokenizer st = new StringTokenizer(position);
        int originX = Integer.parseInt(st.nextToken());
        int originY = Integer.parseInt(st.nextToken());
        int width = Integer.parseInt(st.nextToken());
        int height = Integer.parseInt(st.nextToken());
        float scale = Float.parseFloat(object.getString("scale"));
        int rotation = object.getInt("rotation");
        int opacity = object.getInt("opacity");
        boolean lock = object.getBoolean("lock");
        boolean editable = object.getBoolean("editable");
        boolean isBackgroung = object.getBoolean("isBackground");
        String textcontent = object.getString("textcontent");

        JSONObject paint = object.getJSONObject("paint");
        String fontFamily = paint.getString("font");
        String color = paint.getString("color");
        int result_color = Color.parseColor(color);
        // These defaults apply when a paint key is null or the try block stops early: size 0, line
        // height 0, alignment left, curve 0 and origin (0, 0).
        float fontSize = 0;
        float lineHeight = 0;
        String alignment = "left";
        int adj = 0;
        float points[] = new float[2];
        // Values read before a failure are kept; the curve falls back to 0
        try {
            // size is parsed first, so if it is missing or not a number, none of the later keys
            // are read and all of them keep their defaults.
            fontSize = Float.parseFloat(paint.getString("size"));
            if (!paint.isNull("lineHeight")) {
                lineHeight = Float.parseFloat(paint.getString("lineHeight"));
            }
            if (!paint.isNull("alignment")) {
                alignment = paint.getString("alignment");
            }
            // origin holds two whitespace-separated floats; for example, 12.5 40 becomes points
            // {12.5, 40}. A missing origin also leaves the curve unread.
            String origin = paint.getString("origin");
            StringTokenizer stk = new StringTokenizer(origin);
            points[0] = Float.parseFloat(stk.nextToken());
            points[1] = Float.parseFloat(stk.nextToken());
            if (!paint.isNull("curve")) {
                adj = paint.getInt("curve");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        StickerState element = new StickerState();
        element.setText(textcontent);
        element.setRotation(originX);
        element.setSweepAngle(originY);
        element.setOffsetX(width);
        element.setOffsetY(height);
        element.setRadius(scale);
        element.setScale(rotation);
        element.setGravity(opacity);
        element.setLocked(lock);
        element.setFlipped(editable);
        element.setHidden(isBackgroung);
        element.setLabel(fontFamily);
        element.setColor(result_color);
        element.setTextSize(fontSize);
        element.setSpacing(lineHeight);
        element.setFontName(alignment);
        // Alignment is stored as a constant 0, while the alignment text is passed through
        // setFontName.
        element.setAlignment(0);
        element.setPadding(adj);
        element.setPoints(points);
        return element;
    }

    /**
     * Decodes an already downloaded postcard catalogue and resolves each card
     * against its unzipped local copy (via {@link #loadLocalTemplate}).
     */
    public static ArrayList<DownloadTask> parseTemplates(Context context, String catalogue) {
        ArrayList<DownloadTask> results = new ArrayList<>();
        try {
            // A null or empty catalogue skips decoding, and resolveAll then returns an empty list.
            if (!TextUtils.isEmpty(catalogue)) {
                PostcardCatalog payload = new Gson().fromJson(catalogue, PostcardCatalog.class);
                results.addAll(payload.getCards());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return resolveAll(context, results);
    }

    /**
     * Returns null when the text is null or templatesstyle is empty, and loadLocalTemplate then
     * keeps the catalogue task. A missing preview_img or templatesstyle key throws JSONException.
     */
    private static DownloadTask parseTemplate(String template) throws JSONException {
        DownloadTask task = null;
        if (template != null) {
            JSONObject jObject = new JSONObject(template);
            String thumbnail = jObject.getString("preview_img");
            JSONArray templatesstyle = jObject.getJSONArray("templatesstyle");
            if (templatesstyle.length() > 0) {
                task = new DownloadTask();
                // preview_img fills both mimeType and userAgent; loadLocalTemplate later
                // overwrites mimeType with the catalogue thumbnail and prefixes userAgent with the
                // cache folder.
                task.setMimeType(thumbnail);
                task.setUserAgent(thumbnail);
                for (int i = 0; i < templatesstyle.length(); i++) {
                    JSONObject o = templatesstyle.getJSONObject(i);
                    String style = o.getString("type");
                    // Only portrait styles become entries, compared case-insensitively, so the
                    // returned task has no entries when no portrait style has elements.
                    if (style.equalsIgnoreCase("portrait")) {
                        int width = o.getInt("width");
                        int height = o.getInt("height");
                        String previewImg = o.getString("preview_img_url");
                        JSONArray imageObject = o.getJSONArray("imageObject");
                        if (imageObject.length() > 0) {
                            FileEntry entry = new FileEntry();
                            entry.setSize(width);
                            entry.setPosition(height);
                            entry.setHash(style);
                            entry.setName(previewImg);
                            entry.setChunks(parseElements(imageObject));
                            task.addEntry(entry);
                        }
                    }
                }
            }
        }
        return task;
    }

    /** Reads {@code path} from disk and returns its lines joined with no separator. */
    private static String readFile(String path) throws FileNotFoundException {
        // The stream is opened before the try, so a missing file throws FileNotFoundException to
        // the caller instead of being caught below.
        InputStream inputStream = new FileInputStream(path);
        String receiveString;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader and the raw stream are both closed; a failure while closing is logged
                // and does not change the result.
                if (bufferedReader != null) bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /** Fetches {@code address} and returns the response lines joined with no separator. */
    private static String downloadText(String address) throws IOException {
        URL url = new URL(address);
        url.openConnection().connect();
        // The response is buffered 8192 bytes at a time and decoded with the platform default
        // charset.
        InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String receiveString;
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            // The whole response body is written to the error log under the tag RV.
            Log.e("RV", stringBuilder.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging, so loadTemplates skips saving the download time and the
            // catalogue.
            throw e;
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps the input order and size: each task is replaced by its resolved form, or kept as it is
     * when resolution falls back.
     */
    private static ArrayList<DownloadTask> resolveAll(Context context, List<DownloadTask> raw) {
        ArrayList<DownloadTask> results = new ArrayList<>();
        for (DownloadTask task : raw) {
            DownloadTask newTask = loadLocalTemplate(context, task);
            results.add(newTask);
        }
        return results;
    }

    /**
     * Decodes the unzipped postcard's {@code metadata.txt} (via {@link #parseTemplate}),
     * rewrites its asset paths onto the unzipped directory and copies the catalogue
     * fields over from {@code task}. Returns {@code task} itself when the postcard is
     * not unzipped or its metadata cannot be read.
     *
     * @param context Android context
     * @param task    the catalogue entry of the postcard
     */
    public static DownloadTask loadLocalTemplate(Context context, DownloadTask task) {
        // The cache folder is derived from the task's title; for cards built by PostcardCatalog,
        // the title holds the postcard zip URL.
        File outputFile = CoverDownloadTask.zipCacheFile(context, task.getTitle());
        // A plain file at that path, or no folder at all, means the postcard has not been unzipped
        // yet.
        if (outputFile.exists() && outputFile.isDirectory()) {
            String pathToFile = new File(outputFile, "metadata.txt").getPath();
            try {
                String defaultTemplate = readFile(pathToFile);
                DownloadTask newTask = parseTemplate(defaultTemplate);
                if (newTask == null) {
                    return task;
                }
                // The task built from metadata carries no catalogue data, so the category,
                // thumbnail and other catalogue fields are copied over from the original.
                newTask.setReferrer(task.getReferrer());
                newTask.setMimeType(task.getMimeType());
                newTask.setDestination(outputFile + File.separator + newTask.getDestination());
                // For example, a cache folder /cache/p1 and a preview_img of preview.png give
                // /cache/p1/preview.png.
                newTask.setUserAgent(outputFile + File.separator + newTask.getUserAgent());
                // Must run after parseTemplate has filled the entries, because it rewrites each
                // entry and element path in place.
                fixFilePaths(outputFile, newTask);
                // Catalogue tasks are created with cancelled set to false, so true here marks a
                // task resolved from local files.
                newTask.setCancelled(true);
                newTask.setDirectory(task.getDirectory());
                newTask.setSegments(task.getSegments());
                newTask.setCacheKey(task.getCacheKey());
                newTask.setCompleted(task.isCompleted());
                newTask.setPaused(task.isPaused());
                newTask.setUrl(task.getUrl());
                newTask.setFailed(task.isFailed());
                newTask.setFileName(task.getFileName());
                newTask.setMirrors(task.getMirrors());
                newTask.setTitle(task.getTitle());
                task = newTask;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    private static void fixFilePaths(File zipCacheDir, DownloadTask newTask) {
        newTask.setMimeType(newTask.getMimeType());
        List<FileEntry> entries = newTask.getEntries();
        for (FileEntry entry : entries) {
            entry.setName("file://" + zipCacheDir + "/" + entry.getName());
            List<Object> elements = entry.getChunks();
            for (Object eobj : elements) {
                if (eobj instanceof StickerOptions) {
                    StickerOptions element = (StickerOptions) eobj;
                    element.setLabel("file://" + zipCacheDir + "/" + element.getLabel());
                } else if (eobj instanceof StickerStyle) {
                    StickerStyle element = (StickerStyle) eobj;
                    element.setText("file://" + zipCacheDir + "/" + element.getText());
                } else if (eobj instanceof StickerState) {
                    StickerState element = (StickerState) eobj;
                    element.setLabel(zipCacheDir + "/portrait/" + element.getLabel());
                }
            }
        }
    }
}
