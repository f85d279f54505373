package listeners;

import com.km.cutpaste.crazaart.jsonutil.Template;

/**
 * Told the outcome of a template download; the completed template is loaded from its local copy.
 */
public interface DownloadCallback {
    void onDownloadComplete(Template template);

    void onDownloadFailed();
}
