/*
 * Builds lists of Template objects from three sources: JSON files bundled under the assets json
 * folder, template directories already unpacked on local storage, and a remote JSON index that is
 * fetched over HTTPS or read back from the copy cached in PrefsStore. Each template description is
 * parsed by parseTemplate into a Template holding portrait TemplateStyle entries made of image and
 * text objects. Templates read from disk then have their relative paths turned into file URLs of
 * their folder by fixLocalPaths. Entries from the remote index start as not-ready placeholders,
 * and keepNotDownloaded drops those whose unzip directory already exists. Errors are recorded to
 * Crashlytics and usually yield an empty list or null rather than an exception.
 */
package template.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.crazaart.jsonutil.ImageObjectTemplate;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.crazaart.jsonutil.TextObjectTemplate;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.NetworkChecker;
import app.session.PrefsStore;
import template.download.TemplateDownloadTask;

public class TemplateLoader
{
	private static String fixUrlScheme (String path) {
		if(!(path.contains("https://") || path.contains("http://")) &&  (path.contains("https:/") || path.contains("http:/"))) {
			path = path.replace("https:/", "https://");
			path = path.replace("http:/", "http://");
		}
		return path;
	}

	/**
	 * Scans each direct child of the templates directory and parses it with loadTemplateFromDir.
	 * Plain files and directories that fail to parse are skipped, and a missing or empty templates
	 * directory yields an empty list.
	 */
	public static List<Template> loadDownloadedTemplates(Context context) {
		List<Template> list = new ArrayList<Template>();

		File directory = TemplateDownloadTask.getTemplatesDirectory(context);
		if (directory != null && directory.exists()) {
			File[] listFiles = directory.listFiles();
			if (listFiles != null && (listFiles.length > 0)) {
				for (File dir: listFiles) {
					if (dir != null && dir.exists() && dir.isDirectory()) {
						Template template = loadTemplateFromDir(context, dir);
						if (template != null) {
							list.add(template);
						}
					}
				}
			}
		}

		return list;
	}

	/**
	 * Parses every file listed in the assets json folder and marks it ready, since bundled
	 * templates need no download. An IOException while listing or opening a file ends the loop,
	 * and the method returns the templates collected up to that point.
	 */
	public static List<Template> loadAssetTemplates(Context context) {
		AssetManager assetManager = context.getResources().getAssets();
		List<Template> list = new ArrayList<Template>();

		String[] files = null;
		try {
			files = assetManager.list("json");

			for (String file : files) {
				Template template = loadTemplateFromAsset(context, "json/" + file);
				template.setReady(true);
				list.add(template);
			}

		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return list;
	}

	/**
	 * Rebuilds the remote template list from the index JSON last saved by fetchRemoteTemplates,
	 * without any network access. filePath only seeds baseUrl, and the index's base_url replaces
	 * it whenever cached content is present. Each array entry becomes a not-ready Template whose
	 * download URL is the thumbnail and whose image URL is the zip. A JSONException partway
	 * through keeps the entries added before it.
	 */
	public static ArrayList<Template> parseRemoteTemplates(Context context, String filePath) {
		ArrayList<Template> list = new ArrayList<Template>();

		File file = new File(filePath);
		String baseUrl = file.getParent();
		String content = PrefsStore.getJsonFile(context);

		try {
			if (!TextUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				JSONArray jsonArray = jsonObject.getJSONArray("crazaart");
				baseUrl = jsonObject.getString("base_url");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject templateObject = jsonArray.getJSONObject(i);
					String category = templateObject.getString("category");
					String downloadUrl = fixUrlScheme(baseUrl + "/" + templateObject.getString("thumbnail_url"));
					String imageUrl = fixUrlScheme(baseUrl + "/" + templateObject.getString("server_template_zip_url"));
					boolean isProTemplate = false;

					// isProTemp is optional and defaults to false. The flag is stored through
					// setSelected.
					if (templateObject.has("isProTemp")) {
						isProTemplate = templateObject.getBoolean("isProTemp");
					}

					Template template = new Template();
					template.setDownloadUrl(downloadUrl);
					template.setImageUrl(imageUrl);
					template.setReady(false);
					template.setTitle(category);
					template.setSelected(isProTemplate);

					list.add(template);
				}
			}
		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Replaces the list with a new one that omits templates whose zip has already been
		// unpacked locally.
		list = keepNotDownloaded(context, list);

		return list;
	}

	/**
	 * Downloads the index JSON from filePath and stores both the text and the download time in
	 * PrefsStore for later use by parseRemoteTemplates. It then parses the index the same way
	 * parseRemoteTemplates does. With no network it returns an empty list and leaves the cache as
	 * it was. If the download fails, content stays null, the parse is skipped and the list stays
	 * empty.
	 */
	public static ArrayList<Template> fetchRemoteTemplates(Context context, String filePath) {
		ArrayList<Template> list = new ArrayList<Template>();
		if (NetworkChecker.isNetworkAvailable(context)) {
			File file = new File(filePath);
			String baseUrl = file.getParent();
			String content = null;
			try {
				content = downloadText(context, filePath);
				// These saves run only after downloadText returns, so a failed download keeps the
				// previously cached index and time.
				PrefsStore.saveDownloadTime(context, System.currentTimeMillis());
				PrefsStore.saveJsonFile(context, content);
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			try {
				if (!TextUtils.isEmpty(content)) {
					JSONObject jsonObject = new JSONObject(content);
					JSONArray jsonArray = jsonObject.getJSONArray("crazaart");
					baseUrl = jsonObject.getString("base_url");

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject templateObject = jsonArray.getJSONObject(i);
						String category = templateObject.getString("category");
						String downloadUrl = fixUrlScheme(baseUrl + "/" + templateObject.getString("thumbnail_url"));
						String imageUrl = fixUrlScheme(baseUrl + "/" + templateObject.getString("server_template_zip_url"));
						boolean isProTemplate = false;

						if (templateObject.has("isProTemp")) {
							isProTemplate = templateObject.getBoolean("isProTemp");
						}

						Template template = new Template();
						template.setDownloadUrl(downloadUrl);
						template.setImageUrl(imageUrl);
						template.setReady(false);
						template.setTitle(category);
						template.setSelected(isProTemplate);

						list.add(template);
					}
				}
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			list = keepNotDownloaded(context, list);
		}

		return list;
	}

	/**
	 * A template counts as downloaded when the unzip directory derived from its zip URL exists and
	 * is a directory.
	 */
	private static boolean isDownloaded(Context context, Template template) {
		boolean downloaded = false;

		File dir = TemplateDownloadTask.getUnzipDirectory(
				context,
				template.getImageUrl()
		);

		if (dir != null && dir.exists() && dir.isDirectory()) {
			downloaded = true;
		}

		return downloaded;
	}

	/**
	 * Builds an image entry from one style object. position holds four whitespace-separated
	 * integers, e.g. "10 20 300 400" gives left 10, top 20, width 300 and height 400. Fewer tokens
	 * throw NoSuchElementException and non-numeric ones throw NumberFormatException, and the disk
	 * loaders catch both. isSwapPhoto is optional and defaults to false; every other key read here
	 * is required.
	 */
	private static ImageObjectTemplate parseImageObject(JSONObject jsonObject) throws JSONException {
		String imagepath = jsonObject.getString("imagepath");
		String position = jsonObject.getString("position");

		StringTokenizer st = new StringTokenizer(position);
		int left = Integer.parseInt(st.nextToken());
		int top = Integer.parseInt(st.nextToken());
		int width = Integer.parseInt(st.nextToken());
		int height = Integer.parseInt(st.nextToken());

		float scale = Float.parseFloat(jsonObject.getString("scale"));
		int rotate = jsonObject.getInt("rotation");
		int imageAlpha = jsonObject.getInt("opacity");
		boolean flipH = jsonObject.getBoolean("lock");
		boolean flipV = jsonObject.getBoolean("editable");
		boolean locked = jsonObject.getBoolean("isBackground");

		boolean visible = false;
		if(jsonObject.has("isSwapPhoto")) {
			visible = jsonObject.getBoolean("isSwapPhoto");
		}

		ImageObjectTemplate io = new ImageObjectTemplate();
		io.setImagePath(imagepath);
		io.setLeft(left);
		io.setTop(top);
		io.setWidth(width);
		io.setHeight(height);
		io.setScaleX(scale);
		io.setScaleY(rotate);
		io.setRotation(imageAlpha);
		io.setFlipHorizontal(flipH);
		io.setFlipVertical(flipV);
		io.setLocked(locked);
		io.setVisible(visible);

		return io;
	}

	/**
	 * Builds a text entry using the same four-integer position format as image entries, plus the
	 * textcontent and a nested paint object. The paint color goes through Color.parseColor, which
	 * accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
	 * anything else.
	 */
	private static TextObjectTemplate parseTextObject(JSONObject jsonObject) throws JSONException {
		String position = jsonObject.getString("position");

		StringTokenizer st = new StringTokenizer(position);
		int x = Integer.parseInt(st.nextToken());
		int y = Integer.parseInt(st.nextToken());
		int boxWidth = Integer.parseInt(st.nextToken());
		int boxHeight = Integer.parseInt(st.nextToken());

		float letterSpacing = Float.parseFloat(jsonObject.getString("scale"));
		int lineSpacing = jsonObject.getInt("rotation");
		int alignment = jsonObject.getInt("opacity");
		boolean isBold = jsonObject.getBoolean("lock");
		boolean isItalic = jsonObject.getBoolean("editable");
		boolean isUnderline = jsonObject.getBoolean("isBackground");
		String text = jsonObject.getString("textcontent");

		JSONObject paint = jsonObject.getJSONObject("paint");

		String fontFamily = paint.getString("font");
		int alpha = Color.parseColor(paint.getString("color"));
		int color = paint.getInt("size");
		int gravity = paint.getInt("opacity");

		TextObjectTemplate template = new TextObjectTemplate();
		template.setText(text);
		template.setX(x);
		template.setY(y);
		template.setBoxWidth(boxWidth);
		template.setBoxHeight(boxHeight);
		template.setLetterSpacing(letterSpacing);
		template.setLineSpacing(lineSpacing);
		template.setAlignment(alignment);
		template.setBold(isBold);
		template.setItalic(isItalic);
		template.setUnderline(isUnderline);
		template.setFontFamily(fontFamily);
		template.setAlpha(alpha);
		template.setColor(color);
		template.setGravity(gravity);

		return template;
	}

	/**
	 * Reads and parses one bundled template. A JSON error is recorded and the method returns null.
	 */
	private static final Template loadTemplateFromAsset(Context context, String path) throws IOException
	{
		// read asset data
		String content = readAssetText(context, path);
		// parse json data
		Template template = null;
		try {
			template = parseTemplate(content);

		} catch (JSONException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return template;
	}

	/**
	 * Returns a new list holding, for each remote template not yet unpacked, the result of
	 * loadLocalTemplate. When no local directory exists, that call returns its argument unchanged,
	 * so the kept entries are the remote placeholders themselves.
	 */
	private static ArrayList<Template> keepNotDownloaded(Context context, List<Template> templates) {

		ArrayList<Template> copy = new ArrayList<Template>();

		for (Template remote : templates) {
			Template local = loadLocalTemplate(context, remote);
			if (!isDownloaded(context, remote)) {
				copy.add(local);
			}
		}

		return copy;
	}

	/**
	 * Converts a style's object array into ImageObjectTemplate and TextObjectTemplate entries in
	 * array order. The type is matched by substring, with "image" tested before "text", and a type
	 * containing neither word is skipped.
	 */
	private static List<Object> parseStyleObjects(JSONArray stylesJson) throws JSONException {

		List<Object> list = new ArrayList<Object>();

		for (int m = 0; m < stylesJson.length(); m++) {

			JSONObject jsonObject = stylesJson.getJSONObject(m);
			if (jsonObject != null) {
				String type = jsonObject.getString("type");
				if (type != null && type.contains("image")) {
					ImageObjectTemplate image = parseImageObject(jsonObject);
					list.add(image);
				} else if (type != null && type.contains("text")) {
					TextObjectTemplate text = parseTextObject(jsonObject);
					list.add(text);
				}
			}
		}

		return list;
	}

	/**
	 * Parses one template description. A null string or an empty templatesstyle array gives null,
	 * and a missing required key throws JSONException. Only styles whose type equals "portrait"
	 * (ignoring case) and whose imageObject array is non-empty are added, so the result can have
	 * no styles at all.
	 */
	private static final Template parseTemplate(String templateStr) throws JSONException {

		if (templateStr == null) return null;

		JSONObject jsonObject = new JSONObject(templateStr);

		String title = jsonObject.getString("category");
		String previewUrl = jsonObject.getString("preview_img");

		JSONArray stylesJson = jsonObject.getJSONArray("templatesstyle");

		if (stylesJson == null || stylesJson.length() <= 0) return null;

		Template template = new Template();
		template.setTitle(title);
		// The preview image path stays relative at this point; for templates read from disk,
		// fixLocalPaths prefixes it later.
		template.setDownloadUrl(previewUrl);

		for (int i = 0; i < stylesJson.length(); i++) {

			JSONObject jsonObjectStyle = stylesJson.getJSONObject(i);
			String type = jsonObjectStyle.getString("type");

			if (type.equalsIgnoreCase("portrait")) {

				TemplateStyle style = null;

				int width = jsonObjectStyle.getInt("width");
				int height = jsonObjectStyle.getInt("height");
				String label = jsonObjectStyle.getString("preview_img_url");

				JSONArray stylesObjectsJson = jsonObjectStyle.getJSONArray("imageObject");

				if (stylesObjectsJson != null && stylesObjectsJson.length() > 0) {

					List<Object> entries = parseStyleObjects(stylesObjectsJson);
					style = new TemplateStyle();
					style.setIndex(width);
					style.setCount(height);
					style.setType(type);
					style.setLabel(label);
					style.setEntries(entries);

					template.addStyle(style);
				}
			}
		}

		return template;
	}

	/**
	 * Reads the asset and loads the content into a string.
	 *
	 * @param path
	 * 			path of the asset in the default "assets" folder.
	 * @return content string.
	 * @throws java.io.IOException
	 */
	private static final String readAssetText(Context context, String path) throws IOException
	{
		InputStream is = context.getAssets().open(path);
		BufferedReader reader = null;
		String data = "";

		try {
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			// Line terminators are dropped during concatenation, so the text comes back as a
			// single line. JSON still parses, because newlines between its tokens are only
			// whitespace.
			while((line = reader.readLine()) != null) {
				data += line;
			}

			return data;

		} catch (IOException e) {
			// A read error after the asset opens is recorded, and the text read so far is returned
			// instead of the error being rethrown.
			FirebaseCrashlytics.getInstance().recordException(e);

		} finally {
			try {
				if(reader != null) reader.close();
				if(is != null) is.close();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return data;
	}

	/**
	 * Reads a file into one line of text the same way readAssetText reads an asset. Only a missing
	 * or unopenable file escapes as FileNotFoundException; other read errors are recorded and
	 * return whatever was read.
	 */
	private static final String readFileText(Context context, String filepath) throws FileNotFoundException
	{
		InputStream is = new FileInputStream(filepath);

		BufferedReader reader = null;
		String data = "";

		try {
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while((line = reader.readLine()) != null) {
				data += line;
			}

			return data;

		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);

		} finally {
			try {
				if(reader != null) reader.close();
				if(is != null) is.close();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return data;
	}

	/**
	 * Fetches url with a GET and returns the body as one line of text. Unlike the file readers, it
	 * rethrows read errors, so fetchRemoteTemplates skips caching and keeps the previous index.
	 */
	private static final String downloadText(Context context, String url) throws IOException
	{
		HttpURLConnection conn = null;

		URL templateJsonUrl = new URL(url);

		conn = (HttpsURLConnection)templateJsonUrl.openConnection();

		conn.setRequestMethod("GET");
		// Both limits are 95 seconds, so a stalled server can block the caller that long. Android
		// throws NetworkOnMainThreadException for network I/O on the main thread, so this must run
		// in the background.
		conn.setReadTimeout(95000); // milliseconds
		conn.setConnectTimeout(95000); // milliseconds
		conn.setDoInput(true);
		conn.setRequestProperty("Accept","application/json");
		conn.setRequestProperty("X-Environment","android");
		// Sends the platform's default agent string, taken from the http.agent system property.
		conn.setRequestProperty("User-Agent", System.getProperty("http.agent"));

		((HttpsURLConnection)conn).setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());

		conn.connect();

		int fileLength = conn.getContentLength();
		InputStream is = new BufferedInputStream(conn.getInputStream(), 8*1024);

		BufferedReader reader = null;
		String data = "";

		try {
			reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while((line = reader.readLine()) != null) {
				data += line;
			}

			return data;

		} catch (IOException e) {
			throw e;

		} finally {
			try {
				if(reader != null) reader.close();
				if(is != null) is.close();
			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

	}

	/**
	 * When the template's zip has been unpacked, returns a local copy parsed from template.txt,
	 * marked ready and using file URLs. Otherwise, or if reading or parsing fails, it returns the
	 * given template unchanged. The local copy replaces the remote object, so fields that were set
	 * only from the index, such as the zip URL, are not carried over.
	 */
	public static Template loadLocalTemplate(Context context, Template template) {

		File dir = TemplateDownloadTask.getUnzipDirectory(
				context,
				template.getImageUrl()
		);

		if (dir != null && dir.exists() && dir.isDirectory()) {
			// Each unpacked template keeps its description in template.txt at the top of its
			// directory.
			String path = new File(dir, "template.txt").getPath();

			try {

				String content = readFileText(context, path);
				Template localTemplate = parseTemplate(content);

				if (localTemplate != null) {
					fixLocalPaths(dir, localTemplate);

					localTemplate.setReady(true);

					template = localTemplate;
				}

			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (NoSuchElementException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (IllegalArgumentException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return template;
	}

	/**
	 * Works like loadLocalTemplate, but for a directory found by scanning. It returns null instead
	 * of a fallback when the directory or its template.txt is missing or invalid.
	 */
	public static Template loadTemplateFromDir(Context context, File dir) {

		Template newTemplate = null;

		if (dir != null && dir.exists() && dir.isDirectory()) {
			String path = new File(dir, "template.txt").getPath();

			try {

				String content = readFileText(context, path);
				newTemplate = parseTemplate(content);

				if (newTemplate != null) {
					fixLocalPaths(dir, newTemplate);

					newTemplate.setReady(true);
				}

			} catch (IOException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (NoSuchElementException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch (IllegalArgumentException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		return newTemplate;
	}

	private static void fixLocalPaths (File baseDir, Template newTemplate) {
		newTemplate.setDownloadUrl("file://" + baseDir + "/" + newTemplate.getDownloadUrl());
		for (TemplateStyle style : newTemplate.getStyles()) {
			style.setLabel("file://" + baseDir + "/" + style.getLabel());
			for (Object object : style.getEntries()) {
				if (object instanceof ImageObjectTemplate) {
					ImageObjectTemplate imageObjectTemplate = (ImageObjectTemplate)object;
					imageObjectTemplate.setImagePath("file://" + baseDir + "/" + imageObjectTemplate.getImagePath());
				}
			}
		}
	}
}
