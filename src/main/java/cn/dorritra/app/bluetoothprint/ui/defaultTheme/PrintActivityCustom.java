/*
 * Lets the user enter a width and height in millimetres and a corner radius, previews the
 * rounded-rectangle outline, and sends a matching cut job over the Bluetooth link. onCreate closes
 * the screen at once when there is no connection; otherwise it queries the device's maximum width
 * and wires watchers that rebuild the radius choices and redraw the preview through createBitmap
 * on every size edit. When paper selection is enabled, a grid of checkboxes built from
 * MApp.mPrintListType is greyed or enabled by whether each paper fits the entered size. startPrint
 * validates the input, then on a worker thread queries state, handshakes, builds the command with
 * convertNumberRadius (optionally prefixed by the paper size), sends it and reports the cut to the
 * server through append and fixbalaQuery. A PrintOver event later closes the screen.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.PrintOver;
import cn.dorritra.app.bluetoothprint.bean.event.PrintSizeTypeEvent;
import cn.dorritra.app.bluetoothprint.util.DateTimeUtil;
import cn.dorritra.app.bluetoothprint.util.EditTextLengthFilter;
import cn.dorritra.app.bluetoothprint.util.UiUtils;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;
import cn.dorritra.app.bluetoothprint.util.skin.SkinManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Registers itself in HomeActivity.activities so the back-home actions can finish every open
 * screen; iMaxWidth, the spinner adapter and checkArray are the state shared between the watchers,
 * the preview and startPrint.
 */
public class PrintActivityCustom extends BaseActivity {
    /**
     * Used as the OkGo request tag for the usage and balance calls.
     */
    private static final String TAG =PrintActivityCustom.class.getName();
    /**
     * 最大可打印宽度
     */
    private float iMaxWidth = 1000f;
    /**
     * Replaced on every createBitmap call: the old bitmap is recycled before a new one is
     * allocated, and onDestroy recycles the last one.
     */
    private Bitmap previewBitmap;
    private Canvas previewCanvas;
    @BindView(R.id.iv_picfile)
    ImageView iv_picfile;
    @BindView(R.id.custom_width)
    EditText custom_width;
    @BindView(R.id.custom_height)
    EditText custom_height;
    @BindView(R.id.select_radius)
    Spinner select_radius;
    @BindView(R.id.bt_start)
    Button bt_start;
    /**
     * Only hideInput uses it, to close the soft keyboard when a radius is picked.
     */
    private InputMethodManager imm;
    /**
     * 选择纸张类型布局
     */
    @BindView(R.id.ll_material)
    LinearLayout ll_material;
    /**
     * Read once in onCreate from the "IS_material" flag; it gates building the paper checkboxes,
     * every initSizeChecked call from the watchers, and the paper-size prefix added in startPrint.
     */
    private boolean isShowMaterial = false;

    @BindView(R.id.ib_left)
    ImageButton ib_left;
    @BindView(R.id.ib_right)
    ImageButton ib_right;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_devno)
    TextView tv_devno;
    @BindView(R.id.tv_balaqty)
    TextView tv_balaqty;
    @BindView(R.id.tv_useqty)
    TextView tv_useqty;
    @BindView(R.id.tv_message)
    TextView tv_message;
    /**
     * Holds radius choices as float strings such as "0.0" and "2.5"; the watchers rebuild it, and
     * startPrint and createBitmap parse the selected item back to a float.
     */
    ArrayAdapter<String> adapter;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_print_custom;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before the connection check; finish() inside onCreate still leads to onDestroy,
        // which removes the entry again, so the list stays balanced.
        HomeActivity.activities.add(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no connection the screen closes, and the return keeps the listeners and the width
        // query from being set up.
        if(!MApp.mBluetoothChatService.isConnected){
            ToastUtils.showLong(getString(R.string.device_not_connection));
            finish();
            return;
        }
        initActionBar("Custom");
        initCallback();
        // Shows the stored usage and balance counters, if both are already known.
        cutNum();
        bt_start.setOnClickListener(v -> {
            startPrint();
        });

        // 获取最大可打印宽度
        AsyncTask.execute(() -> {
            // Queries the device for its maximum printable width. A reply containing "RCMD=100,20"
            // has that prefix, every comma and every semicolon stripped, and the remainder is
            // parsed as an integer. That value replaces the default 1000 and is stored under
            // "MaxWidth"; a remainder that is no number keeps the default.
            BluetoothMessage maxWidthMessage = MApp.mBluetoothChatService.callback("BD:100,20,0;");
            // The call returns a reply object; an empty reply leaves iMaxWidth at its default.
            String maxWidthReply = maxWidthMessage.getContent();
            if (TextUtils.isEmpty(maxWidthReply)) {
                return;
            }
            if (maxWidthReply.contains("RCMD=100,20")) {
                maxWidthReply = maxWidthReply.replaceAll("RCMD=100,20,", "").replaceAll(",", "").replaceAll(";", "");
                try {
                    int maxWidth = Integer.parseInt(maxWidthReply);
                    iMaxWidth = maxWidth;
                    MApp.mSp.put("MaxWidth", maxWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // 判断当前机器 是否需要选择spinner选择纸张
        isShowMaterial = MApp.mSp.getBoolean("IS_material");
        // The paper-size block stays hidden unless the stored flag enables it.
        if (isShowMaterial) {
            ll_material.setVisibility(View.VISIBLE);
        } else {
            ll_material.setVisibility(View.GONE);
        }

        // 初始化 切割半径选择
        List<String> list = new ArrayList<>();
        // Before any size is typed the spinner offers 0.0 to 45.0 in steps of 1, 46 entries;
        // concatenating a float gives strings like "3.0".
        for (float i = 0; i <= 45; i++) {
            list.add("" + i);
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_radius.setAdapter(adapter);
        // Recomputes the radius choices and the preview whenever the width changes, using the
        // current height; the height watcher below does the same in mirror.
        custom_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String widthStr = s.toString().trim();
                String heightStr = custom_height.getText().toString().trim();
                // Either field empty: nothing changes and the spinner keeps its previous choices.
                if (TextUtils.isEmpty(widthStr)
                        || TextUtils.isEmpty(heightStr)) {
                    return;
                }
                // Input ending in a dot, such as "12.", is treated as still being typed and is
                // ignored until completed.
                if (widthStr.endsWith(".")
                        || heightStr.endsWith(".")) {
                    return;
                }

                float width = Float.parseFloat(widthStr);
                float height = Float.parseFloat(heightStr);

                float minSize = Math.min(width, height);

                // Sizes over 1000 mm only show a toast; the spinner and preview keep their
                // previous state.
                if (width > 1000 || height > 1000f) {
                    ToastUtils.showLong(getString(R.string.u_custom_msg_maxwidth));
                    return;
                }
                // Width within 2 mm of the device limit leaves only radius 0.0; e.g. with
                // iMaxWidth 1000, a width of 998 or more lands here and the preview is not
                // redrawn.
                if (width >= iMaxWidth-2) {
                    adapter.clear();
                    adapter.add("0.0");
                    select_radius.setSelection(0);
                    ToastUtils.showLong(getString(R.string.u_custom_msg_maxwidth));
                    adapter.notifyDataSetChanged();
                } else {
                    // Radius may be up to half the shorter side. Example: 30 x 9 gives maxRadius
                    // 4.5, so the loop adds 0.0 to 4.0 and the check below appends 4.5; 20 x 10
                    // gives 5.0 and nothing extra.
                    if (minSize >= 4) {

                        float maxRadius = minSize / 2;
                        adapter.clear();
                        for (float i = 0f; i <= maxRadius; i++) {
                            adapter.add("" + i);
                        }
                        if (maxRadius > (int) maxRadius) {
                            adapter.add("" + maxRadius);
                        }
                        // The choice is reset to 0.0 after every size change, so a previously
                        // picked radius never carries over to a size it may not fit.
                        select_radius.setSelection(0);
                        adapter.notifyDataSetChanged();
                        createBitmap();
                    } else {
                        adapter.clear();
                        adapter.add("0.0");
                        select_radius.setSelection(0);
                        adapter.notifyDataSetChanged();
                    }
                }

                // Paper options are re-graded against the new size.
                if (isShowMaterial) {
                    initSizeChecked();
                }
            }
        });
        // Same rules as the width watcher, with this field's text as the height.
        custom_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String heightStr = s.toString().trim();
                String widthStr = custom_width.getText().toString().trim();

                if (TextUtils.isEmpty(heightStr)
                        || TextUtils.isEmpty(widthStr)) {
                    return;
                }
                if (heightStr.endsWith(".")
                        || widthStr.endsWith(".")) {
                    return;
                }

                float width = Float.parseFloat(widthStr);
                float height = Float.parseFloat(heightStr);

                float minSize = Math.min(width, height);

                // 1000 is an int here but is promoted to float, so the bound matches the width
                // watcher.
                if (width > 1000 || height > 1000) {
                    ToastUtils.showLong(getString(R.string.u_custom_msg_maxwidth));
                    return;
                }

                if (width >= iMaxWidth-2) {
                    adapter.clear();
                    adapter.add("0.0");
                    select_radius.setSelection(0);
                    ToastUtils.showLong(getString(R.string.u_custom_msg_maxwidth));
                    adapter.notifyDataSetChanged();
                } else {
                    if (minSize >= 4) {

                        float maxRadius = minSize / 2;
                        adapter.clear();
                        // Same list as in the width watcher, e.g. minSize 7 gives 0.0 to 3.0 plus
                        // 3.5.
                        for (float i = 0; i <= maxRadius; i++) {
                            adapter.add("" + i);
                        }
                        if (maxRadius > (int) maxRadius) {
                            adapter.add("" + maxRadius);
                        }
                        select_radius.setSelection(0);
                        adapter.notifyDataSetChanged();
                        createBitmap();
                    } else {
                        adapter.clear();
                        adapter.add("0.0");
                        select_radius.setSelection(0);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (isShowMaterial) {
                    initSizeChecked();
                }
            }
        });
        // Picking a radius closes the keyboard, drops focus from both size fields and redraws the
        // preview with the new radius.
        select_radius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner row view can be null, so it is checked before being cast; the cast
                // relies on the platform simple_spinner_item layout being a TextView.
                if (view != null) {
                    TextView tv = (TextView) view;
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextSize(18);
                    tv.setTextColor(getResources().getColor(R.color.black));
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                hideInput();
                custom_width.clearFocus();
                custom_height.clearFocus();
                createBitmap();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //加载纸张尺寸
        if (isShowMaterial) {
            // Paper sizes are loaded only on screens that offer paper selection.
            getPrintTypeSize();
        }

        // setFilters replaces any filters already on the fields with the length filter alone.
        custom_width.setFilters(new InputFilter[]{new EditTextLengthFilter()});
        custom_height.setFilters(new InputFilter[]{new EditTextLengthFilter()});

        // Initial preview; with empty fields createBitmap returns at once.
        createBitmap();
    }

    /**
     * 初始化view数据
     */
    private void initViewData() {
        // The left button closes only this screen, the right one closes every screen registered in
        // HomeActivity.activities.
        ib_left.setOnClickListener(v -> {
            finish();
        });
        ib_right.setOnClickListener(view -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
        tv_title.setText("Custom");
        // Counters fall back to "0" when nothing is stored yet.
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
    }

    private void getPrintTypeSize() {

        // A null list is replaced with an empty one before the background fetch. Checkboxes are
        // only built here when entries are already present, else once the list arrives
        // (onPrintSizeType).
        if (MApp.mPrintListType == null) {
            MApp.mPrintListType = new ArrayList<>();
            AsyncTask.execute(() -> BluetoothUtils.getPrintTypeSize());
        } else {
            // An existing but empty list also starts a fetch, so the options are built only when
            // the event arrives.
            if (MApp.mPrintListType.size() <= 0) {
                AsyncTask.execute(() -> BluetoothUtils.getPrintTypeSize());
            } else {
                createPrintSizeType();
            }
        }

    }

    /**
     * Lays the paper sizes out two per row in list order, so checkArray index i always matches
     * MApp.mPrintListType index i; initSizeChecked and startPrint rely on that pairing. Example: 5
     * sizes give 3 rows, the last holding one box and a Space.
     */
    private void createPrintSizeType() {
        // Building happens only while checkArray is empty, so a second call (e.g. the size event
        // after the list was already present) does not add duplicate boxes; initSizeChecked still
        // runs either way.
        if (checkArray.size() == 0) {
            for (int i = 0; i < MApp.mPrintListType.size(); i = i + 2) {
                LinearLayout ll = createLinearLayout();
                CheckBox checkBox1 = createTypeCheckBox(formatSize(MApp.mPrintListType.get(i)));
                ll.addView(checkBox1);
                checkBox1.setOnCheckedChangeListener((compoundButton, b) -> selectCheckbox((CheckBox) compoundButton, b));
                checkArray.add(checkBox1);
                if ((i + 1) < MApp.mPrintListType.size()) {
                    CheckBox checkBox2 = createTypeCheckBox(formatSize(MApp.mPrintListType.get(i + 1)));
                    ll.addView(checkBox2);
                    checkArray.add(checkBox2);
                    checkBox2.setOnCheckedChangeListener((compoundButton, b) -> selectCheckbox((CheckBox) compoundButton, b));
                } else {
                    // An odd last entry is padded with an equally weighted Space so the single box
                    // keeps half the row width.
                    Space space = createTypeSpace();
                    ll.addView(space);
                }
                ll_material.addView(ll);
            }
        }
        initSizeChecked();
    }

    private String formatSize(String size) {

        // Entries are "length*width"; the label shows width first, e.g. "100*60" becomes " W:60
        // L:100 mm". Anything not splitting into two parts gets an empty label, and parts that are
        // not whole numbers make parseInt throw NumberFormatException.
        String[] split = size.split("\\*");
        return split.length == 2 ? (" W:" + Integer.parseInt(split[1]) + " L:" + Integer.parseInt(split[0]) + " mm") : "";
    }

    /**
     * 纸张尺寸选项
     */
    ArrayList<CheckBox> checkArray = new ArrayList<>();

    /**
     * Keeps the boxes single-choice: checking one unchecks every other box. Those programmatic
     * uncheckings call back here with b false and do nothing, and unchecking a box leaves none
     * selected.
     */
    private void selectCheckbox(CheckBox chooseCheck, boolean b) {
        if (chooseCheck != null && chooseCheck instanceof CheckBox) {
            if (b) {
                for (int i = 0; i < checkArray.size(); i++) {

                    if (checkArray.get(i) != null
                            && checkArray.get(i) instanceof CheckBox
                            && checkArray.get(i) != chooseCheck
                    ) {
                        checkArray.get(i).setChecked(false);
                    }
                }
            }

        }
    }

    /**
     * 生成 线性 布局
     *
     * @return
     */
    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows are spaced 12 px apart; setMargins takes pixels, not dp.
        layoutParams.setMargins(0, 12, 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    private CheckBox createTypeCheckBox(String text) {
        // Zero width with weight 1 shares the row evenly between the two boxes.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 5, 5, 5);
        lp.weight = 1;
        CheckBox checkBox = new CheckBox(this);
        checkBox.setLayoutParams(lp);
        // Text takes the skin's accent colour, falling back to the app resource.
        checkBox.setTextColor(SkinManager.getInstance().getColor("colorAccent", R.color.colorAccent));
        UiUtils.checkBoxButtonDrawable(this, checkBox);
        checkBox.setText(text);
        checkBox.setTextSize(18);

        return checkBox;
    }

    private Space createTypeSpace() {
        // Same parameters as a checkbox so it takes exactly the place of the missing second box.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 5, 5, 5);
        lp.weight = 1;
        Space space = new Space(this);
        space.setLayoutParams(lp);
        return space;
    }

    /**
     * Returns the index of the first checked box, or -1 when none is checked; the index maps
     * directly into MApp.mPrintListType.
     */
    private int getCurrentSelSize() {
        int result = -1;
        for (int i = 0; i < checkArray.size(); i++) {
            if (checkArray.get(i) != null
                    && checkArray.get(i) instanceof CheckBox
                    && checkArray.get(i).isChecked()) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 返回第一个能容纳所设宽高的纸张尺寸
     */
    private String minMaterial() {

        // Returns the first paper entry in list order that fits the entered size, or "" when none
        // does; it is the smallest only if the list is ordered that way.
        String widthStr = custom_width.getText().toString().trim();
        String heightStr = custom_height.getText().toString().trim();

        if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {

            // Empty input yields "", which makes initSizeChecked disable every option.
            return "";
        }

        if (MApp.mPrintListType == null || MApp.mPrintListType.size() <= 0) {
            return "";
        }

        float height = Float.parseFloat(heightStr);
        float width = Float.parseFloat(widthStr);
        for (int i = 0; i < MApp.mPrintListType.size(); i++) {
            String materialStr = MApp.mPrintListType.get(i);
            String[] split = materialStr.split("\\*");
            if (2 == split.length) {
                float paperLength = Float.parseFloat(split[0]);
                float paperWidth = Float.parseFloat(split[1]);
                // Paper length needs 21 mm more than the height and paper width 2 mm more than the
                // width. Example: 50 x 80 against "100*60" fails (80 > 79), against "110*60"
                // passes (80 <= 89, 50 <= 58).
                if (height <= paperLength - 21 && width <= paperWidth - 2) {
                    return materialStr;
                }
            }

        }
        return "";
    }

    /**
     * Enables, greys and checks the paper boxes for the current size, pre-selecting the first
     * fitting entry chosen by minMaterial.
     */
    private void initSizeChecked() {

        String minMaterial = minMaterial();
        String widthStr = custom_width.getText().toString().trim();
        String heightStr = custom_height.getText().toString().trim();
        // Empty fields count as 0 here, so the loop below never parses empty text.
        float height = TextUtils.isEmpty(heightStr) ? 0 : Float.parseFloat(heightStr);
        float width = TextUtils.isEmpty(widthStr) ? 0 : Float.parseFloat(widthStr);

        // No fitting paper (or no list): every box is disabled, greyed and unchecked.
        if (TextUtils.isEmpty(minMaterial)  || MApp.mPrintListType == null || MApp.mPrintListType.size()<=0) {
            for (int i = 0; i < checkArray.size(); i++) {

                if (checkArray.get(i) != null && checkArray.get(i) instanceof CheckBox) {
                    checkArray.get(i).setEnabled(false);
                    checkArray.get(i).setTextColor(getResources().getColor(R.color.gray));
                    checkArray.get(i).setChecked(false);
                }
            }
            return;
        }

        // The start button is re-enabled only when at least one paper fits.
        bt_start.setEnabled(true);
        String[] split = minMaterial.split("\\*");
        if (2 != split.length) {
            return;
        }

        float sizeWidth = Float.parseFloat(split[1]);
        float sizeHeight = Float.parseFloat(split[0]);
        //没有有效的纸张信息时，每个选项都不可使用
        if(0 ==sizeWidth && 0== sizeHeight) {
            for (int i = 0; i < checkArray.size(); i++) {
                if (checkArray.get(i) != null && checkArray.get(i) instanceof CheckBox) {
                    checkArray.get(i).setTextColor(getResources().getColor(R.color.gray));
                    checkArray.get(i).setEnabled(false);
                    checkArray.get(i).setChecked(false);
                }
            }
            return;
        }

        // Walks the list by index and takes the box of the same index, relying on
        // createPrintSizeType having built one box per entry in list order.
        for (int i = 0; i < MApp.mPrintListType.size(); i++) {
            String strType = MApp.mPrintListType.get(i);
            CheckBox checkBox = checkArray.get(i);
            String[] typeSplit = strType.split("\\*");
            if (2 != typeSplit.length) {
                continue;
            }
            float paperLength = Float.parseFloat(typeSplit[0]);
            float paperWidth = Float.parseFloat(typeSplit[1]);
            if (checkBox != null && checkBox instanceof CheckBox) {
                // Same margins as minMaterial: a 50 x 80 request needs paper width at least 52 and
                // length at least 101; papers failing either side are greyed and unchecked.
                if (paperWidth < width + 2 || paperLength < height + 21) {
                    checkBox.setTextColor(getResources().getColor(R.color.gray));
                    checkBox.setEnabled(false);
                    checkBox.setChecked(false);
                    continue;
                }

                checkBox.setEnabled(true);
                checkBox.setTextColor(SkinManager.getInstance().getColor("colorAccent", R.color.colorAccent));
                // Among the fitting boxes only the entry equal to minMaterial's choice is checked,
                // which makes the first fit the default selection.
                if (strType != null && strType.equals(minMaterial)) {
                    checkBox.setChecked(true);

                } else {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    private void initCallback() {
        // Both receive callbacks only log what arrives.
        getCallback();
        getCallbackIBle();
    }

    /**
     * 蓝牙返回
     */
    private void getCallback() {

        MApp.mBluetoothChatService.setCBI(message -> LogUtils.e(message));
    }

    /**
     * ble返回
     */
    private void getCallbackIBle() {

        MApp.mBluetoothChatService.setCBIBle(message -> LogUtils.e(message));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar home arrow closes just this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Back-home finishes every registered screen, this one included.
        if (item.getItemId() == R.id.action_back_home) {

            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread; when the job reports done it shows the finish tip, clears the print
     * flag and closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPrintOver(PrintOver printOver) {
        if (printOver.isOver()) {
            showTip(getString(R.string.init_text_18));
            MApp.mBluetoothChatService.setPrint(false);
            this.finish();
        }
    }

    /**
     * The size list asked for in getPrintTypeSize has arrived: its options are built now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrintSizeType(PrintSizeTypeEvent event) {
        // Size events are ignored on screens without paper selection.
        if (isShowMaterial) {
            createPrintSizeType();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate and clears the print flag set when a job is
        // sent.
        HomeActivity.activities.remove(this);
        MApp.mBluetoothChatService.setPrint(false);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (previewCanvas != null) {
            previewCanvas = null;
        }
        super.onDestroy();
    }

    /**
     * Posts to the UI thread, so the send thread can call it directly; the text goes both to
     * tv_message and a toast.
     */
    private void showTip(String msg) {
        runOnUiThread(() -> {
            tv_message.setText(msg);
            showToast(msg);
        });
    }

    /**
     * 打印
     */
    private void startPrint() {
        // Checks run in order: empty fields, trailing dot, radius at most half the shorter side,
        // both sides at least 4 mm, width at most iMaxWidth - 2 and height at most 1000; the first
        // failure shows a toast and sends nothing.
        String widthStr = custom_width.getText().toString().trim();
        String heightStr = custom_height.getText().toString().trim();
        if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_wh));
            return;
        }
        // The fields are known to be non-empty here, so taking the last character is in range.
        String widthLastChar = widthStr.substring(widthStr.length() - 1);
        String heightLastChar = heightStr.substring(heightStr.length() - 1);

        if (widthLastChar.equals(".") || heightLastChar.equals(".")) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_wh));
            return;
        }
        float width = Float.parseFloat(widthStr);
        float height = Float.parseFloat(heightStr);

        float min = Math.min(width, height);
        float maxRadius = min / 2;


        int selectItemPosition = select_radius.getSelectedItemPosition();

        String itemStr = adapter.getItem(selectItemPosition);
        float radius = 0f;
        if (!TextUtils.isEmpty(itemStr)) {
            radius = Float.parseFloat(itemStr);
        }

        // Example: 10 x 6 allows radius up to 3.0; a larger stored choice would stop here.
        if (maxRadius < radius) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_radiushalf));
            return;
        }
        if (width < 4 || height < 4) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_then4));
            return;
        }
        // With the default iMaxWidth 1000, widths above 998 are refused.
        if (width > (iMaxWidth-2) || height > 1000) {

            ToastUtils.showShort(getString(R.string.u_custom_msg_maxwidth));
            return;
        }

        // -1 means the job goes out with no paper size prefix.
        int indexSize = -1;
        //需要选择纸张时，取当前选中的纸张尺寸
        if (isShowMaterial) {
            indexSize = getCurrentSelSize();
            // With sizes offered and none checked nothing is sent; without any size read from the
            // cutter, the job goes out without a paper size.
            if (indexSize < 0 && !checkArray.isEmpty()) {

                ToastUtils.showLong(getString(R.string.u_print_msg_size));
                return;
            }
        }
        // Final copies for the anonymous thread below.
        final float realRadius = radius;
        final int realIndexSize = indexSize;
        // Every Bluetooth request and the server report run on this thread so the screen stays
        // responsive while each call waits for its reply.
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                super.run();
                String handshakeValue = "";
                String printFile = "";

                // Step one: ask the device for its state.
                BluetoothMessage stateMessage = MApp.mBluetoothChatService.callback(Instructions.getState());
                String stateReply = stateMessage.getContent();
                LogUtils.e("获取机器状态 " + stateReply);
                if (stateMessage.isSuccess() && !TextUtils.isEmpty(stateReply)) {
                    // A reply containing "RCMD=10,1" shows init_text_9 and stops before any
                    // handshake.
                    if (stateReply.contains("RCMD=10,1")) {
                        showTip(getString(R.string.init_text_9));
                        return;
                    }
                    // The reply must split on ";" into exactly two parts, the second holding
                    // exactly two comma-separated values; for a reply shaped "A;B,C" the value C
                    // is parsed as a long and sent back in the handshake.
                    String[] stateArray = stateReply.split(";");
                    if (stateArray.length == 2 && stateArray[1].contains(",")) {
                        String[] stateParams = stateArray[1].split(",");
                        if (stateParams.length == 2) {
                            // The print flag is cleared before the handshake; it is set again only
                            // right before the cut file goes out.
                            MApp.mBluetoothChatService.setPrint(false);
                            handshakeValue = stateParams[1];
                            BluetoothMessage handshakeMessage = MApp.mBluetoothChatService.callback(Instructions.getHandshake(Long.parseLong(handshakeValue)));
                            String handshakeReply = handshakeMessage.getContent();
                            LogUtils.e("APP 握手 " + handshakeReply);
                            if (handshakeMessage.isSuccess() && !TextUtils.isEmpty(handshakeReply)) {
                                // Only a handshake reply containing "RCMD=12,0" lets the job
                                // proceed; any other reply shows init_text_10.
                                if (handshakeReply.contains("RCMD=12,0")) {

                                    try {
                                        // Millimetre values are passed unscaled;
                                        // convertNumberRadius applies the device scale.
                                        printFile = convertNumberRadius(width, height, realRadius);
                                        //选择了纸张时，在切割指令前加上纸张尺寸
                                        if (isShowMaterial && realIndexSize > -1) {

                                            // realIndexSize is a checkbox index, valid for the
                                            // list because both share the same order.
                                            String materialStr = MApp.mPrintListType.get(realIndexSize);
                                            String[] split = materialStr.split("\\*");
                                            if (2 != split.length) {
                                                // A malformed entry returns without sending and
                                                // without any tip.
                                                return;
                                            }
                                            // The prefix writes paper width before length,
                                            // truncated to whole numbers: entry "110*60" gives
                                            // "BD:33,60,110;".
                                            String sizePrefix = "BD:33," + (int) Float.parseFloat(split[1]) + "," + (int) Float.parseFloat(split[0]) + ";";
                                            printFile = sizePrefix + printFile;

                                        }
                                        LogUtils.v("切割：" + printFile);
                                        MApp.mBluetoothChatService.setPrint(true);
                                        // The file is sent without waiting for an answer; a
                                        // following state query decides whether the job counts as
                                        // started.
                                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.printFile(printFile));
                                        LogUtils.e("切割：" + printFile);
                                        BluetoothMessage stateAfterSend = MApp.mBluetoothChatService.callback(Instructions.getState());
                                        // Only a successful state query reports the cut to the
                                        // server and switches the start button to its disabled
                                        // busy label.
                                        if (stateAfterSend.isSuccess()) {
                                            append();
                                            runOnUiThread(() -> {
                                                showTip(getString(R.string.init_text_11));
                                                bt_start.setEnabled(false);
                                                bt_start.setText(getString(R.string.init_text_9));
                                            });

                                        }
                                    } catch (Exception e) {
                                        showTip(getString(R.string.init_text_12));
                                        e.printStackTrace();
                                    }
                                } else {
                                    showTip(getString(R.string.init_text_10));
                                }
                            } else {
                                showTip(getString(R.string.init_text_10));
                            }
                        } else {
                            showTip(getString(R.string.init_text_9));
                        }
                    } else {
                        showTip(getString(R.string.init_text_9));
                    }
                } else {
                    // A failed or empty state reply shows init_text_8.
                    showTip(getString(R.string.init_text_8));
                }
            }
        };
        sendThread.start();
    }

    /**
     * 生成矩形切割指令
     */
    private String createPrintFile(int width, int height) {

        String printFile = "";

        String widthStr = (width * 40) + "";
        String heightStr = (height * 40) + "";

        StringBuilder encodedWidth = new StringBuilder();
        StringBuilder encodedHeight = new StringBuilder();
        char[] ch = widthStr.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            encodedWidth.append(convertNumber(ch[i] + ""));

        }

        ch = heightStr.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            encodedHeight.append(convertNumber(ch[i] + ""));
        }

        String encodedZero = convertNumber("0");
        widthStr = encodedWidth.toString();
        heightStr = encodedHeight.toString();

        StringBuilder command = new StringBuilder();
        // FSIZE and every point are written height first, then width.
        command.append(";;IN IN SJM=515167676782828 FSIZE" + heightStr + "," + widthStr + ";");
        // The outline starts with a pen-up move to the origin, then pen-down moves visit the four
        // corners and return to the origin.
        command.append("U" + encodedZero + "," + encodedZero);
        command.append(" ");
        command.append("D" + encodedZero + "," + widthStr);
        command.append(" ");
        command.append("D" + heightStr + "," + widthStr);
        command.append(" ");
        command.append("D" + heightStr + "," + encodedZero);
        command.append(" ");
        command.append("D" + encodedZero + "," + encodedZero);
        command.append(" ");

        command.append("D" + encodedZero + ",0");
        command.append(" ");
        command.append("U" + encodedZero + "," + encodedZero);
        command.append(" @ ");

        printFile = command.toString();
        LogUtils.v("********:" + printFile);

        return printFile;
    }

    /**
     * 按设备协议转换单个数字
     */
    private String convertNumber(String number) {
        Map<String, String> maps = new HashMap<>();
        maps.put("0", "1");
        maps.put("1", "0");
        maps.put("2", "7");
        maps.put("3", "3");
        maps.put("4", "5");
        maps.put("5", "6");
        maps.put("6", "4");
        maps.put("7", "8");
        maps.put("8", "2");
        maps.put("9", "9");
        return maps.get(number);
    }

    /**
     * 生成圆角矩形切割指令
     */
    private String convertNumberRadius(float width, float height, float radius) {
        String printFile = "";

        int iWidth = (int) (width * 40);
        int iHeight = (int) (height * 40);
        int iRadius = (int) (radius * 40);
        List<String> items = new ArrayList<>();
        items.add(0 + "," + iRadius);
        items.add(0 + "," + (iHeight - iRadius));
        // Corner centred at (r, h - r); the 270 case sweeps from beside (0, h - r) to near (r, h).
        // Example r 100, h 400: first point (1, 300), last (98, 399).
        items.addAll(filletNumber(iRadius, iRadius, (iHeight - iRadius), 270));
        items.add(iRadius + "," + iHeight);
        items.add((iWidth - iRadius) + "," + iHeight);
        items.addAll(filletNumber(iRadius, iWidth - iRadius, iHeight - iRadius, 360));
        items.add(iWidth + "," + (iHeight - iRadius));
        items.add(iWidth + "," + iRadius);
        items.addAll(filletNumber(iRadius, iWidth - iRadius, iRadius, 90));
        items.add((iWidth - iRadius) + "," + 0);
        items.add(iRadius + "," + 0);
        items.addAll(filletNumber(iRadius, iRadius, iRadius, 180));
        // Returns to the start and then runs 20 units (0.5 mm) further along the same edge.
        items.add(0 + "," + iRadius);
        items.add(0 + "," + (iRadius + 20));

        StringBuilder encodedWidth = new StringBuilder();
        StringBuilder encodedHeight = new StringBuilder();


        String widthStr = (iWidth) + "";
        String heightStr = (iHeight) + "";
        char[] ch = widthStr.toCharArray();

        for (int i = 0; i < ch.length; i++) {
            encodedWidth.append(convertNumber(ch[i] + ""));
        }
        ch = heightStr.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            encodedHeight.append(convertNumber(ch[i] + ""));
        }

        String encodedZero = convertNumber("0");
        widthStr = encodedWidth.toString();
        heightStr = encodedHeight.toString();
        StringBuilder command = new StringBuilder();

        // The header carries the digit-substituted height and width, followed by a pen-up move to
        // the encoded origin.
        command.append("IN SJM=515167676782828 FSIZE" + heightStr + "," + widthStr + ";");
        command.append("U" + encodedZero + "," + encodedZero);
        command.append(" ");

        String[] pointParts;

        String D = "D";
        String U = "U";
        for (int i = 0; i < items.size(); i++) {

            // Each item is "x,y"; items without exactly two non-empty parts are skipped.
            pointParts = items.get(i).replaceAll(U, "").replaceAll(D, "").split(",");
            if (2 != pointParts.length) {
                continue;
            }
            widthStr = pointParts[0];
            heightStr = pointParts[1];
            if (heightStr.isEmpty() || widthStr.isEmpty()) {
                continue;
            }

            StringBuilder encodedX = new StringBuilder();
            StringBuilder encodedY = new StringBuilder();

            char[] chT = widthStr.toCharArray();

            for (int k = 0; k < chT.length; k++) {
                encodedX.append(convertNumber(chT[k] + ""));
            }
            chT = heightStr.toCharArray();
            for (int k = 0; k < chT.length; k++) {
                encodedY.append(convertNumber(chT[k] + ""));
            }
            // Written as D<y>,<x>, matching the height-first order of FSIZE; e.g. point "420,100"
            // becomes D plus the encoded "100", a comma, then the encoded "420".
            command.append("D" + encodedY + "," + encodedX);
            command.append(" ");
        }

        // The command ends with a pen-up to the origin and the " @ " terminator.
        command.append("U" + encodedZero + "," + encodedZero);

        command.append(" @ ");

        printFile = command.toString();
        LogUtils.v("********:" + printFile);

        return printFile;
    }

    /**
     * 计算圆角弧线上的各点坐标
     */
    private List<String> filletNumber(float radius, float width, float height, int rotation) {
        List<String> items = new ArrayList<>();
        int accuracy = 1;
        for (int i = 1; i < 180; i = i + (accuracy * 4)) {
            double d = (Math.PI * (i * 0.5) / 180);
            // Example radius 100 at i = 1: cos gives 99.996, truncated to 99, and sin gives 0.87,
            // truncated to 0.
            int r1 = (int) (radius * Math.cos(d));
            int r2 = (int) (radius * Math.sin(d));
            if (90 == rotation) {
                items.add((int) (width + r1) + "," + (int) (height - r2));
            } else if (180 == rotation) {

                items.add((int) (width - r2) + "," + (int) (height - r1));

            } else if (270 == rotation) {

                items.add((int) (width - r1) + "," + (int) (height + r2));
            } else if (360 == rotation) {

                int x = (int) (width + r2);
                int y = (int) (height + r1);
                items.add(x + "," + y);
                LogUtils.v("----x:" + x + "-----y:" + y);

            }

        }
        return items;
    }

    /**
     * 加载打印预览
     */
    private void createBitmap() {


        String widthStr = custom_width.getText().toString().trim();
        String heightStr = custom_height.getText().toString().trim();

        if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {

            return;
        }
        float width = Float.parseFloat(widthStr);
        float height = Float.parseFloat(heightStr);
        float min = Math.min(width, height);
        float maxRadius = min / 2;

        int selectItemPosition = select_radius.getSelectedItemPosition();

        String itemStr = adapter.getItem(selectItemPosition);
        float radius = 0f;
        if (!TextUtils.isEmpty(itemStr)) {
            radius = Float.parseFloat(itemStr);
        }

        if (maxRadius < radius) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_radiushalf));
            return;
        }

        if (width < 4 || height < 4) {
            ToastUtils.showShort(getString(R.string.u_custom_msg_then4));
            return;
        }

        if (width > iMaxWidth-2) {

            ToastUtils.showShort(getString(R.string.u_custom_msg_maxwidth));
            return;
        }
        if (width < 4 || height < 4) {
            return;
        }

        // 4 px per mm, or 1 px per mm when either side exceeds 400 mm: 50 x 30 mm becomes a 200 x
        // 120 px outline, 500 x 100 stays 500 x 100.
        float pxPerMm = 4;
        if (width > 400 || height > 400) {
            pxPerMm = 1;
        }
        width = width * pxPerMm;
        height = height * pxPerMm;
        radius = radius * pxPerMm;

        // 20 px are added on each axis so the outline, drawn 10 px in from the edge, is not
        // clipped by the stroke.
        int bitmapWidth = (int) (width + 20);
        int bitmapHeight = (int) (height + 20);
        int radiuses = (int) (radius);
        List<String> items = new ArrayList<>();
        items.add(0 + "," + radiuses);
        items.add(0 + "," + (int) (height - radius));
        // Arcs are skipped at radius 0, leaving the four straight edges.
        if (radius > 0) {
            items.addAll(filletNumber(radius, radius, height - radius, 270));
        }
        items.add(radiuses + "," + (int) (height));
        items.add((int) (width - radius) + "," + (int) (height));

        if (radius > 0) {
            items.addAll(filletNumber(radius, width - radius, height - radius, 360));
        }

        items.add((int) (width) + "," + (int) (height - radius));
        items.add((int) (width) + "," + (radiuses));
        if (radius > 0) {
            items.addAll(filletNumber(radius, width - radius, radius, 90));
        }
        items.add((int) (width - radius) + "," + 0);
        items.add(radiuses + "," + 0);
        if (radius > 0) {
            items.addAll(filletNumber(radius, radius, radius, 180));
        }

        // The previous bitmap is recycled before a new one is allocated so repeated edits do not
        // keep old pixel buffers.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (previewCanvas != null) {
            previewCanvas = null;
        }
        previewBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBitmap);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the joints between the many short arc segments; the stroke is 3 px wide.
        paint.setPathEffect(new CornerPathEffect(3));
        paint.setStrokeWidth(3f);

        Path path = new Path();
        String D = "D";
        String U = "U";
        double xx = 0;
        double yy = 0;
        String[] pointParts;
        for (int i = 0; i < items.size(); i++) {

            pointParts = items.get(i).replaceAll(U, "").replaceAll(D, "").split(",");
            if (2 != pointParts.length) {
                continue;
            }
            String xText = pointParts[0];
            String yText = pointParts[1];
            if (yText.isEmpty() || xText.isEmpty()) {
                continue;
            }

            // Negative numbers are split into sign and magnitude and the sign reapplied, giving
            // the same value as the plain parse.
            xx = Double.parseDouble(xText) * 1;
            yy = Double.parseDouble(yText) * 1;

            if (xText.contains("-")) {
                xText = xText.replaceAll("-", "");
                xx = Double.parseDouble(xText) * -1;

            }
            if (yText.contains("-")) {
                yText = yText.replaceAll("-", "");
                yy = Double.parseDouble(yText) * -1;
            }
            int x = (int) xx;
            int y = (int) yy;
            // The first point starts the path and the rest are joined with lines, all shifted by
            // the 10 px margin.
            if (0 == i) {
                path.moveTo(x + 10, y + 10);
            } else {
                path.lineTo(x + 10, y + 10);
            }
        }

        previewCanvas.drawPath(path, paint);
        previewCanvas.save();
        previewCanvas.restore();
        iv_picfile.setImageBitmap(previewBitmap);
    }

    /**
     * 隐藏输入法
     */
    public void hideInput() {
        // Closes the keyboard only when a view has focus and the input method is active.
        if (this.getCurrentFocus() != null) {
            if (imm.isActive()) {

                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * True only when the body is a JSON object whose "success" reads as "1"; {"success":1} also
     * passes since optString turns the number into "1", while "2", a missing key, an empty body or
     * non-JSON give false.
     */
    private boolean isSuccess(String result) {

        try {
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            JSONObject jo = new JSONObject(result);

            if (TextUtils.isEmpty(jo.toString())) {
                return false;
            }
            if (TextUtils.isEmpty(jo.optString("success"))) {
                return false;
            }
            if (!jo.optString("success").equals("1")) {
                return false;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 生成离线记录并刷新切割次数显示
     */
    private void addOfflineData() {
        try {
            JSONObject params = new JSONObject();
            params.put("compno", MApp.mSp.getString("COMPNO"));
            params.put("fixno", MApp.mSp.getString("DEVNO"));
            params.put("partno", "Custom");
            params.put("useqty", "1");
            params.put("appUuid", UUID.randomUUID().toString().replaceAll("-", ""));
            params.put("remark", getString(R.string.off_line) + "\t" + DateTimeUtil.getCurDateStr("yyyy-MM-dd HH:mm:ss") + "\t" + "App versionCode:" + "\t" + AppUtils.getAppVersionCode());
            cutNum();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 处理切割次数显示
     */
    private void cutNum() {
        String balaqty = MApp.mSp.getString("balaqty");
        String useqty = MApp.mSp.getString("useqty");
        if (!TextUtils.isEmpty(balaqty) && !TextUtils.isEmpty(useqty) && tv_useqty != null && tv_balaqty != null) {

            tv_balaqty.setText(balaqty);
            tv_useqty.setText(useqty);
        }
    }

    /**
     * Reports one "Custom" cut to the server's fixqty append path under the stored base URL. A
     * response isSuccess accepts triggers fixbalaQuery; a rejected response, a request error or no
     * network falls back to addOfflineData, and JSON building errors are only printed.
     */
    private void append() {

        try {
            JSONObject params = new JSONObject();
            params.put("compno", MApp.mSp.getString("COMPNO"));
            params.put("fixno", MApp.mSp.getString("DEVNO"));
            params.put("partno", "Custom");
            params.put("useqty", "1");
            params.put("appUuid", UUID.randomUUID().toString().replaceAll("-", ""));
            // The remark joins a compact yyyyMMddHHmmss timestamp with the app version code.
            params.put("remark", DateTimeUtil.getCurDateStr("yyyyMMddHHmmss") + "AppversionCode:" + AppUtils.getAppVersionCode());
            JSONObject paramsObj = HttpUtil.commonJsonParameters(params);
            if (NetworkUtils.isConnected()) {
                OkGo.<String>post(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixqty/append")
                        .upJson(paramsObj)
                        .tag(TAG)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String result = response.body();
                                // A rejected response is handled like the offline case; only an
                                // accepted one refreshes the counters from the server.
                                if (!isSuccess(result)) {

                                    addOfflineData();
                                } else {
                                    fixbalaQuery();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);

                                // Request failures show a toast and then take the offline path.
                                ToastUtils.showLong(getString(R.string.system_text_6) + getString(R.string.system_text_9));
                                addOfflineData();

                            }
                        });
            } else {
                addOfflineData();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Fetches the current balance and usage counts; does nothing without a network.
     */
    private void fixbalaQuery() {
        try {
            if (NetworkUtils.isConnected()) {
                JSONObject params = new JSONObject();
                params.put("compno", MApp.mSp.getString("COMPNO"));
                params.put("fixno", MApp.mSp.getString("DEVNO"));
                //  添加公共参数
                params.put("appinfo", HttpUtil.commonParameters());
                JSONObject paramsObj = HttpUtil.commonJsonParameters(params);
                OkGo.<String>post(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixbala/query")
                        .upJson(paramsObj)
                        .tag(TAG)
                        .execute(new StringCallback() {
                            // A failed query only toasts; the stored counters stay as they were.
                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToastUtils.showLong(getString(R.string.system_text_6) + getString(R.string.system_text_9));
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    String result = response.body();
                                    JSONObject jo = new JSONObject(result);

                                    if (TextUtils.isEmpty(jo.toString())) {
                                        return;
                                    }
                                    if (TextUtils.isEmpty(jo.optString("success"))) {
                                        return;
                                    }
                                    //若success= 1 获取成功 data
                                    if (!jo.optString("success").equals("1") && !jo.optString("success").equals("2")) {

                                        return;
                                    }
                                    // Status "2" shows zero for both counters and marks
                                    // ID_abnormal true without reading any data.
                                    if (jo.optString("success").equals("2")) {
                                        if (tv_useqty != null && tv_balaqty != null) {
                                            runOnUiThread(() -> {
                                                tv_balaqty.setText("0");
                                                tv_useqty.setText("0");
                                            });
                                        }
                                        MApp.mSp.put("ID_abnormal", true);
                                        return;
                                    }
                                    // Status "1" without a data object leaves everything
                                    // unchanged.
                                    JSONObject dataObj = jo.optJSONObject("data");
                                    if (dataObj == null || TextUtils.isEmpty(dataObj.toString())) {
                                        return;
                                    }

                                    // Example: data {"balaqty":"12","useqty":"3"} stores both
                                    // values, clears ID_abnormal and shows 12 and 3.
                                    String balaqtyShow = dataObj.optString("balaqty");
                                    String useqtyShow = dataObj.optString("useqty");
                                    MApp.mSp.put("balaqty", balaqtyShow);
                                    MApp.mSp.put("useqty", useqtyShow);
                                    MApp.mSp.put("ID_abnormal", false);
                                    if (tv_useqty != null && tv_balaqty != null) {
                                        runOnUiThread(() -> {
                                            tv_balaqty.setText(balaqtyShow);
                                            tv_useqty.setText(useqtyShow);
                                        });
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        });
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
