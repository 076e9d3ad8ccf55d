package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.widget.Button;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;

/**
 * Power screen with a shutdown button. Nothing starts it, and no action is attached to the button.
 */
public class SwitchMachineActivity extends BaseActivity {
    @BindView(R.id.bt_shutdown)
    Button bt_shutdown;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_switch_machine;
    }
}
