package listeners;

import com.km.cutpaste.crazaart.jsonutil.Template;

/**
 * Told when a template has just been downloaded and should open.
 */
public interface TemplateSelectListener {
    void onDownloadedTemplateClick(Template template);
}
