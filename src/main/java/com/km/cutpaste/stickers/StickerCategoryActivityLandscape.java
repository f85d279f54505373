package com.km.cutpaste.stickers;

/** The sticker picker of the landscape poster editors: the same picker, same result. */
public class StickerCategoryActivityLandscape extends StickerCategoryActivity {
}
