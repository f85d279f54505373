/*
 * Gson model for a template catalogue: a base URL plus a map from group key to template entries.
 * Fields bind to the JSON keys named in @SerializedName. toTemplates flattens the map into
 * DownloadTask objects, tagging each one with its group key and the catalogue base URL.
 */
package app.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sticker.DownloadTask;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemplateCatalog implements Serializable {
    @SerializedName("base_url")
    @Expose
    String baseUrl;

    @SerializedName("templates")
    @Expose
    HashMap<String, List<TemplateEntry>> templates;

    /**
     * One catalogue entry; toTemplate copies its fields into a new DownloadTask.
     */
    public class TemplateEntry {

        @SerializedName("id")
        @Expose
        String templateId;

        @SerializedName("title")
        @Expose
        String title;

        @SerializedName("category")
        @Expose
        List<String> categories;

        @SerializedName("search_term")
        @Expose
        String searchTerm;

        @SerializedName("thumbnail_url")
        @Expose
        String thumbnailUrl;

        @SerializedName("isForProUser")
        @Expose
        boolean isForProUser;

        @SerializedName("is_server_template")
        @Expose
        boolean isServerTemplate;

        @SerializedName("is_server_thumb")
        @Expose
        boolean isServerThumb;

        @SerializedName("template_zip_url")
        @Expose
        String templateZipUrl;

        /**
         * Maps each JSON field onto the DownloadTask setter written here, for example the zip URL
         * to setTitle and the id to setFileName, so readers must use the matching getters. The
         * group key becomes the referrer and the base URL the url. Every entry gets the same fixed
         * four-string mirrors array.
         */
        private DownloadTask toTemplate(String category, String baseUrl) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.setMimeType(thumbnailUrl);
            downloadTask.setFileName(templateId);
            downloadTask.setTitle(templateZipUrl);
            downloadTask.setCancelled(false);
            downloadTask.setCompleted(isServerTemplate);
            downloadTask.setFailed(isServerThumb);
            downloadTask.setCacheKey(searchTerm);
            downloadTask.setDirectory(title);
            downloadTask.setSegments(categories);
            downloadTask.setUrl(baseUrl);
            downloadTask.setReferrer(category);
            downloadTask.setMirrors(new String[]{"2", "4", "16", "10"});
            downloadTask.setPaused(isForProUser);
            return downloadTask;
        }
    }

    /**
     * Walks every group and every entry in HashMap iteration order, which is unspecified, so the
     * result order can vary between runs. Returns a new list that stays empty when the helper
     * checks report no groups or entries.
     */
    public List<DownloadTask> toTemplates() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        if (AppUtils.isMapNotEmpty(templates)) {
            for (Map.Entry<String, List<TemplateEntry>> groupEntry : templates.entrySet()) {
                // This local variable shadows the field of the same name and holds only the
                // current group's entries.
                List<TemplateEntry> templates = groupEntry.getValue();
                if (AppUtils.isCollectionNotEmpty(templates)) {
                    for (TemplateEntry entry : templates) {
                        downloadTasks.add(entry.toTemplate(groupEntry.getKey(), baseUrl));
                    }
                }
            }
        }
        return downloadTasks;
    }
}
