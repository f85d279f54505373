package app.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sticker.DownloadTask;
import k8.a_2;
import k8.c_2;

/**
 * The catalogue deserialized from the server: one base URL plus template entries grouped by a
 * string key.
 */
public class TemplateCatalog implements Serializable {
    @c_2("base_url")
    @a_2
    String baseUrl;

    @c_2("templates")
    @a_2
    HashMap<String, List<TemplateEntry>> templates;

    public class TemplateEntry {

        @c_2("id")
        @a_2
        String templateId;

        @c_2("title")
        @a_2
        String title;

        @c_2("category")
        @a_2
        List<String> categories;

        @c_2("search_term")
        @a_2
        String searchTerm;

        @c_2("thumbnail_url")
        @a_2
        String thumbnailUrl;

        @c_2("isForProUser")
        @a_2
        boolean isForProUser;

        @c_2("is_server_template")
        @a_2
        boolean isServerTemplate;

        @c_2("is_server_thumb")
        @a_2
        boolean isServerThumb;

        @c_2("template_zip_url")
        @a_2
        String templateZipUrl;

        /**
         * Fields are not mapped name for name: the zip URL goes into title, the id into file name,
         * the thumbnail into mime type. Readers of DownloadTask must use the matching getters.
         * TemplateAssetCopyTask opens getTitle() as an asset name.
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
            // Every template gets the same fixed mirror list.
            downloadTask.setMirrors(new String[]{"2", "4", "16", "10"});
            downloadTask.setPaused(isForProUser);
            return downloadTask;
        }
    }

    /**
     * Flattens all groups into one list, and each group's key becomes the referrer of its tasks.
     * Order follows HashMap iteration, not catalogue order.
     */
    public List<DownloadTask> toTemplates() {
        List<DownloadTask> downloadTasks = new ArrayList<>();
        if (AppUtils.isMapNotEmpty(templates)) {
            for (Map.Entry<String, List<TemplateEntry>> groupEntry : templates.entrySet()) {
                // This shadows the field; from here on, "templates" means this group's list.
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
