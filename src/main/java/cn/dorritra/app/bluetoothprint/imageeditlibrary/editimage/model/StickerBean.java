package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.model;

/**
 * A sticker folder of the assets; StickerFragment keeps a list of them, which nothing fills or
 * reads yet.
 */
public class StickerBean {
}
