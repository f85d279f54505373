package app.postcard;

import app.sticker.DownloadTask;

import app.template.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shape of the downloaded postcard catalogue: the {@code postcards} object is a map
 * keyed by category whose value is the array of postcards in that category.
 * <p>
 * A card listed under more than one category appears in every bucket;
 * {@link #getCards()} collapses these to one entry per {@code id}.
 */
public class PostcardCatalog implements Serializable {

    private static final String CDN_BASE_URL = "https://cdn.cards.example/cards/";

    @SerializedName("postcards")
    @Expose
    HashMap<String, List<PostcardEntry>> postcardsByCategory;

    /**
     * Flattens the category buckets into a single card list, keeping the first
     * entry seen for each id; empty buckets are skipped.
     */
    public List<DownloadTask> getCards() {
        List<DownloadTask> cards = new ArrayList<>();
        if (!AppUtils.isMapNotEmpty(postcardsByCategory)) {
            return cards;
        }
        // This is a list, so each lookup is linear. HashMap order is unspecified, so the category
        // a shared card is tagged with can differ between runs. All entries with a null id
        // collapse into one card.
        List<String> seenIds = new ArrayList<>();
        for (HashMap.Entry<String, List<PostcardEntry>> bucket : postcardsByCategory.entrySet()) {
            List<PostcardEntry> entries = bucket.getValue();
            if (!AppUtils.isCollectionNotEmpty(entries)) {
                continue;
            }
            for (PostcardEntry entry : entries) {
                if (!seenIds.contains(entry.getCardId())) {
                    cards.add(entry.toTemplateInfo(bucket.getKey(), CDN_BASE_URL));
                    seenIds.add(entry.getCardId());
                }
            }
        }
        return cards;
    }

    public class PostcardEntry {

        @SerializedName("id")
        @Expose
        String cardId;

        @SerializedName("title")
        @Expose
        String title;

        @SerializedName("search_term")
        @Expose
        String searchTerm;

        @SerializedName("category")
        @Expose
        List<String> categories;

        @SerializedName("thumbnail_image_name")
        @Expose
        String thumbnailName;

        @SerializedName("postcard_zip_url")
        @Expose
        String postcardZipUrl;

        @SerializedName("is_pro_template")
        @Expose
        boolean isProTemplate;

        @SerializedName("is_server_template")
        @Expose
        boolean isServerTemplate;

        /**
         * Maps this postcard onto a {@link DownloadTask} so it flows through the
         * download / cache / library plumbing.
         */
        private DownloadTask toTemplateInfo(String category, String baseUrl) {
            // Catalogue fields go into DownloadTask slots that loadLocalTemplate reads back. Title
            // carries the zip URL that locates the unzipped copy, referrer the category key, and
            // mimeType the thumbnail name.
            DownloadTask task = new DownloadTask();
            task.setMimeType(thumbnailName);
            task.setFileName(cardId);
            task.setTitle(postcardZipUrl);
            // False marks a catalogue-only task; loadLocalTemplate sets it to true once the task
            // is resolved from local files.
            task.setCancelled(false);
            task.setCompleted(isServerTemplate);
            task.setFailed(true);
            task.setCacheKey(searchTerm);
            task.setDirectory(title);
            task.setSegments(categories);
            task.setUrl(baseUrl);
            task.setReferrer(category);
            task.setMirrors(new String[]{"2", "4", "16", "10"});
            task.setPaused(isProTemplate);
            return task;
        }

        public String getCardId() {
            return cardId;
        }
    }
}
