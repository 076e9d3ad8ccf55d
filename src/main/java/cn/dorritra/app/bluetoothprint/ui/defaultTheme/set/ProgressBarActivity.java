/*
 * Shows and changes settings of the device held by MApp.mBluetoothChatService, and refuses to open
 * unless that device exists, is bonded and is connected. On open it queries the device's two
 * levels on a worker thread behind a non-cancelable loading dialog, then queries auto-feed on that
 * same thread. Level buttons, seek bars and the auto-feed switch each send a command on a new
 * thread, and replies with three comma parts overwrite verticalLevel and feedLevel, which are
 * redrawn on the main thread. Brightness is kept in MApp.mSp under "Brightness" and sent without
 * awaiting a reply.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothMessage;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.Instructions;

import com.blankj.utilcode.util.LogUtils;

public class ProgressBarActivity extends BaseActivity{
    /**
     * Holds the last speed level the device reported and starts at 1 until a reply arrives. The
     * +/- buttons step from this value, but it changes only when a reply is parsed, not when a
     * command is sent, so two presses before a reply both send the same level.
     */
    private int verticalLevel = 1; //1-4
    /**
     * Same role as verticalLevel for the setSpeedF level, taken from the third comma part of a
     * reply.
     */
    private int feedLevel = 1;  //1-5
    @BindView(R.id.tv_devno)
    TextView tv_devno;
    @BindView(R.id.tv_balaqty)
    TextView tv_balaqty;
    @BindView(R.id.tv_useqty)
    TextView tv_useqty;
    @BindView(R.id.ib_left)
    ImageButton ib_left;
    @BindView(R.id.ib_right)
    ImageButton ib_right;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.ib_y_add)
    ImageButton ib_y_add;
    @BindView(R.id.ib_y_remove)
    ImageButton ib_y_remove;
    @BindView(R.id.iv_v_1)
    ImageView iv_v_1;
    @BindView(R.id.iv_v_2)
    ImageView iv_v_2;
    @BindView(R.id.iv_v_3)
    ImageView iv_v_3;
    @BindView(R.id.iv_v_4)
    ImageView iv_v_4;
    @BindView(R.id.ib_t_add)
    ImageButton ib_t_add;
    @BindView(R.id.ib_t_remove)
    ImageButton ib_t_remove;
    @BindView(R.id.iv_f_1)
    ImageView iv_f_1;
    @BindView(R.id.iv_f_2)
    ImageView iv_f_2;
    @BindView(R.id.iv_f_3)
    ImageView iv_f_3;
    @BindView(R.id.iv_f_4)
    ImageView iv_f_4;
    @BindView(R.id.iv_f_5)
    ImageView iv_f_5;
    @BindView(R.id.ib_ray_add)
    ImageButton ib_ray_add;
    @BindView(R.id.ib_ray_remove)
    ImageButton ib_ray_remove;
    @BindView(R.id.iv_ray_1)
    ImageView iv_ray_1;
    @BindView(R.id.iv_ray_2)
    ImageView iv_ray_2;
    @BindView(R.id.iv_ray_3)
    ImageView iv_ray_3;
    @BindView(R.id.iv_ray_4)
    ImageView iv_ray_4;
    @BindView(R.id.tv_ray1)
    TextView tv_ray1;
    @BindView(R.id.tv_ray2)
    TextView tv_ray2;
    @BindView(R.id.tv_ray3)
    TextView tv_ray3;
    @BindView(R.id.tv_ray4)
    TextView tv_ray4;
    @BindView(R.id.sw_et_lock)
    Switch sw_et_lock;
    @BindView(R.id.sw_mirroring)
    Switch sw_mirroring;
    @BindView(R.id.sw_jinzhi)
    Switch sw_jinzhi;
    @BindView(R.id.sw_material)
    Switch sw_material;
    @BindView(R.id.sw_print)
    Switch sw_print;
    @BindView(R.id.btn_edit)
    Button btn_edit;
    @BindView(R.id.sb_su)
    SeekBar sb_su;
    @BindView(R.id.sb_dy)
    SeekBar sb_dy;
    @BindView(R.id.sb_ray)
    SeekBar sb_ray;
    @BindView(R.id.tv_su1)
    TextView tv_su1;
    @BindView(R.id.tv_su2)
    TextView tv_su2;
    @BindView(R.id.tv_su3)
    TextView tv_su3;
    @BindView(R.id.tv_su4)
    TextView tv_su4;

    @BindView(R.id.tv_dy1)
    TextView tv_dy1;
    @BindView(R.id.tv_dy2)
    TextView tv_dy2;
    @BindView(R.id.tv_dy3)
    TextView tv_dy3;
    @BindView(R.id.tv_dy4)
    TextView tv_dy4;
    @BindView(R.id.tv_dy5)
    TextView tv_dy5;
    @BindView(R.id.bt_test)
    Button bt_test;


    @Override
    protected int initLayoutView() {
        return R.layout.activity_progress_bar;
    }

    /**
     * Built once by query() and reused. It stays null if onCreate returned early, which is why
     * onDestroy checks it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the device checks, so an early finish() still reaches
        // onDestroy, which removes this instance again. This list is what ib_right and the home
        // menu item walk to finish every screen.
        HomeActivity.activities.add(this);

        // Each of the three checks that follow shows the same toast and finishes, then returns
        // before initViewData. No listener or Bluetooth query is set up for a missing, unbonded or
        // disconnected device.
        initActionBar(this.getString(R.string.setting_text_0));
        //设备是否存在
        if (MApp.mBluetoothChatService.mDevice == null) {
            showToast(this.getString(R.string.init_text_17));
            finish();
            return;
        }
        //设备是否绑定
        if (MApp.mBluetoothChatService.mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            showToast(this.getString(R.string.init_text_17));
            finish();
            return;
        }
        //设备是否连接
        if (!MApp.mBluetoothChatService.isConnected) {
            showToast(this.getString(R.string.init_text_17));
            finish();
            return;
        }

        // initViewData wires the views before query() starts its thread, because the reply may
        // draw on them. query() also shows the loading dialog at once.
        initViewData();
        query();
        // The mirroring, lock, material and print switches only persist to MApp.mSp under their
        // keys, and nothing here sends them to the device. Each initial setChecked runs before its
        // listener is attached, so loading the stored state does not write it back.
        sw_mirroring.setChecked(MApp.mSp.getBoolean("IS_Mirroring"));
        sw_mirroring.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MApp.mSp.put("IS_Mirroring", isChecked);
        });
        sw_et_lock.setChecked(MApp.mSp.getBoolean("START_ET_LOCK"));
        sw_et_lock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MApp.mSp.put("START_ET_LOCK", isChecked);
        });
        // The listener fires for programmatic setChecked calls too (the reverts below and the state
        // loaded in queryAutoFeed). Only a real user press gets past this check, read on the main
        // thread while the press lasts, so syncing the switch never sends autoFeed back to it.
        sw_jinzhi.setOnCheckedChangeListener((buttonView, isChecked) -> { if (buttonView.isPressed()) new Thread(){
            @Override
            public void run() {
                super.run();
                LogUtils.e("自动进纸 setOnCheckedChangeListener");
                try {
                    // Each user press sends the new state on a fresh thread and waits for the
                    // reply. A non-empty reply lacking the matching acknowledgement flips the
                    // switch back: for example, turning on and getting "RCMD=34,0;" unchecks it
                    // again. An empty reply leaves the user's choice shown.
                    if (isChecked){
                        BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.autoFeed(true));
                        String content = bluetoothMessage.getContent();
                        if (bluetoothMessage != null && !TextUtils.isEmpty(content) && !content.contains("RCMD=34,1")) {
                            runOnUiThread(() -> sw_jinzhi.setChecked(false));
                        }
                    }else {
                        BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.autoFeed(false));
                        String content = bluetoothMessage.getContent();
                        if (bluetoothMessage != null && !TextUtils.isEmpty(content) && !content.contains("RCMD=34,0")) {
                            runOnUiThread(() -> sw_jinzhi.setChecked(true));
                        }
                    }
                }catch (Exception e){
                    // Any failure here, including one thrown while sending, is only printed, so
                    // the switch keeps the state the user gave it.
                    e.printStackTrace();
                }
            }
        }.start(); });
        sw_material.setChecked(MApp.mSp.getBoolean("IS_material"));
        sw_material.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MApp.mSp.put("IS_material", isChecked);
        });
        sw_print.setChecked(MApp.mSp.getBoolean("IS_Print"));
        sw_print.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MApp.mSp.put("IS_Print", isChecked);
        });
        // When unset, brightness defaults to 3, the top level. On open the icon row is drawn from
        // the stored level and the level is sent again, so the device matches what was stored.
        int light = MApp.mSp.getInt("Brightness", 3);
        initBrightness(light);
        sendBrightness(light);
    }

    @Override
    protected void onDestroy() {
        // Removing this instance keeps the shared list from holding a destroyed activity. The
        // dialog is dismissed here because it may still be showing when the screen closes.
        HomeActivity.activities.remove(this);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void initViewData() {
        tv_title.setText(this.getString(R.string.setting_text_0));
        // The device number and the two quantities come from MApp.mSp, not from the device. The
        // quantities show "0" when unset, while the device number is read without a default.
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));

        // ib_left closes only this screen. ib_right finishes every activity in
        // HomeActivity.activities, this one included.
        ib_left.setOnClickListener(v -> {
            finish();
        });

        ib_right.setOnClickListener(v -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });

        initSbChangeListener();
    }

    private void initSbChangeListener(){
        // Each seek bar acts only in onStopTrackingTouch, so a drag sends one command for the
        // final position rather than one per step.
        sb_su.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is 0-based and device levels are 1-based, so a speed bar left at 2 calls
                // send(0, 3).
                int progress = seekBar.getProgress();
                LogUtils.e("速度 "+(progress+1));
                send(0, progress+1); //这里progress值 0 -3
            }
        });
        sb_dy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same mapping for this bar: progress 4 calls send(1, 5).
                int progress = seekBar.getProgress();
                LogUtils.e("刀压 "+(progress+1));
                send(1, progress+1); //这里progress值 0 -4
            }
        });
        sb_ray.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The brightness bar value is used as the level directly, 0-based like the
                // Brightness preference. initLsBrightness highlights its label, and sendBrightness
                // sends the level and stores it.
                int progress = seekBar.getProgress();
                initLsBrightness(progress);
                sendBrightness(progress);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_home, whose action_back_home item is handled in onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow closes only this screen. action_back_home finishes every
        // registered activity, just as ib_right does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }else if (item.getItemId() == R.id.action_back_home) {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.ib_y_add, R.id.ib_y_remove, R.id.ib_t_add, R.id.ib_t_remove,
            R.id.ib_ray_add, R.id.ib_ray_remove, R.id.btn_edit, R.id.bt_test})
    public void onClick(View view) {
        // The level buttons send the neighbouring level and leave verticalLevel and feedLevel
        // untouched until send()'s reply is parsed. At a bound the press does nothing: speed stays
        // within 1 to 4 and feed within 1 to 5.
        switch (view.getId()) {
            case R.id.ib_y_add:
                //速度加
                if(verticalLevel<4) {
                    // With verticalLevel at 2, this sends send(0, 3), and the icons change only
                    // once the device's reply reports 3.
                    send(0, verticalLevel + 1);
                }
                break;
            case R.id.ib_y_remove:
                //速度减
                if(verticalLevel>1) {
                    send(0, verticalLevel-1);
                }
                break;
            case R.id.ib_t_add:
                //刀压加
                if(feedLevel<5) {
                    send(1, feedLevel+1);
                }
                break;
            case R.id.ib_t_remove:
                //刀压减
                if(feedLevel>1) {
                    send(1, feedLevel-1);
                }
                break;
            case R.id.ib_ray_add:
                //亮度加
                int light = MApp.mSp.getInt("Brightness", 3);
                // The brightness buttons read the stored level rather than a field, and stop at 3
                // going up and 0 going down. They then store, draw and send the new level. For
                // example, a stored 1 plus a press of + stores 2, lights the third icon and sends
                // level 2.
                if (light<3) {
                    MApp.mSp.put("Brightness", light + 1);
                    initBrightness(light+1);
                    sendBrightness(light+1);
                }
                break;
            case R.id.ib_ray_remove:
                //亮度减
                int light2 = MApp.mSp.getInt("Brightness", 3);
                if (light2>0) {
                    MApp.mSp.put("Brightness",light2-1);
                    initBrightness(light2-1);
                    sendBrightness(light2-1);
                }
                break;

            case R.id.btn_edit:
                // Opens EditSizeActivity on top, and this screen stays open beneath it.
                startActivity(new Intent(ProgressBarActivity.this, EditSizeActivity.class));
                break;
            case R.id.bt_test:
                //测试按钮
                try{
                    // Sent through callbackNotReturn, so no reply is awaited or shown, and any
                    // failure is only printed.
                    MApp.mBluetoothChatService.callbackNotReturn(Instructions.test());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the dialog but does not show it, leaving show and dismiss to the caller. Passing
     * isCancel as false keeps the back key from closing it.
     */
    public static ProgressDialog getLoadingDialog(final Context context, String msg, boolean isCancel) {
        final ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(isCancel);
        loadingDialog.setMessage(msg);
        return loadingDialog;
    }

    /**
     * 查询参数，成功后查询自动进纸
     */
    private void query() {
        // The dialog is created only on the first call and shown again on any later one.
        if (dialog == null) {
            dialog = getLoadingDialog(ProgressBarActivity.this,ProgressBarActivity.this.getString(R.string.init_text) + "....", false);
        }
        dialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    // callback returns the reply directly, so the wait for the device happens on
                    // this worker thread rather than on the main thread.
                    BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.getParameter());
                    String content = bluetoothMessage.getContent();
                    if (bluetoothMessage != null) {
                        // Auto-feed is queried whenever the reply contains a comma, even if it
                        // does not split into three parts. That query runs on this same thread
                        // before the finally block.
                        if (!TextUtils.isEmpty(content) && content.contains(",")) {
                            // Only a reply with exactly three comma parts sets the levels, from
                            // parts 1 and 2 with ';' removed. For "X,3,2;" the split gives
                            // ["X","3","2;"], so verticalLevel becomes 3 and feedLevel 2, and part
                            // 0 is ignored.
                            String[] split = content.split(",");
                            if (split.length == 3){
                                // A non-numeric part throws NumberFormatException, which the catch
                                // below handles. verticalLevel may already be updated by then, and
                                // the auto-feed query is skipped.
                                verticalLevel = Integer.parseInt(split[1].replace(";", ""));
                                feedLevel = Integer.parseInt(split[2].replace(";", ""));
                                // Views may only change on the main thread, so drawing is posted
                                // there. initIV leaves a row unchanged for a level outside its
                                // cases.
                                runOnUiThread(() -> {
                                    try{
                                        initIV(verticalLevel, feedLevel);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                });
                            }
                            //查询自动进纸
                            queryAutoFeed();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Answered or not, the loading dialog closes when the query ends.
                    runOnUiThread(() -> dialog.dismiss());
                }
            }
        }.start();
    }

    /**
     * Runs on query()'s worker thread and blocks on callback in the same way. A reply containing
     * "RCMD=34," sets the switch from its second comma part: "RCMD=34,1;" gives "1;", so the
     * switch is checked, while a part without any 1 unchecks it.
     */
    private void queryAutoFeed(){
        BluetoothMessage bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.queryAutoFeed());
        String content = bluetoothMessage.getContent();
        if (bluetoothMessage != null) {
            if (!TextUtils.isEmpty(content) && content.contains("RCMD=34,")) {
                String[] split = content.split(",");
                if (split.length>1) {
                    runOnUiThread(() -> {
                        sw_jinzhi.setChecked(split[1].contains("1"));
                        // The loading dialog closes here, or else when query()'s thread ends.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置
     * 0速度  1刀压
     * @param pos
     * @param level
     */
    private void send(int pos, int level) {
        // Starts a new thread per call, so rapid presses can each have a request outstanding, and
        // each thread parses only its own reply.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    BluetoothMessage bluetoothMessage;
                    // pos 0 sends setSpeedV and any other pos sends setSpeedF. Parsing matches
                    // query(), so one reply refreshes both levels and both icon rows. For example,
                    // send(1, 4) answered with "X,2,4;" sets verticalLevel to 2 and feedLevel to
                    // 4.
                    if (pos == 0){
                        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.setSpeedV(level));
                    }else{
                        bluetoothMessage = MApp.mBluetoothChatService.callback(Instructions.setSpeedF(level));
                    }
                    String content = bluetoothMessage.getContent();
                    if (bluetoothMessage != null) {
                        if (!TextUtils.isEmpty(content) && content.contains(",")) {
                            String[] split = content.split(",");
                            if (split.length == 3){
                                verticalLevel = Integer.parseInt(split[1].replace(";", ""));
                                feedLevel = Integer.parseInt(split[2].replace(";", ""));
                                runOnUiThread(() -> {
                                    try{
                                        initIV(verticalLevel, feedLevel);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Fills each row cumulatively: the first vertical speed icons and the first feed icons get
     * ic_album2, and the rest get ic_album1. With vertical 3, icons 1 to 3 show ic_album2 and icon
     * 4 shows ic_album1. A value outside 1 to 4 or 1 to 5 leaves that row as it was.
     */
    private void initIV(int vertical, int feed){
        //速度
        switch (vertical){
            case 1:
                iv_v_1.setImageResource(R.drawable.ic_album2);
                iv_v_2.setImageResource(R.drawable.ic_album1);
                iv_v_3.setImageResource(R.drawable.ic_album1);
                iv_v_4.setImageResource(R.drawable.ic_album1);
                break;
            case 2:
                iv_v_1.setImageResource(R.drawable.ic_album2);
                iv_v_2.setImageResource(R.drawable.ic_album2);
                iv_v_3.setImageResource(R.drawable.ic_album1);
                iv_v_4.setImageResource(R.drawable.ic_album1);
                break;
            case 3:
                iv_v_1.setImageResource(R.drawable.ic_album2);
                iv_v_2.setImageResource(R.drawable.ic_album2);
                iv_v_3.setImageResource(R.drawable.ic_album2);
                iv_v_4.setImageResource(R.drawable.ic_album1);
                break;
            case 4:
                iv_v_1.setImageResource(R.drawable.ic_album2);
                iv_v_2.setImageResource(R.drawable.ic_album2);
                iv_v_3.setImageResource(R.drawable.ic_album2);
                iv_v_4.setImageResource(R.drawable.ic_album2);
                break;
        }
        //刀压
        switch (feed){
            case 1:
                iv_f_1.setImageResource(R.drawable.ic_album2);
                iv_f_2.setImageResource(R.drawable.ic_album1);
                iv_f_3.setImageResource(R.drawable.ic_album1);
                iv_f_4.setImageResource(R.drawable.ic_album1);
                iv_f_5.setImageResource(R.drawable.ic_album1);
                break;
            case 2:
                iv_f_1.setImageResource(R.drawable.ic_album2);
                iv_f_2.setImageResource(R.drawable.ic_album2);
                iv_f_3.setImageResource(R.drawable.ic_album1);
                iv_f_4.setImageResource(R.drawable.ic_album1);
                iv_f_5.setImageResource(R.drawable.ic_album1);
                break;
            case 3:
                iv_f_1.setImageResource(R.drawable.ic_album2);
                iv_f_2.setImageResource(R.drawable.ic_album2);
                iv_f_3.setImageResource(R.drawable.ic_album2);
                iv_f_4.setImageResource(R.drawable.ic_album1);
                iv_f_5.setImageResource(R.drawable.ic_album1);
                break;
            case 4:
                iv_f_1.setImageResource(R.drawable.ic_album2);
                iv_f_2.setImageResource(R.drawable.ic_album2);
                iv_f_3.setImageResource(R.drawable.ic_album2);
                iv_f_4.setImageResource(R.drawable.ic_album2);
                iv_f_5.setImageResource(R.drawable.ic_album1);
                break;
            case 5:
                iv_f_1.setImageResource(R.drawable.ic_album2);
                iv_f_2.setImageResource(R.drawable.ic_album2);
                iv_f_3.setImageResource(R.drawable.ic_album2);
                iv_f_4.setImageResource(R.drawable.ic_album2);
                iv_f_5.setImageResource(R.drawable.ic_album2);
                break;
        }
    }

    /**
     * Unlike initIV, this lights a single icon: ic_album2 goes only to the icon at position
     * brightness+1, so 1 lights the second of four. The default case covers 3 and any other value
     * and lights the fourth, matching sendBrightness.
     */
    private void initBrightness(int brightness){
        switch (brightness){
            case 0:
                iv_ray_1.setImageResource(R.drawable.ic_album2);
                iv_ray_2.setImageResource(R.drawable.ic_album1);
                iv_ray_3.setImageResource(R.drawable.ic_album1);
                iv_ray_4.setImageResource(R.drawable.ic_album1);
                break;
            case 1:
                iv_ray_1.setImageResource(R.drawable.ic_album1);
                iv_ray_2.setImageResource(R.drawable.ic_album2);
                iv_ray_3.setImageResource(R.drawable.ic_album1);
                iv_ray_4.setImageResource(R.drawable.ic_album1);
                break;
            case 2:
                iv_ray_1.setImageResource(R.drawable.ic_album1);
                iv_ray_2.setImageResource(R.drawable.ic_album1);
                iv_ray_3.setImageResource(R.drawable.ic_album2);
                iv_ray_4.setImageResource(R.drawable.ic_album1);
                break;
            default:
                iv_ray_1.setImageResource(R.drawable.ic_album1);
                iv_ray_2.setImageResource(R.drawable.ic_album1);
                iv_ray_3.setImageResource(R.drawable.ic_album1);
                iv_ray_4.setImageResource(R.drawable.ic_album2);
                break;
        }
    }

    /**
     * 设置亮度，分4级别
     * 级别0,100,180,255
     * @param brightness
     */
    private void sendBrightness(int brightness){
        new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    // Any value other than 0, 1 or 2 takes the last branch, so an out-of-range
                    // level still sends the highest command.
                    String ins = "";
                    if (brightness == 0){
                        ins = ";LED0,0,0;";
                    }else if (1 == brightness){
                        ins = ";LED100,100,100;";
                    }else if (2 == brightness){
                        ins = ";LED180,180,180;";
                    }else {
                        ins = ";LED255,255,255;";
                    }

                    // The command is sent without waiting for a reply. The put below is skipped if
                    // sending throws, so a failed send on this thread does not update the stored
                    // level.
                    MApp.mBluetoothChatService.callbackNotReturn(ins);
                    MApp.mSp.put("Brightness", brightness);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setSbProgress(String str){
        try{
            String[] split = str.split(",");
            if (split.length == 3){
                verticalLevel = Integer.parseInt(split[1].replace(";", ""));
                feedLevel = Integer.parseInt(split[2].replace(";", ""));
                runOnUiThread(() -> {
                    initSbProgress(verticalLevel, feedLevel);
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initSbProgress(int vertical, int feed){
        //速度
        switch (vertical){
            case 1:
                sb_su.setProgress(0);
                tv_su1.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_su2.setTextColor(Color.BLACK);
                tv_su3.setTextColor(Color.BLACK);
                tv_su4.setTextColor(Color.BLACK);
                break;
            case 2:
                sb_su.setProgress(1);
                tv_su1.setTextColor(Color.BLACK);
                tv_su2.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_su3.setTextColor(Color.BLACK);
                tv_su4.setTextColor(Color.BLACK);
                break;
            case 3:
                sb_su.setProgress(2);
                tv_su1.setTextColor(Color.BLACK);
                tv_su2.setTextColor(Color.BLACK);
                tv_su3.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_su4.setTextColor(Color.BLACK);
                break;
            case 4:
                sb_su.setProgress(3);
                tv_su1.setTextColor(Color.BLACK);
                tv_su2.setTextColor(Color.BLACK);
                tv_su3.setTextColor(Color.BLACK);
                tv_su4.setTextColor(getResources().getColor(R.color.ls_text_color));
                break;
        }
        //刀压
        switch (feed){
            case 1:
                sb_dy.setProgress(0);
                tv_dy1.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_dy2.setTextColor(Color.BLACK);
                tv_dy3.setTextColor(Color.BLACK);
                tv_dy4.setTextColor(Color.BLACK);
                tv_dy5.setTextColor(Color.BLACK);
                break;
            case 2:
                sb_dy.setProgress(1);
                tv_dy1.setTextColor(Color.BLACK);
                tv_dy2.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_dy3.setTextColor(Color.BLACK);
                tv_dy4.setTextColor(Color.BLACK);
                tv_dy5.setTextColor(Color.BLACK);
                break;
            case 3:
                sb_dy.setProgress(2);
                tv_dy1.setTextColor(Color.BLACK);
                tv_dy2.setTextColor(Color.BLACK);
                tv_dy3.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_dy4.setTextColor(Color.BLACK);
                tv_dy5.setTextColor(Color.BLACK);
                break;
            case 4:
                sb_dy.setProgress(3);
                tv_dy1.setTextColor(Color.BLACK);
                tv_dy2.setTextColor(Color.BLACK);
                tv_dy3.setTextColor(Color.BLACK);
                tv_dy4.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_dy5.setTextColor(Color.BLACK);
                break;
            case 5:
                sb_dy.setProgress(4);
                tv_dy1.setTextColor(Color.BLACK);
                tv_dy2.setTextColor(Color.BLACK);
                tv_dy3.setTextColor(Color.BLACK);
                tv_dy4.setTextColor(Color.BLACK);
                tv_dy5.setTextColor(getResources().getColor(R.color.ls_text_color));
                break;
        }
    }

    /**
     * Moves sb_ray to the level and colours only that level's label with ls_text_color, leaving
     * the others black. The default case covers 3 and any other value, as in initBrightness.
     * Called from the bar's own stop handler, for 0 to 3 the setProgress call leaves the bar where
     * it already is.
     */
    private void initLsBrightness(int brightness){
        switch (brightness){
            case 0:
                sb_ray.setProgress(0);
                tv_ray1.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_ray2.setTextColor(Color.BLACK);
                tv_ray3.setTextColor(Color.BLACK);
                tv_ray4.setTextColor(Color.BLACK);
                break;
            case 1:
                sb_ray.setProgress(1);
                tv_ray1.setTextColor(Color.BLACK);
                tv_ray2.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_ray3.setTextColor(Color.BLACK);
                tv_ray4.setTextColor(Color.BLACK);
                break;
            case 2:
                sb_ray.setProgress(2);
                tv_ray1.setTextColor(Color.BLACK);
                tv_ray2.setTextColor(Color.BLACK);
                tv_ray3.setTextColor(getResources().getColor(R.color.ls_text_color));
                tv_ray4.setTextColor(Color.BLACK);
                break;
            default:
                sb_ray.setProgress(3);
                tv_ray1.setTextColor(Color.BLACK);
                tv_ray2.setTextColor(Color.BLACK);
                tv_ray3.setTextColor(Color.BLACK);
                tv_ray4.setTextColor(getResources().getColor(R.color.ls_text_color));
                break;
        }
    }


}
