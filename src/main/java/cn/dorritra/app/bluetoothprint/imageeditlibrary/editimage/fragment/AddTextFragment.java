/*
 * Adds and edits text stickers in the image editor. The page keeps its own text, colour and
 * typeface in fields. The user fills them by typing, picking from the spinner or using the colour
 * dialog, and the editor fills them through updateCurrentAttr when a text sticker is selected.
 * showAttr copies the fields into the views. Each user change goes through updateSelectedText to
 * the sticker view's current item when that item is a text sticker, while the add button builds a
 * new text sticker from the same values.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.ui.ColorPicker;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.BaseStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.StickerView;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.TextStickerItem;

/**
 * 添加文字页面<br/>
 * The add button puts a new text sticker on the sticker layer; while a text sticker is selected,
 * the text, colour and typeface typed or picked here change it.
 */
public class AddTextFragment extends BaseEditFragment implements TextWatcher {
    public static final String TAG = AddTextFragment.class.getName();
    public static final int INDEX = 5;
    // 字体，顺序与 R.array.u_edit_typefaces 相同
    private static final Typeface[] TYPEFACES = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF,
            Typeface.MONOSPACE};

    private View mainView;
    private EditText mInputText;
    private View mColorButton;
    private Spinner mTypefaceSpinner;
    private ColorPicker mColorPicker;

    /**
     * Page state that outlives the views between onDestroyView and the next onActivityCreated; it
     * starts as empty, black, default-typeface text.
     */
    private String mText = "";
    private int mTextColor = Color.BLACK;
    private Typeface mTypeface = Typeface.DEFAULT;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_edit_image_add_text, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainView.findViewById(R.id.back_to_main).setOnClickListener(v -> backToMain());
        mInputText = mainView.findViewById(R.id.text_input);
        mColorButton = mainView.findViewById(R.id.text_color);
        mTypefaceSpinner = mainView.findViewById(R.id.text_typeface);
        View addButton = mainView.findViewById(R.id.text_add);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.u_edit_typefaces, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypefaceSpinner.setAdapter(adapter);
        // showAttr runs before the listeners are attached, so filling the input from the fields
        // does not feed back into the selected sticker.
        showAttr();

        mInputText.addTextChangedListener(this);
        mTypefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes TYPEFACES directly, so R.array.u_edit_typefaces
                // must keep the same order and count as TYPEFACES.
                mTypeface = TYPEFACES[position];
                updateSelectedText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mColorButton.setOnClickListener(v -> selectColor());
        addButton.setOnClickListener(v -> addText());
    }

    @Override
    public void onDestroyView() {
        // The colour dialog belongs to the activity window, so it is closed along with the view
        // and rebuilt on the next pick.
        if (mColorPicker != null) {
            mColorPicker.dismiss();
            mColorPicker = null;
        }
        // Dropping the view references makes hideInput and updateCurrentAttr skip their view work
        // while the page has no views.
        mainView = null;
        mInputText = null;
        mColorButton = null;
        mTypefaceSpinner = null;
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        // Text mode also shows the sticker layer, since text stickers are drawn on it.
        activity.mode = EditImageActivity.MODE_TEXT;
        activity.mStickerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void backToMain() {
        // The keyboard is hidden first, while the input still has a window token, and then the
        // bottom pager moves to its first page.
        hideInput();
        activity.mode = EditImageActivity.MODE_NONE;
        activity.bottomGallery.setCurrentItem(0);
    }

    /**
     * 收起输入键盘
     */
    public void hideInput() {
        // Without the input view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (mInputText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the selected text sticker's text, colour and typeface; called also before the page's
     * views exist, in which case they are shown once the page is built.
     */
    public void updateCurrentAttr(String text, int color, Typeface typeface) {
        // A null text becomes "" and a null typeface becomes DEFAULT, so showAttr, addText and
        // typefaceIndex can rely on non-null fields.
        mText = text == null ? "" : text;
        mTextColor = color;
        mTypeface = typeface == null ? Typeface.DEFAULT : typeface;
        if (mainView != null) {
            showAttr();
        }
    }

    /**
     * The input and the spinner save no state (saveEnabled false in the layout): a page built again
     * shows these values, and no restored text reaches the selected sticker.
     */
    private void showAttr() {
        // Setting the same text again is skipped, since setText would fire afterTextChanged and
        // move the cursor. When the text does change, the cursor goes to the end; for example,
        // "ab" to "abc" puts it at 3.
        if (!mText.equals(mInputText.getText().toString())) {
            mInputText.setText(mText);
            mInputText.setSelection(mText.length());
        }
        mColorButton.setBackgroundColor(mTextColor);
        // typefaceIndex turns the stored typeface back into a spinner position, and false asks for
        // no selection animation.
        mTypefaceSpinner.setSelection(typefaceIndex(mTypeface), false);
    }

    /**
     * Returns the TYPEFACES position equal to the given typeface and falls back to 0 (DEFAULT) for
     * any other, such as one loaded from a font file.
     */
    private static int typefaceIndex(Typeface typeface) {
        for (int i = 0; i < TYPEFACES.length; i++) {
            if (TYPEFACES[i].equals(typeface)) {
                return i;
            }
        }
        return 0;
    }

    private void selectColor() {
        // The dialog is created once per view lifetime with the current colour's components. Later
        // openings reuse it and start from the dialog's own slider values.
        if (mColorPicker == null) {
            mColorPicker = new ColorPicker(activity, Color.red(mTextColor), Color.green(mTextColor),
                    Color.blue(mTextColor));
        }
        mColorPicker.show();
        // The OK listener is set after show(), because ColorPicker sets its layout in onCreate,
        // which the first show() triggers.
        Button okColor = mColorPicker.findViewById(R.id.okColorButton);
        okColor.setOnClickListener(v -> {
            mTextColor = mColorPicker.getColor();
            mColorButton.setBackgroundColor(mTextColor);
            mColorPicker.dismiss();
            updateSelectedText();
        });
    }

    /**
     * 添加文字贴图
     */
    private void addText() {
        // Empty text adds nothing, so a new sticker never starts blank.
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        activity.mStickerView.addTextItem(mText, mTextColor, mTypeface);
        hideInput();
    }

    /**
     * Applies the page's text, colour and typeface to the selected text sticker, if any.
     */
    private void updateSelectedText() {
        StickerView stickerView = activity.mStickerView;
        BaseStickerItem item = stickerView.currentItem;
        // Type 1 marks a text sticker, the only kind the cast below accepts. Empty text is not
        // applied, so clearing the input leaves the sticker's last text.
        if (item != null && 1 == item.iStickerType && !TextUtils.isEmpty(mText)) {
            ((TextStickerItem) item).setText(mText, mTextColor, mTypeface);
            stickerView.invalidate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke updates the field and the selected sticker; for example, typing "Hi" sets
        // the sticker to "H" and then to "Hi".
        mText = s.toString();
        updateSelectedText();
    }
}
