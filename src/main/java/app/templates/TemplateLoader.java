/*
 * Builds the list of photo templates from a JSON catalogue, either fetched from a URL or passed in
 * as text. Fetched text is stored in CatalogPrefs together with the fetch time, and then parsed
 * the same way as passed-in text. Gson turns the text into a TemplateResponse, whose resolveUrls
 * makes the thumbnail and zip addresses absolute. Each template is then checked for an unpacked
 * folder from TemplateDownloader. Where that folder exists, the template is marked downloaded and
 * its background and foreground names become absolute file paths. Parse and read errors are
 * printed and leave the list empty.
 */
package app.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.template.CatalogPrefs;
import app.ui.NetworkChecker;

import com.km.cutpaste.profile.TemplateDownloader;
import com.km.cutpaste.profile.Template2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class TemplateLoader {

    /**
     * Returns an empty list when no network is available or when fetching or parsing fails.
     */
    public static List<Template2> loadTemplates(Context context,String url) {
        List<Template2> templates = new ArrayList<>();
        if(NetworkChecker.isNetworkAvailable(context)){
            try {
                String productJson = fetchText(url);
                // The text is stored before parsing, so text that fails to parse is still cached
                // along with its fetch time.
                CatalogPrefs.setProfileCatalogueDownloadTime(context,System.currentTimeMillis());
                CatalogPrefs.setProfileCatalogue(context,productJson);
                // Empty text stores nothing into the list. If fromJson throws, addAll is never
                // reached, so the list stays empty.
                if(!TextUtils.isEmpty(productJson))
                    templates.addAll(new Gson().fromJson(productJson, TemplateResponse.class).resolveUrls());
            } catch (JsonSyntaxException | IOException e) {
                e.printStackTrace();
            }
        }
        // Works on the templates in place, so the list returned below already carries download
        // state and local paths.
        resolveTemplates(context,templates);
        return templates;
    }

    // Updates the templates in place; the returned copy is not used by the callers
    private static ArrayList<Template2> resolveTemplates(Context context,List<Template2> templates){
        ArrayList<Template2> augmentedUrls = new ArrayList<>();
        for(int i = 0;i<templates.size();i++){
            Template2 template = loadTemplateFiles(context, templates.get(i));
            augmentedUrls.add(template);
        }
        return augmentedUrls;
    }

    /**
     * Gives the same result as loadTemplates from text the caller already has, without a network
     * check and without touching CatalogPrefs.
     */
    public static List<Template2> parseTemplates(Context context,String productJson){
        List<Template2> templates = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(productJson))
                templates.addAll(new Gson().fromJson(productJson, TemplateResponse.class).resolveUrls());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        resolveTemplates(context,templates);
        return templates;
    }

    /**
     * readLine drops line breaks, so the result is all lines joined. A read error is passed on
     * to the caller.
     */
    private static String fetchText(String templatesUrl) throws IOException {
        URL url = new URL(templatesUrl);
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        InputStream in = null;
        in = new BufferedInputStream(url.openStream(), 8192);
        BufferedReader reader = null;

        StringBuilder builder = new StringBuilder();
        try{
            reader = new BufferedReader(
                    new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            // Logs the whole response body at error level under the tag "RV".
            Log.e("RV", builder.toString());
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }finally {
            try {
                if(reader!=null){
                    reader.close();
                }
                // The finally block closes the reader and then the stream whether or not the read
                // succeeded. A failure to close is only printed.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return builder.toString();
    }

    public static Template2 loadTemplateFiles(Context context,Template2 template){

        StringBuilder sb = new StringBuilder();
        sb.append("readTemplate: ").append(template.getTitle());
        File templateFolder = TemplateDownloader.getTemplateFile(context,template.getZipName());
        // A missing folder, or a plain file at that path, leaves the template as parsed, with
        // downloaded unset and paths untouched.
        if(templateFolder.exists() && templateFolder.isDirectory()){
            template.setDownloaded(true);
            setTemplatePaths(templateFolder,template);
        }
        return template;
    }

    private static void setTemplatePaths(File templateFolder, Template2 template) {
        // Example: a folder at /t and a background of bg.png give /t/bg.png. This must run only
        // once per parsed template, because a second pass would join the folder onto the already
        // absolute path.
        template.setBackgroundImage(new File(templateFolder,template.getBackgroundImage()).getAbsolutePath());
        template.setForeground(new File(templateFolder, template.getForeground()).getAbsolutePath());
    }
}
