/*
 * Runs the app's home screen: it shows the device number, used and balance counts and the
 * connected Bluetooth device name, and lists item types fetched from the server. Taps on the list
 * open either a custom print screen or an item screen. A refresh starts in onResume, on a
 * pull-to-refresh or on a CONNECT_SUC Bluetooth event, and calls initData. When Bluetooth and the
 * network are both up, initData sends the type query, and onSuccess then sends the usage query.
 * The WEB_TYPT value set just before each post tells onSuccess how to parse the reply. Canon
 * printer discovery starts in onCreate and fills the static mPrinterList, and onDestroy stops it.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.ItemAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.ItemBean;
import cn.dorritra.app.bluetoothprint.bean.event.BluetoothEvent;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.canon.PrinterItem;
import cn.dorritra.app.bluetoothprint.ui.manager.ApiHelper;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.print.ij.sdk.CanonDiscoveryCallback;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDevice;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getName();

    /**
     * These views are assigned by HomeActivity_ViewBinding, which looks each id up in the layout.
     */
    @BindView(R.id.ib_left) ImageButton ib_left;
    @BindView(R.id.tv_devno) TextView tv_devno;
    @BindView(R.id.tv_useqty) TextView tv_useqty;
    @BindView(R.id.tv_balaqty) TextView tv_balaqty;
    @BindView(R.id.tv_bluetooth) TextView tv_bluetooth;
    @BindView(R.id.tv_state) TextView tv_state;
    @BindView(R.id.rv_item) RecyclerView rv_item;
    @BindView(R.id.s_refresh) SwipeRefreshLayout s_refresh;

    /**
     * itemBeans holds the items parsed from the last type-query reply. beans is the list handed to
     * ItemAdapter, so only changes to beans followed by a notify reach the screen.
     */
    private final List<ItemBean> itemBeans = new ArrayList<>();
    private final List<ItemBean> beans = new ArrayList<>();
    private ItemAdapter itemAdapter;
    /**
     * Read once in initAdapter from "LANGUAGE2", defaulting to "0", and passed to the adapter.
     */
    private String language;

    /**
     * Points at the most recently created HomeActivity, set in onCreate.
     */
    public static HomeActivity instance = null;
    /**
     * Every activity in this list is finished when the home screen is destroyed, and then the list
     * is cleared.
     */
    public static ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Its systemInfo and getTags are called on each refresh that passes the connection checks, and
     * it is released in onDestroy.
     */
    private ApiHelper apiHelper = new ApiHelper();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Action bar setup failures are printed, and the rest of onCreate still runs.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.app_name));
                actionBar.setHomeAsUpIndicator(R.drawable.ic_home_white);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Same target as the action_setting menu item.
        ib_left.setOnClickListener(v -> {
            startActivity(new Intent(context, SettingActivity.class));
        });

        initAdapter();
        initSwipeRefresh();

        // Discovery runs alongside the server refresh and is independent of it; results land in
        // mPrinterList.
        initCanonPrint();

        // Shows the spinner before the first load; onResume runs next and calls initData, and
        // every path of that load clears the spinner again.
        s_refresh.setRefreshing(true);
    }

    /**
     * Shows the values last stored in MApp.mSp. "balaqty" and "useqty" show "0" if never stored,
     * and onSuccess replaces them when a usage reply arrives.
     */
    private void initViewData() {
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setting, menu);
        // Returning true makes the inflated settings menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_setting) {
            startActivity(new Intent(context, SettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int initLayoutView() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the network refresh and fills the labels at once from stored values, so the
        // screen is not blank while the replies are pending.
        initData();
        initViewData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes every activity registered in the static list together with the home screen.
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        activities.clear();
        // Releases the API helper, then stops Canon discovery, empties the printer list and drops
        // queued handler messages.
        apiHelper.release();
        stopDiscovery();
    }

    /**
     * Time of the last back press that was swallowed; 0 means none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long sendTime = System.currentTimeMillis();
                // Two back presses within 2000 ms end the process. Example: a press at t=10000
                // with firstTime 0 gives 10000 > 2000, so it is stored and consumed. A second
                // press at t=11500 gives 1500, and System.exit(0) runs. If that second press came
                // at t=13000 instead, the gap is 3000, so it would be consumed and stored again.
                if ((sendTime - firstTime) > 2000) {
                    firstTime = sendTime;
                    return true;
                }else {
                    System.exit(0);
                }
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EventBus delivers on the main thread, so the handler may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent bluetoothEvent) {
        String message = bluetoothEvent.getMessage();
        switch (message) {
            case "ACTION_ACL_CONNECTED":
            case "BOND_BONDED":
                // For these two messages the event object is the BluetoothDevice whose name is
                // shown.
                BluetoothDevice device = (BluetoothDevice) bluetoothEvent.getObj();
                tv_bluetooth.setText(device.getName());
                break;
            case "ACTION_ACL_DISCONNECTED":
            case "STATE_ON":
            case "STATE_OFF":
                // Disconnect and adapter on/off all reset the label to the "not connected" text.
                tv_bluetooth.setText(getString(R.string.title_text_7));
                break;
            case "CONNECT_SUC":
                // A fresh connection triggers a full reload with the spinner shown.
                s_refresh.setRefreshing(true);
                initData();
                break;
            case "CONNECT_ERR":
                new BluetoothDialog(HomeActivity.this, HomeActivity.this, false).show();
                break;

        }
    }


    private void initAdapter() {
        // The list uses ItemAdapter over beans; taps are resolved through the adapter's current
        // data.
        RecyclerViewNoBugLinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(this);
        rv_item.setLayoutManager(manager);
        language = MApp.mSp.getString("LANGUAGE2", "0");
        itemAdapter = new ItemAdapter(R.layout.layout_home_item, beans, language, true);
        rv_item.setAdapter(itemAdapter);
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is taken from the adapter's data at the clicked position, so it matches
                // what is displayed.
                ItemBean itemBean = itemAdapter.getData().get(position);
                onClick(itemBean);
            }
        });
    }

    private void initAdapterData() {
        beans.clear();
        itemAdapter.removeAllHeaderView();
        ItemBean itemBean0 = null, itemBean1 = null, itemBean2 = null;
        if (itemBeans != null && itemBeans.size() > 3) {
            itemBean0 = itemBeans.get(0);
            itemBean1 = itemBeans.get(1);
            itemBean2 = itemBeans.get(2);
            for (int i = 3; i < itemBeans.size(); i++) {
                ItemBean itemBean = itemBeans.get(i);
                beans.add(itemBean);
            }
        }

        if (itemBean0 != null && itemBean1 != null && itemBean2 != null) {
            addHeader(itemBean0, itemBean1, itemBean2);
        } else {
            beans.clear();
            for (int i = 0; i < itemBeans.size(); i++) {
                ItemBean itemBean = itemBeans.get(i);
                if (TextUtils.isEmpty(itemBean.getParentno())){
                    beans.add(itemBean);
                }
            }
        }
        itemAdapter.notifyDataSetChanged();
    }

    private void addHeader(ItemBean itemBean0, ItemBean itemBean1, ItemBean itemBean2) {
        View header = getLayoutInflater().inflate(R.layout.ls_layout_main_head, rv_item, false);

        ConstraintLayout cl1 = header.findViewById(R.id.cl1);
        ConstraintLayout cl2 = header.findViewById(R.id.cl2);
        ConstraintLayout cl3 = header.findViewById(R.id.cl3);
        ImageButton ib_head_1 = header.findViewById(R.id.ib_head_1);
        ImageButton ib_head_2 = header.findViewById(R.id.ib_head_2);
        ImageButton ib_head_3 = header.findViewById(R.id.ib_head_3);
        TextView tv_head_1 = header.findViewById(R.id.tv_head_1);
        TextView tv_head_2 = header.findViewById(R.id.tv_head_2);
        TextView tv_head_3 = header.findViewById(R.id.tv_head_3);

        if (itemBean0 != null && !TextUtils.isEmpty(itemBean0.getSeqno()) && itemBean0.getSeqno().equals("1")){
            setHeaderData(ib_head_1, tv_head_1, itemBean0);
            ib_head_1.setOnClickListener(v -> {
                onClick(itemBean0);
            });
        }else {
            cl1.setVisibility(View.INVISIBLE);
        }

        if (itemBean1 != null){
            setHeaderData(ib_head_2, tv_head_2, itemBean1);
            ib_head_2.setOnClickListener(v -> {
                onClick(itemBean1);
            });
        }else {
            cl2.setVisibility(View.INVISIBLE);
        }

        if (itemBean2 != null){
            setHeaderData(ib_head_3, tv_head_3, itemBean2);
            ib_head_3.setOnClickListener(v -> {
                onClick(itemBean2);
            });
        }else {
            cl3.setVisibility(View.INVISIBLE);
        }

        itemAdapter.addHeaderView(header);
    }

    private void setHeaderData(ImageButton imageButton, TextView textView, ItemBean itemBean) {
        String title = "";
        if (itemBean.getLanguage() != null && itemBean.getLanguage().size() > 0) {
            for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                ItemBean.LanguageBean languageBean = itemBean.getLanguage().get(j);
                if (languageBean != null && !TextUtils.isEmpty(languageBean.getLangno()) && !TextUtils.isEmpty(languageBean.getLangtxt())) {
                    if (!language.equals("zh_CN") && !language.equals("zh_TW") && !languageBean.getLangno().equals("1")) {
                        title =  languageBean.getLangtxt();
                    }
                }
            }
        }
        title = TextUtils.isEmpty(title) ? itemBean.getMtypena():title;
        textView.setText(title);

        if (!TextUtils.isEmpty(itemBean.getAttfile())){
            String url = itemBean.getAttfile();
            Glide.with(context)
                    .load(url)
                    .into(imageButton);
        }
    }

    /**
     * A "Custom" type opens PrintActivityCustom. Any other type opens ItemActivity with a
     * localized title and the item itself as extras.
     */
    private void onClick(ItemBean itemBean) {
        String language = MApp.mSp.getString("LANGUAGE2");
        if (itemBean.getMtypena().equals("Custom")) {
            Intent intent = new Intent(context, PrintActivityCustom.class);
            startActivity(intent);
        } else {
            String title = "";
            // The title is the langtxt of the last entry with a non-empty langno other than "1"
            // and a non-empty langtxt, and only when LANGUAGE2 is neither zh_CN nor zh_TW.
            // Example: with "en" and entries {1,"A"},{2,"B"}, the title is "B". With zh_CN, or
            // with no such entry, it stays empty.
            if (itemBean.getLanguage() != null && itemBean.getLanguage().size() > 0) {
                for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                    ItemBean.LanguageBean languageBean = itemBean.getLanguage().get(j);
                    if (languageBean != null && !TextUtils.isEmpty(languageBean.getLangno()) && !TextUtils.isEmpty(languageBean.getLangtxt())) {
                        if (!language.equals("zh_CN") && !language.equals("zh_TW") && !languageBean.getLangno().equals("1")) {
                            title =  languageBean.getLangtxt();
                        }
                    }
                }
            }
            // An empty title falls back to the type name mtypena.
            title = TextUtils.isEmpty(title) ? itemBean.getMtypena():title;
            Intent intent = new Intent(context, ItemActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("data", itemBean);
            startActivity(intent);
        }
    }

    private void initSwipeRefresh() {
        s_refresh.setColorSchemeResources(R.color.md_yellow_A200);
        s_refresh.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
        // A pull-to-refresh reruns the same load as onResume. The spinner is cleared by initData's
        // failure branches, the usage reply, a JSON parse error or onError.
        s_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    private void initData() {

        // The server is queried only while the Bluetooth service has a device and reports itself
        // connected. Otherwise the label is reset and a long toast explains the failure.
        if (MApp.mBluetoothChatService.mDevice != null && MApp.mBluetoothChatService.isConnected) {
            tv_bluetooth.setText(MApp.mBluetoothChatService.mDevice.getName());
            // Without network no request is sent, so the spinner is stopped here.
            if (NetworkUtils.isConnected()){
                apiHelper.systemInfo();
                apiHelper.getTags();
                // Only this query's reply chains on to the usage query through onSuccess.
                mtypeQuery();
            }else {
                s_refresh.setRefreshing(false);
            }
        } else {
            s_refresh.setRefreshing(false);
            tv_bluetooth.setText(getString(R.string.title_text_7));
            ToastUtils.showLong(getResources().getString(R.string.device_connection_failure));
        }
    }

    private void mtypeQuery() {
        // The request asks for all types (empty mtypeno) for the stored company and device number,
        // wrapped by HttpUtil.commonJsonParameters.
        JSONObject jsonWeb = new JSONObject();
        try {
            jsonWeb.put("compno", MApp.mSp.getString("COMPNO"));
            jsonWeb.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonWeb.put("mtypeno", "");
            JSONObject jsonParameters = HttpUtil.commonJsonParameters(jsonWeb);
            // Must be set before posting, because onSuccess reads it to decide how to parse the
            // reply.
            WEB_TYPT = 0;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/mtype/query", jsonParameters.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The usage query sends the same company and device number plus the common app info, and its
     * reply is parsed as case 1.
     */
    private void fixbalaQuery() {
        JSONObject jsonWeb = new JSONObject();
        try {
            jsonWeb.put("compno", MApp.mSp.getString("COMPNO"));
            jsonWeb.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonWeb.put("appinfo", HttpUtil.commonParameters());
            JSONObject jsonParameters = HttpUtil.commonJsonParameters(jsonWeb);
            // Marks the next reply as a usage reply for onSuccess.
            WEB_TYPT = 1;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/fixbala/query", jsonParameters.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String str) {
        super.onSuccess(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (TextUtils.isEmpty(jsonObject.toString()))
                return;
            switch (WEB_TYPT) {
                case 0:
                    // itemBeans is emptied on every type reply. beans is replaced only when the
                    // reply holds data, so a failed or empty reply leaves the previous list on
                    // screen.
                    itemBeans.clear();
                    if (!TextUtils.isEmpty(jsonObject.optString("success"))) {
                        if (jsonObject.optString("success").equals("1")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    ItemBean itemBean = GsonUtils.fromJson(object.toString(), ItemBean.class);
                                    itemBeans.add(itemBean);
                                }
                                beans.clear();
                                beans.addAll(itemBeans);
                                itemAdapter.notifyDataSetChanged();
                                // Every branch of case 0 sends the usage query, so a parsed type
                                // reply is always followed by a usage request. Case 0 therefore
                                // leaves the spinner running.
                                fixbalaQuery();
                            } else {
                                fixbalaQuery();
                            }
                        } else {
                            fixbalaQuery();
                        }
                    } else {
                        fixbalaQuery();
                    }

                    break;
                case 1:
                    // 更新用量
                    s_refresh.setRefreshing(false);
                    if (!TextUtils.isEmpty(jsonObject.optString("success"))) {
                        // "1" with data stores and shows the counts, clears ID_abnormal, sets
                        // ID_REGISTERED and shows the title_text_4 state. "2" zeroes the counts,
                        // sets ID_abnormal and shows the title_text_5 state. Any other or missing
                        // value zeroes the counts, clears ID_abnormal and leaves the state text
                        // unchanged.
                        if (jsonObject.optString("success").equals("1") ||
                                jsonObject.optString("success").equals("2")) {
                            if (!jsonObject.optString("success").equals("2")) {
                                // 用量
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                // A "1" reply without a data object only clears ID_abnormal and
                                // keeps the previous counts.
                                if (jsonObject1 == null || TextUtils.isEmpty(jsonObject1.toString())) {
                                    MApp.mSp.put("ID_abnormal", false);
                                    return;
                                }
                                String balaqty = jsonObject1.optString("balaqty");
                                String useqty = jsonObject1.optString("useqty");
                                MApp.mSp.put("balaqty", balaqty);
                                MApp.mSp.put("useqty", useqty);
                                tv_balaqty.setText(balaqty);
                                tv_useqty.setText(useqty);
                                MApp.mSp.put("ID_abnormal", false);
                                // 设备已注册
                                MApp.mSp.put("ID_REGISTERED", true);
                                tv_state.setText(getString(R.string.title_text_4));
                            } else {
                                // 异常
                                tv_balaqty.setText("0");
                                tv_useqty.setText("0");
                                MApp.mSp.put("balaqty", "0");
                                MApp.mSp.put("useqty", "0");
                                MApp.mSp.put("ID_abnormal", true);
                                tv_state.setText(getString(R.string.title_text_5));
                            }
                        } else {
                            // Any success value other than "1" or "2".
                            tv_balaqty.setText("0");
                            tv_useqty.setText("0");
                            MApp.mSp.put("balaqty", "0");
                            MApp.mSp.put("useqty", "0");
                            MApp.mSp.put("ID_abnormal", false);
                        }
                    } else {
                        // Reply without a success field.
                        tv_balaqty.setText("0");
                        tv_useqty.setText("0");
                        MApp.mSp.put("balaqty", "0");
                        MApp.mSp.put("useqty", "0");
                        MApp.mSp.put("ID_abnormal", false);
                    }
                    break;
            }
        } catch (JSONException e) {
            // On a parse failure the spinner is stopped. If this was a type reply, no usage query
            // follows.
            e.printStackTrace();
            s_refresh.setRefreshing(false);
        }
    }

    @Override
    public void onError(String str) {
        super.onError(str);
        // A failed request only stops the spinner; lists and counts keep their previous values.
        s_refresh.setRefreshing(false);
    }


    //----------------------------------- Canon 打印接入 start ------------------------------------------
    public static final List<PrinterItem> mPrinterList = new ArrayList<>();
    private static final int MSG_GET_STATUS = 1;
    private static final int MSG_STOP_DISCOVERY = 2;
    /**
     * A static nested handler keeps no reference to the activity. MSG_GET_STATUS refreshes the
     * status of the PrinterItem carried in msg.obj.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_STATUS:
                    ((PrinterItem) msg.obj).updateStatus();
                    break;
                case MSG_STOP_DISCOVERY:
                    CanonPrintDevice.stopDiscovery();
                    break;
            }
        }
    }
    /**
     * Created during construction on the main thread, so it runs its work on the main looper.
     */
    private Handler mHandler = new MyHandler();

    /**
     * Clears any earlier results, then starts discovery. Each found printer is handed to the
     * handler, so the list is only changed on the main thread.
     */
    public void initCanonPrint() {
        clearCanonList();
        CanonPrintDevice.startDiscovery(getBaseContext(), new CanonDiscoveryCallback() {
            @Override
            public void onFoundPrinter(CanonPrintDeviceBase printer) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The item gets its two prepare strings before the status message is
                        // queued.
                        PrinterItem item = new PrinterItem(printer);
                        item.strPrepareFinish        = getString(R.string.u_prepare_finish);
                        item.strPrepareWait        = getString(R.string.u_prepare_wait);
                        mPrinterList.add(item);

                        // The status refresh is queued as a separate message, so it runs after the
                        // item is already in mPrinterList.
                        Message msg = mHandler.obtainMessage(MSG_GET_STATUS, item);
                        mHandler.sendMessage(msg);
                    }
                });
            }

            @Override
            public void onFinished(boolean b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    private void clearCanonList() {
        mPrinterList.clear();
    }

    /**
     * Called from onDestroy; it leaves mPrinterList empty.
     */
    public void stopDiscovery() {
        clearCanonList();
        CanonPrintDevice.stopDiscovery();
        // Printers and statuses still queued would otherwise be added to the list just cleared.
        mHandler.removeCallbacksAndMessages(null);
    }
    //----------------------------------- Canon 打印接入 end --------------------------------------------

}
