/*
 * Lets the user manage the paper sizes kept by the Bluetooth printer: it lists the sizes from
 * MApp.mPrintListType in a swipe-to-reveal list and offers add, delete and restore-default
 * actions. Each action sends a command through BluetoothUtils on a new thread with RxJava; on
 * success it calls getPrintTypeSize, and back on the main thread it refills sizeList from
 * MApp.mPrintListType and redraws the list. The disposable field holds the single pending command,
 * replaced by each new one and disposed in onDestroy. The activity registers itself in
 * HomeActivity.activities so the home control finishes it along with the others.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme.set;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.set.adapter.ItemSizeAdapter;
import cn.dorritra.app.bluetoothprint.ui.view.MAlertDialog;
import cn.dorritra.app.bluetoothprint.ui.view.SlideRecyclerView;
import cn.dorritra.app.bluetoothprint.util.DialogUtils;
import cn.dorritra.app.bluetoothprint.util.LinearDividerItemDecoration;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Description：定制尺寸大小
 */
public class EditSizeActivity extends BaseActivity  implements View.OnClickListener {
    private static final String TAG = EditSizeActivity.class.getName();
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

    //集合  存储 尺寸列表数据
    private final ArrayList<String> sizeList = new ArrayList<>();
    private SlideRecyclerView tv_recyclerview;//recyclerview框架
    private ItemSizeAdapter mItemAdapter;//适配器
    private Button bt_add, bt_def;

    /**
     * Must run before initViewData and initData, which use tv_recyclerview and the buttons; the
     * registration here is undone in onDestroy.
     */
    protected void initView() {
        HomeActivity.activities.add(this);

        tv_recyclerview = findViewById(R.id.tv_recyclerview);

        bt_add = findViewById(R.id.bt_add);
        bt_def = findViewById(R.id.bt_def);

        bt_add.setOnClickListener(this);
        bt_def.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取当前蓝牙最宽限制
        Runnable runnable = () -> {
            // Runs on AsyncTask's executor, so this query stays off the UI thread. A reply such as
            // "RCMD=100,20,576;" loses its "RCMD=100,20," prefix, commas and semicolons, leaving
            // "576". That remainder is parsed and stored under "MaxWidth", so parseInt needs it to
            // be digits only.
            String reply = MApp.mBluetoothChatService.callback("BD:100,20,0;").getContent();
            if (!TextUtils.isEmpty(reply)) {
                if (reply.contains("RCMD=100,20")) {
                    reply = reply.replaceAll("RCMD=100,20,", "").replaceAll(",", "").replaceAll(";", "");
                    int maxWidth = Integer.parseInt(reply);
                    MApp.mSp.put("MaxWidth", maxWidth);
                }
            }
        };
        // onCreate does not wait for this task; the rest of the screen is set up at once.
        AsyncTask.execute(runnable);

        // initView finds the list and buttons that initViewData and initData use, so it has to run
        // first.
        initView();
        initActionBar(getString(R.string.speed_text_9));
        initViewData();

        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the shared list, then disposes any pending size command so its result
        // callback no longer reaches this activity's views after destruction.
        HomeActivity.activities.remove(this);
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back_home) {
            // This activity is itself in HomeActivity.activities (added in initView), so this loop
            // finishes it too, without a separate finish call.
            for (Activity activity : HomeActivity.activities) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the two buttons registered in initView are wired to this
        // listener.
        switch (v.getId()) {
            // 添加
            case R.id.bt_add:
                showAddAlertDialog();
                break;

            // 默认
            case R.id.bt_def:
                // Type 2 is the restore-defaults confirmation; the position argument is not used
                // for it.
                showAlertDialog(2, 0);
                break;

        }
    }

    private void initData() {
        initAdapter();
    }

    private void initViewData() {
        ib_left.setOnClickListener((v) -> finish());
        // Relies on the registration in initView: this screen is finished by the loop like every
        // other registered activity.
        ib_right.setOnClickListener(view -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
        tv_title.setText(getString(R.string.action_settings));
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));
    }

    /**
     * 设置适配器
     */
    private void initAdapter() {
        // Keeps up to 20 off-screen item views cached; showAddAlertDialog stops adding at 8
        // entries.
        tv_recyclerview.setItemViewCacheSize(20);
        tv_recyclerview.setDrawingCacheEnabled(true);
        tv_recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        tv_recyclerview.setLayoutManager(mLayoutManager);

        LinearDividerItemDecoration itemDecoration = new LinearDividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ColorUtils.string2Int("#cecece"), 1);
        tv_recyclerview.addItemDecoration(itemDecoration);

        // sizeList is filled here and refilled only after a successful command; it is the list
        // passed to the adapter below.
        sizeList.addAll(MApp.mPrintListType);

        mItemAdapter = new ItemSizeAdapter(this, sizeList);
        tv_recyclerview.setAdapter(mItemAdapter);

        //列表删除按钮点击监听
        mItemAdapter.setOnDeleteClickListener(new ItemSizeAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                // 1 删除
                showAlertDialog(1, position);
            }
        });
    }

    /**
     * AlertDialog 删除/恢复默认 确认框
     */
    private void showAlertDialog(int type, int position) {
        // type is 1 to delete the row at position, or 2 to restore defaults. Any other value shows an
        // empty message and does nothing on confirm. A delete is refused while fewer than two
        // sizes remain.
        String msg = "";
        if (1 == type) {
            // The same minimum is checked again in deletePrintTypeSize before anything is sent to
            // the printer.
            if (sizeList.size() < 2) {
                ToastUtils.showLong(getString(R.string.u_set_mincount_msg));
                return;
            }
            msg = getString(R.string.u_set_size_delete_msg);

        } else if (2 == type) {
            msg = getString(R.string.u_set_size_default_msg);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // position was captured when the dialog opened, so it refers to the row as
                        // listed at that moment.
                        dialog.cancel();
                        LogUtils.v("------" + type);
                        if (1 == type) {
                            deletePrintTypeSize(position);
                        } else if (2 == type) {
                            defaultPrintTypeSize();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancelling closes the swiped-open row so its delete button is hidden
                        // again.
                        tv_recyclerview.closeMenu();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        DialogUtils.initDialogSize(alert);
    }

    /**
     * Holds the one pending add, delete or restore command; each starts with releaseDisposable, so
     * an older command's result no longer refreshes the list.
     */
    private Disposable disposable;

    /**
     * 删除 打印纸规格
     */
    private void deletePrintTypeSize(int index) {
        if (sizeList.size() < 2) {
            ToastUtils.showLong(getString(R.string.u_set_mincount_msg));
            return;
        }
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        releaseDisposable();
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // 组拼指令
                String size = sizeList.get(index);
                // Entries are "width*height" strings: "400*300" gives w=400 and h=300. An entry
                // that does not split into exactly two parts sends nothing and emits false, which
                // shows the failure toast.
                String[] parts = size.split("\\*");
                boolean flag = false;
                int w = 0, h = 0;
                if (2 == parts.length) {
                    w = Integer.parseInt(parts[0]);
                    h = Integer.parseInt(parts[1]);

                    // The first argument is 0 here and for restore-defaults, 1 for add; this path
                    // passes h before w, whereas addPrintTypeSize passes w before h.
                    flag = BluetoothUtils.cmdPrintTypeSize(0, h, w);
                    if (flag) {
                        BluetoothUtils.getPrintTypeSize();
                    }
                }
                emitter.onNext(flag);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        // Runs on the main thread, so the adapter and views are touched from the
                        // UI thread; both branches close the open row and hide the wait dialog.
                        if (flag) {
                            // Refilled in place from MApp.mPrintListType, read after
                            // getPrintTypeSize has run on the worker thread, then redrawn with
                            // notifyDataSetChanged.
                            sizeList.clear();
                            sizeList.addAll(MApp.mPrintListType);

                            mItemAdapter.notifyDataSetChanged();

                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_20));
                        } else {
                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_21));
                        }
                    }
                });
    }

    /**
     * 展示自定义尺寸 按钮
     */
    private void showAddAlertDialog() {
        // With 8 sizes already listed, the input dialog is not shown at all.
        if (sizeList.size() >= 8) {
            ToastUtils.showLong(getString(R.string.u_set_maxcount_msg));
            return;
        }
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_size_add, null);
        final EditText ed_width = viewDialog.findViewById(R.id.ev_width);
        final EditText ed_height = viewDialog.findViewById(R.id.ev_heigth);
        Button btn_cancel = viewDialog.findViewById(R.id.btn_cancel);
        Button btn_sure = viewDialog.findViewById(R.id.btn_sure);
        //创建对话框
        MAlertDialog mAlertDialog = new MAlertDialog(this, this);
        mAlertDialog.setView(viewDialog);
        mAlertDialog.setTitle(getString(R.string.u_set_custom_size_msg));
        mAlertDialog.show();
        DialogUtils.initDialogSize(mAlertDialog);
        btn_cancel.setOnClickListener(v -> {
            mAlertDialog.dismiss();
            //关闭左拉菜单
            tv_recyclerview.closeMenu();
        });
        btn_sure.setOnClickListener(v -> {
            String width = ed_width.getText().toString().trim();
            String height = ed_height.getText().toString().trim();
            // If either field is blank the tap does nothing and the dialog stays open.
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                int w = Integer.parseInt(width);
                int h = Integer.parseInt(height);

                // 宽高范围 100~999
                if (w >= 100 && w < 1000 && h >= 100 && h < 1000) {
                    mAlertDialog.dismiss();
                    addPrintTypeSize(w, h);
                } else {
                    ToastUtils.showLong(getString(R.string.u_set_range_size_msg));
                }
            }
        });
    }

    /**
     * 添加 打印纸规格
     */
    private void addPrintTypeSize(int w, int h) {
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        releaseDisposable();
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Sent as (1, w, h); getPrintTypeSize runs before the result is emitted, so the
                // consumer's refill comes after it.
                boolean flag = BluetoothUtils.cmdPrintTypeSize(1, w, h);
                if (flag) {
                    BluetoothUtils.getPrintTypeSize();
                }
                emitter.onNext(flag);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        // Same result handling as delete and restore: refill and redraw on
                        // success, failure toast otherwise.
                        if (flag) {
                            sizeList.clear();
                            sizeList.addAll(MApp.mPrintListType);

                            mItemAdapter.notifyDataSetChanged();

                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_20));
                        } else {
                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_21));
                        }
                    }
                });
    }

    /**
     * 恢复默认设置 按钮事件
     */
    private void defaultPrintTypeSize() {
        LogUtils.v("------2");
        TipsUtil.getInstance().showDialog(this, getString(R.string.u_msg_wait));
        releaseDisposable();
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Restore sends cmdPrintTypeSize with all three arguments 0, then reads sizes back
                // the same way as add and delete.
                boolean flag = BluetoothUtils.cmdPrintTypeSize(0, 0, 0);
                if (flag) {
                    BluetoothUtils.getPrintTypeSize();
                }
                emitter.onNext(flag);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        if (flag) {
                            sizeList.clear();
                            sizeList.addAll(MApp.mPrintListType);

                            mItemAdapter.notifyDataSetChanged();

                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_20));
                        } else {
                            tv_recyclerview.closeMenu();
                            TipsUtil.getInstance().hideDialog();
                            ToastUtils.showLong(getString(R.string.set_text_21));
                        }
                    }
                });
    }

    /**
     * Does nothing when no command is pending; otherwise disposes it if it is still running and
     * clears the field, as onDestroy also does.
     */
    public void releaseDisposable() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }

    @Override
    protected int initLayoutView() {
        return R.layout.activity_edit_size;
    }
}
