package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom.graphic;

import android.graphics.Bitmap;

/**
 * Gives access to the Bitmap an implementation holds.
 */
public interface IBitmapDrawable {
	Bitmap getBitmap();
}
