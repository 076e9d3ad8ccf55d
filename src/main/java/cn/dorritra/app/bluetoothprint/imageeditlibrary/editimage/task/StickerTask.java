/*
 * Base task for saving stickers into the main image. The subclass provides handleImage, which
 * draws onto a mutable ARGB_8888 copy of the input bitmap, and onPostResult, which receives that
 * copy on the UI thread. Before handleImage runs, the matrix of the displayed image is read from
 * the activity and inverted, so drawing can map screen positions into bitmap pixels. A saving
 * dialog is shown at the start and closed on completion or on either cancel path.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils.Matrix3;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;

public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {

	private final EditImageActivity mContext;

	public StickerTask(EditImageActivity activity) {
		this.mContext = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// No dialog is opened on a finishing activity, but the background work still runs.
		if (mContext.isFinishing()) {
			return;
		}

		TipsUtil.getInstance().showDialog(mContext,mContext.getString(R.string.saving_image));
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		// 显示图片的matrix值
		Matrix m = mContext.mainImage.getImageViewMatrix(); 
		
		// The copy gives a mutable ARGB_8888 bitmap, so the canvas never draws on the caller's
		// bitmap.
		Bitmap resultBit = Bitmap.createBitmap(params[0]).copy(
				Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(resultBit);
		float[] mv = new float[9];
		m.getValues(mv); 
		Matrix3 viewMatrix = new Matrix3(mv);
		// The view matrix maps bitmap pixels to the screen, so its inverse maps screen positions
		// back into bitmap pixels.
		Matrix3 inverseMatrix = viewMatrix.inverseMatrix();
		Matrix inverse = new Matrix();
		inverse.setValues(inverseMatrix.getValues());
		handleImage(canvas, inverse);
		return resultBit;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		TipsUtil.getInstance().hideDialog();
	}

	@Override
	protected void onCancelled(Bitmap result) {
		super.onCancelled(result);
		TipsUtil.getInstance().hideDialog();
	}

	/**
	 * The result is delivered before the dialog is closed, so onPostResult runs while it is still
	 * shown.
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		onPostResult(result);
		TipsUtil.getInstance().hideDialog();
	}

	public abstract void handleImage(Canvas canvas, Matrix m);

	public abstract void onPostResult(Bitmap result);
}
