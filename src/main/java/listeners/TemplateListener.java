package listeners;

import com.km.cutpaste.crazaart.jsonutil.Template;

/**
 * Told when a template that is ready on the device is tapped.
 */
public interface TemplateListener {
    void onTemplateClick(Template template);
}
