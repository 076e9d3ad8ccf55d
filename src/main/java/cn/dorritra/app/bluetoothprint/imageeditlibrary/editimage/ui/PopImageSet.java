/*
 * Shows a draggable, non-focusable floating panel over an activity. Its buttons post
 * image-adjustment requests on the default EventBus as MessageEvents keyed by the IMAGE_SET_*
 * strings, each carrying either a picked color or a step of -1 or 1 for moving or rotating. One
 * shared instance from getImageSetPop keeps the popup, its view and the drag offset between calls.
 * setImagePop therefore builds everything only the first time, then just reshows the panel at the
 * last dragged position. clear drops the popup so the next setImagePop rebuilds it.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class PopImageSet {
	public static final String IMAGE_SET_COLOR = "image_set_color";
	public static final String IMAGE_SET_V_MOVE = "image_set_v_move";
	public static final String IMAGE_SET_H_MOVE = "image_set_h_move";
	public static final String IMAGE_SET_ROTATE = "image_set_rotate";

	private static PopImageSet imageSetPop;
	private PopupWindow popup;
	private View view = null;
	ColorPicker mColorPicker;

	public static PopImageSet getImageSetPop() {
		if (imageSetPop == null) {
			imageSetPop = new PopImageSet();
		}
		return imageSetPop;
	}

	/**
	 * mScreenX/mScreenY hold the offset from screen center after the last finished drag, while
	 * dx/dy track the offset during the current drag.
	 */
	private int mScreenX;
	private int mScreenY;
	private int lastX;
	private int lastY;
	private int dx;
	private int dy;
	public void setImagePop(final Activity activity ) {
		// The panel is built only on first use or after clear, and the offsets are reset so a
		// rebuilt panel starts centered.
		if (popup == null || view == null) {
			mScreenX = 0;
			mScreenY = 0;
			dx = 0;
			dy = 0;
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.pop_img_set, null);
			View root = view.findViewById(R.id.ll_root);
			// dragging the root moves the popup
			root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							// For example, with the panel at offset 30, a finger pressed at raw x
							// 200 and moved to 250 gives 250 - 200 + 30 = 80. Passing -1 for width
							// and height keeps the current size.
							dx = (int) event.getRawX() - lastX + mScreenX;
							dy = (int) event.getRawY() - lastY + mScreenY;
							popup.update(dx, dy, -1, -1);
							break;

						case MotionEvent.ACTION_UP:
							// This commits the offset so the next drag continues from where this
							// one ended.
							mScreenX = dx;
							mScreenY = dy;
							break;
					}
					return true;
				}
			});
			View close = view.findViewById(R.id.ib_close);
			close.setOnClickListener(v -> {
				if (popup != null) {
					popup.dismiss();
				}
			});

			View selectColor = view.findViewById(R.id.bt_select_color);
			selectColor.setOnClickListener(v ->{
				// The picker is reused, and its OK listener is replaced on every show, so one
				// confirm posts one event.
				if (mColorPicker == null) {
					mColorPicker = new ColorPicker(activity, 0, 0, 0);
				}
				mColorPicker.show();
				Button okColor = mColorPicker.findViewById(R.id.okColorButton);
				okColor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_COLOR,
								mColorPicker.getColor()));
						// The button doubles as a swatch of the last confirmed color.
						selectColor.setBackgroundColor(mColorPicker.getColor());
						mColorPicker.dismiss();
					}
				});
			});

			TextView left = view.findViewById(R.id.tv_lr_d);
			TextView right = view.findViewById(R.id.tv_lr_a);
			left.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_V_MOVE,
						-1));
			});
			right.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_V_MOVE,
						1));
			});

			TextView up = view.findViewById(R.id.tv_ud_u);
			TextView down = view.findViewById(R.id.tv_ud_d);
			up.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_H_MOVE,
						-1));
			});
			down.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_H_MOVE,
						1));
			});

			TextView rotateR = view.findViewById(R.id.tv_r_r);
			TextView rotateL = view.findViewById(R.id.tv_r_l);
			rotateR.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_ROTATE,
						-1));
			});
			rotateL.setOnClickListener(v ->{
				EventBus.getDefault().post(new MessageEvent<>(IMAGE_SET_ROTATE,
						1));
			});


			popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popup.setTouchable(true);
			// Without focus, the activity underneath keeps receiving key input.
			popup.setFocusable(false);
			popup.setOutsideTouchable(false);

		}


		// Because of Gravity.CENTER, the offsets are relative to the screen center, so (0, 0)
		// centers the panel.
		popup.showAtLocation((View) view.findViewById(R.id.ll_root), Gravity.CENTER, mScreenX, mScreenY);
		popup.update();


	}

	public void clear() {
		if (popup != null) {
			popup.dismiss();
		}
		if (mColorPicker != null) {
			mColorPicker.dismiss();
			// The picker belongs to the old activity, so it is dropped and recreated on the next
			// use.
			mColorPicker = null;
		}
		popup = null;
		view = null;
	}
}
