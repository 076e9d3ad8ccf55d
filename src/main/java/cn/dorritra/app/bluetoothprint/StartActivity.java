/*
 * Picks one of three ways back to the saved printer once the screen is set up. If the adapter is
 * on, it reconnects at once. If enable() has begun switching it on, it waits for a STATE_ON event.
 * If enable() fails, it launches the system request and reconnects on RESULT_OK.
 * bluetoothReConnect looks for the address saved under Device_Address among the bonded devices and
 * either starts a connection or shows BluetoothDialog. waitingForBluetooth carries the wait from
 * openBluetooth to onBluetoothEvent, and bluetoothDialog is shared by the error event, the
 * reconnect and onDestroy.
 */
package cn.dorritra.app.bluetoothprint;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.BluetoothDialog;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PrivacyAgreementDialog;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.skin.ThemeManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash screen. It applies the stored skin, hides the system bars, turns Bluetooth on and
 * reconnects to the saved printer. It moves on to HomeActivity only when a CONNECT_SUC event arrives.
 */
public class StartActivity extends BaseActivity {

    @BindView(R.id.ll_bg)
    LinearLayout ll_bg;
    @BindView(R.id.tv_message)
    TextView tv_message;
    @BindView(R.id.tv_versionName)
    TextView tv_versionName;

    /**
     * Latest device dialog; a newer one replaces the reference, and onDestroy dismisses whichever
     * is held.
     */
    private BluetoothDialog bluetoothDialog;
    private PrivacyAgreementDialog privacyAgreementDialog;
    /**
     * True only from the moment enable() starts switching the adapter on until the first STATE_ON
     * event after that.
     */
    private boolean waitingForBluetooth;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_welcome;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Skin index stored under skinType, 0 when nothing has been saved.
        ThemeManager.setSkin(context, MApp.mSp.getInt("skinType", 0));

        ll_bg.setBackgroundColor(Color.BLACK);
        tv_message.setTextColor(Color.WHITE);
        tv_versionName.setTextColor(Color.WHITE);

        try {
            // When a launch only brings an already running task to the front, this instance
            // finishes before the bars are hidden or Bluetooth is touched, so the splash flow does
            // not run a second time.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        BarUtils.setNavBarVisibility(this, false);
        BarUtils.setStatusBarVisibility(this, false);

        // Shown as the system_text_5 label, a space, V, a space, then the app's version name.
        tv_versionName.setText(getString(R.string.system_text_5) + " V " + AppUtils.getAppVersionName());

        openBluetooth(); //蓝牙连接


    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so both are
        // dismissed before super.onDestroy.
        if(bluetoothDialog != null){
            bluetoothDialog.dismiss();
        }
        if (privacyAgreementDialog != null) {
            privacyAgreementDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Messages other than the three below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent event) {
        switch (event.getMessage()) {
            case "CONNECT_SUC":
                Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                startActivity(intent);
                // Finishing the splash keeps Back on the home screen from returning here; any
                // CONNECT_SUC does this, including one that follows a pick in the dialog.
                finish();
                break;
            case "CONNECT_ERR":
                // A repeated error keeps the device dialog already shown instead of stacking
                // another.
                if (bluetoothDialog == null || !bluetoothDialog.isShowing()) {
                    bluetoothDialog = new BluetoothDialog(StartActivity.this, StartActivity.this);
                    bluetoothDialog.show();
                }
                break;
            case "STATE_ON":
                // The adapter that enable() was switching on is on now, so its bonded devices can
                // be read.
                if (waitingForBluetooth) {
                    // The flag is cleared first, so a later STATE_ON, such as Bluetooth being
                    // switched off and on again, does not start another reconnect.
                    waitingForBluetooth = false;
                    bluetoothReConnect(BluetoothAdapter.getDefaultAdapter());
                }
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void openBluetooth() {
        // 开启蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() is tried only while the adapter is off; a false return means it could not even
        // start, so the user is asked through the system request instead.
        if ((!mBluetoothAdapter.isEnabled()) && (!mBluetoothAdapter.enable())) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // registerForActivityResult must be called before the activity reaches STARTED, so
            // this branch works only while openBluetooth is called from onCreate.
            ActivityResultLauncher<Intent> launcher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Only RESULT_OK continues; any other result leaves the splash as it
                            // is, with no reconnect and no dialog.
                            if (result.getResultCode() == RESULT_OK) {
                                bluetoothReConnect(mBluetoothAdapter);
                            }
                        }
                    });
            launcher.launch(enableBtIntent);
            return;
        }
        // enable() only starts switching the adapter on, and until it is on its bonded devices read
        // as none: the STATE_ON event reconnects then.
        if (!mBluetoothAdapter.isEnabled()) {
            waitingForBluetooth = true;
            return;
        }
        bluetoothReConnect(mBluetoothAdapter);
    }

    private void bluetoothReConnect(BluetoothAdapter mBluetoothAdapter) {
        String deviceMac = MApp.mSp.getString("Device_Address");
        // A missing or empty saved address skips the bonded-device search and goes straight to the
        // dialog.
        if (!TextUtils.isEmpty(deviceMac)) {
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                // Exact, case-sensitive comparison with the stored text.
                if (device.getAddress().equals(deviceMac)) {
                    LogUtils.d("qaz", "BondState>>>" + device.getBondState());
                    BluetoothUtils.bluetoothConnect(device);
                    // Returning here skips the dialog; leaving the splash now waits for a
                    // CONNECT_SUC event, and a CONNECT_ERR event brings the dialog up.
                    return;
                }
            }
        }
        // Reached when no address is saved, or when a saved address matches none of the bonded
        // devices, as happens once that printer is unpaired.
        bluetoothDialog = new BluetoothDialog(this, this);
        bluetoothDialog.show();
    }
}
