package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.imagezoom.utils;

/**
 * Single-method contract; each implementation decides what dispose releases.
 */
public interface IDisposable {
	void dispose();
}
