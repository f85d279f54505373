package com.km.cutpaste.aiavatars.model;

import java.io.Serializable;

/**
 * A bought avatar pack (stored under FileStorage.KEY_AVATAR_PACK / KEY_AVATAR_PACKS) and, as
 * returned by the server's pack request, the finished pack: guid, status and the address of its
 * archive. The pack counts as used once an avatar job was created with it.
 */
public class AvatarPack implements Serializable {
    private static final long serialVersionUID = 1L;

    public String guid;
    public String downloadUrl;
    public boolean isDownloaded;
    public String preview1Path;
    public String preview2Path;
    public String preview3Path;

    private String purchaseToken;
    private String sku;
    private long purchaseTime;
    private boolean used;
    private String orderId;
    private String avatarId;
    private String status;

    public AvatarPack() {
    }

    public AvatarPack(String purchaseToken, String sku, long purchaseTime, boolean used) {
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.used = used;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Records the job made with this pack; from then on the pack is used and is not submitted
     * again.
     */
    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
        this.guid = avatarId;
        this.used = avatarId != null;
    }

    public boolean isUsed() {
        return used;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
