package com.km.cutpaste.aiavatars.model;

import java.io.Serializable;

/**
 * The pack purchase stored under FileStorage.KEY_PACK_PURCHASE: which pack (guid) was bought
 * with which product id.
 */
public class PackPurchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private String guid;
    private String productId;

    public PackPurchase(String guid, String productId) {
        this.guid = guid;
        this.productId = productId;
    }

    public String getGuid() {
        return guid;
    }

    public String getProductId() {
        return productId;
    }
}
