/*
 * A dialog for picking an opaque colour with three sliders. The starting components are clamped to
 * 0-255 in the constructor and put on the sliders when the dialog is built. Every slider move
 * updates one component and repaints the preview. The colour lives in the dialog's fields, so
 * getColor returns the latest slider values whether or not OK was pressed.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import cn.dorritra.app.bluetoothprint.R;

/**
 * 颜色选择对话框：红、绿、蓝三个滑块（0-255），预览和确定按钮（okColorButton）<br/>
 * The caller sets the OK button's listener after show() and reads getColor().
 */
public class ColorPicker extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private int red;
    private int green;
    private int blue;
    private View colorView;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        // Clamping keeps start values within the sliders' 0-255 range; for example, 300 becomes
        // 255 and -5 becomes 0.
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        colorView = findViewById(R.id.colorView);
        SeekBar redSeekBar = findViewById(R.id.redSeekBar);
        SeekBar greenSeekBar = findViewById(R.id.greenSeekBar);
        SeekBar blueSeekBar = findViewById(R.id.blueSeekBar);
        // The sliders are set before the listener is attached, so building the dialog does not
        // pass through onProgressChanged. showColor then paints the starting colour once.
        redSeekBar.setProgress(red);
        greenSeekBar.setProgress(green);
        blueSeekBar.setProgress(blue);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setOnSeekBarChangeListener(this);
        showColor();
    }

    /**
     * The chosen colour, opaque: ARGB 0xFFRRGGBB.
     */
    public int getColor() {
        // For example, red 255, green 128 and blue 0 give 0xFFFF8000.
        return Color.rgb(red, green, blue);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One listener serves all three sliders, and the slider id picks which component changes.
        int id = seekBar.getId();
        if (id == R.id.redSeekBar) {
            red = progress;
        } else if (id == R.id.greenSeekBar) {
            green = progress;
        } else if (id == R.id.blueSeekBar) {
            blue = progress;
        }
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showColor() {
        colorView.setBackgroundColor(getColor());
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
