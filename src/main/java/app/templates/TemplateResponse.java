/*
 * Gson model of the template catalogue: a list of templates under "photos" and the shared address
 * prefix under "base_url", which resolveUrls joins onto each template's relative parts.
 */
package app.templates;

import com.km.cutpaste.profile.Template2;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemplateResponse {

    @Expose
    @SerializedName("photos")
    private List<Template2> photos;

    @Expose
    @SerializedName("base_url")
    private String baseUrl;

    // Prefixes the relative thumbnail and zip paths with the base url
    public List<Template2> resolveUrls(){
        List<Template2> response = new ArrayList<>();
        for(Template2 photo : photos){
            // Plain concatenation with no separator added, so "base/" and "a.jpg" give
            // "base/a.jpg". The same templates are changed in place and then collected into a new
            // list.
            photo.setThumbnailBg(baseUrl + photo.getThumbnailBg());
            photo.setThumbnailFg(baseUrl + photo.getThumbnailFg());
            photo.setZipUrl(baseUrl + photo.getZipUrl());
            response.add(photo);
        }
        return response;
    }
}
