/*
 * Provides a test screen that sends commands over the app-wide Bluetooth service held in
 * MApp.mBluetoothChatService. Typed text is sent on a background thread, and any reply is added
 * with a timestamp to a log view on the UI thread. The test and RGB buttons send fixed
 * Instructions commands without reading a reply. Four direction buttons use touch events instead
 * of clicks: pressing one sends a move command and releasing it sends stop. A skin button opens a
 * dialog that stores the chosen theme and restarts the app.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.view.MAlertDialog;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;
import cn.dorritra.app.bluetoothprint.util.skin.ThemeManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;

public class TestActivity extends BaseActivity implements View.OnTouchListener {
    @BindView(R.id.tv_message)
    TextView tv_message;
    @BindView(R.id.et_data)
    EditText et_data;
    @BindView(R.id.bt_send)
    Button bt_send;
    @BindView(R.id.bt_char)
    Button bt_char;

    @BindView(R.id.bt_up)
    Button bt_up;
    @BindView(R.id.bt_left)
    Button bt_left;
    @BindView(R.id.bt_right)
    Button bt_right;
    @BindView(R.id.bt_down)
    Button bt_down;

    @BindView(R.id.bt_test1)
    Button bt_test1;
    @BindView(R.id.bt_test2)
    Button bt_test2;
    @BindView(R.id.bt_test3)
    Button bt_test3;
    @BindView(R.id.bt_test4)
    Button bt_test4;
    @BindView(R.id.bt_test5)
    Button bt_test5;
    @BindView(R.id.bt_rgb)
    Button bt_rgb;
    @BindView(R.id.bt_skin_set)
    Button bt_skin_set;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.setting_text_4));

        // Only touch listeners are attached to the direction buttons, and only here; these calls
        // assume the bound views are non-null once super.onCreate returns.
        bt_up.setOnTouchListener(this);
        bt_left.setOnTouchListener(this);
        bt_right.setOnTouchListener(this);
        bt_down.setOnTouchListener(this);

        // Prefills the send field with a default command string.
        et_data.setText("BD:9;");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes this screen; the back-home item opens HomeActivity and then
        // closes this one; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @OnClick({R.id.bt_send, R.id.bt_char, R.id.bt_test1, R.id.bt_test2, R.id.bt_test3, R.id.bt_test4, R.id.bt_test5, R.id.bt_rgb, R.id.bt_skin_set})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send:
                // The input is trimmed, so empty or whitespace-only text sends nothing.
                String data = et_data.getText().toString().trim();
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                // callback is called on a new thread and hands back the reply as its return value,
                // so the click handler itself returns at once.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        BluetoothMessage message = MApp.mBluetoothChatService.callback(data);
                        // A null reply, or one with empty content, leaves the log unchanged.
                        if (null != message && !TextUtils.isEmpty(message.getContent())) {
                            // Views may only be touched on the UI thread, so the append is posted
                            // back; each entry is the current time, a newline, the content and
                            // then a blank line.
                            runOnUiThread(() -> {
                                tv_message.append(TimeUtils.getNowString());
                                tv_message.append("\n");
                                tv_message.append(message.getContent());
                                tv_message.append("\n\n");
                            });
                        }
                    }
                }.start();
                break;
            case R.id.bt_char:
                // Clears the whole log.
                tv_message.setText("");
                break;

            case R.id.bt_test1:
                // Unlike bt_send, these calls run on the UI thread and use callbackNotReturn,
                // whose result is not read.
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.test1());
                break;
            case R.id.bt_test2:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.test2());
                break;
            case R.id.bt_test3:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.test3());
                break;
            case R.id.bt_test4:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.test4());
                break;
            case R.id.bt_test5:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.test5());
                break;

            case R.id.bt_rgb:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.rgb());
                break;

            case R.id.bt_skin_set:
                showThemeSettingDialog();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Only DOWN, UP and CANCEL are handled. Other actions, such as MOVE, send nothing.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press maps each arrow to one command: up to before, down to after, and left
                // and right to their own commands.
                switch (v.getId()) {
                    case R.id.bt_up:
                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.before());
                        break;
                    case R.id.bt_left:
                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.left());
                        break;
                    case R.id.bt_right:
                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.right());
                        break;
                    case R.id.bt_down:
                        MApp.mBluetoothChatService.callbackNotReturn(Instructions.after());
                        break;
                }
                break;
            // Releasing any of the four buttons, or losing the touch to a parent, sends the same
            // stop command.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MApp.mBluetoothChatService.callbackNotReturn(Instructions.stop());
                break;
        }
        // Returning false leaves the event unconsumed, so the button still runs its normal press
        // and click handling.
        return false;
    }

    private void showThemeSettingDialog() {
        // Inflated with a null parent because it becomes the dialog's content rather than part of
        // this screen's layout.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_theme_setting, null);
        ImageView iv_default = view.findViewById(R.id.iv_default);
        ImageView iv_ls = view.findViewById(R.id.iv_ls);

        MAlertDialog mAlertDialog = new MAlertDialog(this, this);
        mAlertDialog.setView(view);
        mAlertDialog.setTitle(getString(R.string.skin_set));
        mAlertDialog.show();

        // Each choice stores its skin number through ThemeManager, closes the dialog and then
        // restarts the whole app with relaunchApp; the two handlers differ only in that number.
        iv_default.setOnClickListener(view1 -> {
            ThemeManager.setSkin(context, 0);
            mAlertDialog.dismiss();
            AppUtils.relaunchApp();
        });

        iv_ls.setOnClickListener(view1 -> {
            ThemeManager.setSkin(context, 4);
            mAlertDialog.dismiss();
            AppUtils.relaunchApp();
        });
    }
}
