package com.km.cutpaste.crazaart.stickers;

import com.km.cutpaste.crazaart.addimage.EditCollageAddImageScreen;

/**
 * Places the stickers picked in the sticker catalogue (extra "stickerPath", a list of file
 * paths) as new layers of the scene; the placing works as for an added image.
 */
public class EditStickerScreen extends EditCollageAddImageScreen {
}
