package com.km.cutpaste.aiavatars.model;

import java.util.ArrayList;

/**
 * One avatar job on the avatar server, as stored under FileStorage.KEY_AVATARS and read back from
 * the server's JSON (Gson fills the fields by name). status is "progress" while the server works,
 * "success" once results holds the addresses of the finished images. A job is the pack it makes
 * (guid, downloadUrl), so the list screen hands it to the pack screen as the "pack" extra.
 */
public class Avatar extends AvatarPack {
    private static final long serialVersionUID = 1L;

    public String id;
    public Number estimatedTime;
    public ArrayList<String> results;

    public boolean previewsReady;
    public String previewPath1;
    public String previewPath2;
    public String previewPath3;

    @Override
    public String getStatus() {
        // A job the server has not reported on yet counts as still in progress.
        String status = super.getStatus();
        return status == null ? "progress" : status;
    }
}
