/*
 * Serializable record of one cross-promotion entry whose icon, app and name strings are each set
 * separately; iconSavedPath has no setter here. toString prints all four values.
 */
package app.config;

import java.io.Serializable;

public class CrossPromotionAd implements Serializable {

    private String icon;
    private String app;
    private String name;

    private String iconSavedPath;

    public void setApp(String app) {
        this.app = app;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CrossPromotionAd{" +
                "icon='" + icon + '\'' +
                ", app='" + app + '\'' +
                ", name='" + name + '\'' +
                ", iconSavedPath='" + iconSavedPath + '\'' +
                '}';
    }
}
