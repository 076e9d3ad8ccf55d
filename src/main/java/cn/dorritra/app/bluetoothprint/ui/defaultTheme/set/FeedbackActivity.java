/*
 * Shows a feedback form with the device number and two usage counts read from MApp.mSp, and posts
 * the trimmed text as JSON once it has at least 20 characters. onCreate looks up the views, sets
 * the action bar, fills the labels and wires the submit button. The screen adds itself to the
 * shared HomeActivity.activities list when created and removes itself on destroy, so the home
 * handlers can finish every listed screen. Each request carries TAG, which onDestroy hands to OkGo
 * so a pending submit is cancelled when the screen closes.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements TextWatcher {
    /**
     * Class name used as the OkGo request tag, so onDestroy cancels only this screen's requests.
     */
    private static final String TAG = FeedbackActivity.class.getName();
    /**
     * ib_left and ib_right are set by FeedbackActivity_ViewBinding, not by initView; initViewData
     * gives them their click handlers.
     */
    @BindView(R.id.ib_left)
    ImageButton ib_left;
    @BindView(R.id.ib_right)
    ImageButton ib_right;

    /**
     * These fields stay null until initView assigns them with findViewById.
     */
    private TextView tv_devno;
    private TextView tv_useqty;
    private TextView tv_balaqty;
    private TextView tv_title;
    /**
     * Holds the feedback text that submitRemark trims, checks and sends.
     */
    private EditText tv_text;
    private LinearLayout iv_back;
    private LinearLayout iv_home;
    private Button bt_submit;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_feedback;
    }

    /**
     * Must run before initViewData and the submit wiring in onCreate, which dereference tv_title,
     * the label views and bt_submit.
     */
    protected void initView() {
        HomeActivity.activities.add(this);
        tv_devno = findViewById(R.id.tv_devno);
        tv_useqty = findViewById(R.id.tv_useqty);
        tv_balaqty = findViewById(R.id.tv_balaqty);
        tv_title = findViewById(R.id.tv_title);
        tv_text = findViewById(R.id.tv_text);
        bt_submit = findViewById(R.id.bt_submit);
        tv_text.addTextChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initActionBar(getString(R.string.set_text_23));
        initViewData();
        bt_submit.setOnClickListener(v -> submitRemark());
    }

    @Override
    protected void onDestroy() {
        // Removing the entry here means later finish-all loops no longer reach this destroyed
        // screen.
        HomeActivity.activities.remove(this);
        // Cancels a submit still in flight so its callbacks do not toast or call finish after
        // destruction.
        OkGo.getInstance().cancelTag(TAG);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    //点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes only this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Closes every registered screen, including this one, the same as the ib_right handler.
        if (item.getItemId() == R.id.action_back_home) {
            // finish only schedules destruction, so onDestroy's remove runs after this loop and
            // the list is not changed while it is iterated.
            for (Activity activity : HomeActivity.activities) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing "balaqty" or "useqty" shows "0"; no default is passed for "DEVNO".
     */
    private void initViewData() {
        tv_title.setText(getString(R.string.set_text_23));
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));

        ib_left.setOnClickListener(v -> finish());
        ib_right.setOnClickListener(v -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
    }

    //提交建议
    private void submitRemark() {
        // Trimming first means input made only of spaces counts as empty, and surrounding spaces
        // do not count toward the length check.
        String remark = tv_text.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.showLong(getString(R.string.set_tip_feedback));
            return;
        }
        // For example, "Printer jams often." is 19 characters and is rejected with the
        // 20-character tip; one more character lets it through.
        if (remark.length() < 20) {
            ToastUtils.showLong(getString(R.string.set_tip_feedback20));
            return;
        }

        try {
            // When offline, nothing is sent and no message is shown.
            if (NetworkUtils.isConnected()) {
                JSONObject jso = new JSONObject();
                jso.put("compno", MApp.mSp.getString("COMPNO"));
                // The stored device number is sent under both "fixno" and "productId".
                jso.put("fixno", MApp.mSp.getString("DEVNO"));
                jso.put("productId", MApp.mSp.getString("DEVNO"));
                // Replaced by commonJsonParameters with the stored LANGUAGE2, as in every request.
                jso.put("lang", "enUS");
                jso.put("fileList", "");
                jso.put("state", 0);
                jso.put("remark", remark);
                // The object returned by commonJsonParameters, not jso, is the one logged and
                // posted.
                JSONObject jp = HttpUtil.commonJsonParameters(jso);

                // The stored prefix is joined to the path with no separator added, so the prefix
                // needs its trailing slash.
                String url = MApp.mSp.getString("URL") + "cut_app/app/appFeedback/save";
                LogUtils.v(url + "=======" + jp.toString());

                OkGo.<String>post(url)
                        .upJson(jp)
                        .tag(TAG)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    String s = response.body();
                                    LogUtils.v(s);
                                    JSONObject jo = new JSONObject(s);
                                    // optBoolean yields false when "success" is missing, so such a
                                    // reply is treated as a failure.
                                    if (jo.optBoolean("success")) {
                                        ToastUtils.showLong(getString(R.string.com_text_1));
                                        // The success toast shows while the screen stays open for
                                        // 1000 ms before finish.
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                }, 1000);
                                    } else {
                                        ToastUtils.showLong(getString(R.string.com_text_0));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showLong(getString(R.string.com_text_0));
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                LogUtils.v(response.toString());
                                ToastUtils.showLong(getString(R.string.com_text_0));
                            }
                        });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
    }
}
