/*
 * Base class for the app's screens that fixes shared setup and teardown around each activity's
 * lifetime. onCreate forces portrait, applies the app language, requests network permission,
 * inflates the layout the subclass returns from initLayoutView, binds views, creates an HttpUtil
 * and registers with EventBus. onDestroy reverses the view binding and the EventBus registration
 * and disposes every Rx subscription collected through addDisposable. It also gives the
 * HttpCallBack hooks empty defaults and hides the soft keyboard on every touch.
 */
package cn.dorritra.app.bluetoothprint.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.LocaleBean;
import cn.dorritra.app.bluetoothprint.util.http.HttpCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements HttpCallBack {

    /**
     * Created fresh in onCreate, so each activity instance has its own helper.
     */
    protected HttpUtil mHttpUtil;
    protected Context context;
    /**
     * Stays null until the first addDisposable call creates it, which is why dispose checks for
     * null.
     */
    protected CompositeDisposable compositeDisposable;
    /**
     * Assigned in onCreate; onDestroy calls unbind on it without a null check, so onCreate must
     * have reached the bind step.
     */
    private Unbinder unbinder = null;
    protected final static String USER_TYPE = "USER_TYPE";

    /**
     * Static, so one value is shared by every activity instance.
     */
    protected static int LOGIN_TYPE;

    /**
     * The returned layout resource id is passed straight to setContentView in onCreate.
     */
    protected abstract int initLayoutView();

    /**
     * Starts at -1, below every TYPE_ constant from 0 to 15; the constants are instance fields
     * rather than static ones.
     */
    public int WEB_TYPT = -1;
    public final int TYPE_0 = 0;
    public final int TYPE_1 = 1;

    public final int TYPE_2 = 2;
    public final int TYPE_3 = 3;
    public final int TYPE_4 = 4;
    public final int TYPE_5 = 5;

    public final int TYPE_6 = 6;
    public final int TYPE_7 = 7;
    public final int TYPE_8 = 8;
    public final int TYPE_9 = 9;

    public final int TYPE_10 = 10;
    public final int TYPE_11 = 11;
    public final int TYPE_12 = 12;
    public final int TYPE_13 = 13;
    public final int TYPE_14 = 14;
    public final int TYPE_15 = 15;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //要放在setContentView()之前,不然语言切不过来
        MApp.initAppLanguage(this);
        // The request's result arrives asynchronously through the subscriber in setPermissions, so
        // onCreate goes on without waiting for the user's answer.
        setPermissions(Manifest.permission.INTERNET);//网络权限
        setContentView(initLayoutView());
        // ButterKnife looks views up in the inflated layout, so binding must come after
        // setContentView.
        unbinder = ButterKnife.bind(this);
        context = this;
        mHttpUtil = new HttpUtil();
        initKeyboard();
        // EventBus rejects registering a class that has no @Subscribe method; the onEvent method
        // below gives every subclass at least one.
        EventBus.getDefault().register(this);
        //打印当前页面的类名
        LogUtils.d("qaz", this.getClass().getSimpleName());

    }

    /**
     * 显示长提示
     *
     * @param toastString
     */
    protected void showToast(String toastString) {
        ToastUtils.showLong(toastString);
    }

    /**
     * Does nothing if the theme gives the activity no support action bar.
     */
    protected void initActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_withe);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Empty by default; a subclass overrides it to show its own waiting dialog.
     */
    @Override
    public void showDialog() {

    }

    /**
     * 取消显示等待progressBar
     */
    @Override
    public void hideDialog() {

    }

    @Override
    public void onSuccess(String response) {
        String result = response;


        if (result.contains("null(")) {
            result = result.substring(5, result.length() - 1);
        }

        if (result.contains("callback(")) {
            String serviceRetMsg = result.substring(9, result.length() - 1);

        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus comes after unbinding, so an event delivered between the two
        // calls can still reach the activity.
        unbinder.unbind();
        dispose();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Once the composite is disposed, RxJava disposes any later added Disposable at once instead
     * of keeping it.
     */
    public void dispose() {
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Blocks the calling thread for the given number of milliseconds; an interruption only ends
     * the sleep early and prints the stack trace.
     */
    protected void threadSleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initKeyboard() {
        Window window = getWindow();
        if (window != null) {
            // Clearing these two flags lets the window's input fields take focus and talk to the
            // input method.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The keyboard starts hidden, and the window resizes its content when the keyboard
            // appears instead of being covered.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Runs for every touch event, including touches on a text field, and closes the keyboard
     * before normal dispatch. It always returns the superclass result, so touches are never
     * consumed here, and any exception is printed and ignored.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && imm.isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置权限申请
     */
    public void setPermissions(String... permission) {
        // requestEach emits one result per requested permission name, so each permission is
        // handled on its own.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(permission)
                .subscribe(permissions -> {
                    // A permanent denial, where the system no longer offers a rationale, falls to
                    // the last branch, which is the only one that tells the user with a toast.
                    if (permissions.granted) {
                        // `permission.name` is granted !
                        LogUtils.d(permissions.name + " is granted.");
                    } else if (permissions.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        LogUtils.d(permissions.name + " is denied. More info should be provided.");
                    } else {
                        ToastUtils.showLong(R.string.permission_lack);
                        LogUtils.d(permissions.name + " is denied.");
                    }
                });
    }

    /**
     * Creates the composite lazily on first use; every disposable added here is disposed together
     * in onDestroy.
     */
    @Override
    public void addDisposable(Disposable d) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(d);
    }

    /**
     * 定义一个方法接受EventBus传递过来的对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocaleBean localeBean) {

    }
}
