/*
 * Lists the parts of one item type in a two-column grid, loads them from the server, and opens a
 * print screen for a tapped part. onCreate reads the item from the intent, copies and sorts the
 * global tags, binds the adapter to filteredPartlistBeans and posts the part-list request.
 * onSuccess fills partlistBeans, picks the first tag, builds the tabs and filters by that tag.
 * After that, tag events from the event bus and the debounced search box each rebuild
 * filteredPartlistBeans from partlistBeans. The activity adds itself to the shared
 * HomeActivity.activities list so that back-to-home can finish all of the screens in it.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.PartlistAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.ItemBean;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.bean.TagsBean;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;
import cn.dorritra.app.bluetoothprint.ui.manager.GoodsActivityManager;
import cn.dorritra.app.bluetoothprint.util.http.HttpDownloadCallBack;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.model.Progress;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListActivity extends BaseActivity {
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
    @BindView(R.id.ll_query)
    LinearLayout ll_query;
    @BindView(R.id.ib_clear)
    ImageButton ib_clear;
    @BindView(R.id.rv_item)
    RecyclerView rv_item;
    @BindView(R.id.et_query)
    EditText et_query;
    @BindView(R.id.ib_query)
    ImageButton ib_query;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    /**
     * Part-list entry parcelled under "data" by the caller; its getMtypeno() is the request key,
     * and without it the screen closes at once.
     */
    private ItemBean itemBean;
    private String title;
    private String language;

    /**
     * Selected tag number; "" lets every part pass the tag filter.
     */
    private String tagNo = "";
    /**
     * Local, seqNo-sorted copies of MApp.tagsBeans, handed to goodsActivityManager to build the
     * tabs.
     */
    private List<TagsBean> tagsBeans = new ArrayList<>();
    private GoodsActivityManager goodsActivityManager = new GoodsActivityManager();

    /**
     * partlistBeans holds the full server result. filteredPartlistBeans is the list instance the
     * adapter displays, so it must only be cleared and refilled, never reassigned, and each change
     * needs notifyDataSetChanged.
     */
    private List<PartlistBean> partlistBeans = new ArrayList<>();
    private List<PartlistBean> filteredPartlistBeans = new ArrayList<>();
    private PartlistAdapter partlistAdapter;

    @Override
    protected int initLayoutView() {
        return R.layout.activity_item_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is undone in onDestroy, which still runs after the early finish below.
        HomeActivity.activities.add(this);
        itemBean = getIntent().getParcelableExtra("data");
        title = getIntent().getStringExtra("title");
        if (itemBean == null) {
            // The return skips all setup, so the views never get an adapter or listeners.
            finish();
            return;
        }
        initTags();
        initActionBar(title);
        initAdapter();
        // Offline, no request is sent and both lists stay empty.
        if (NetworkUtils.isConnected()) {
            partlist(itemBean.getMtypeno());
        }
        language = MApp.mSp.getString("LANGUAGE2");
        initQuery();
        // The button filters at once, without the one-second delay used for typing.
        ib_query.setOnClickListener(v -> {
            filterPartlistBeans();
        });

    }

    @Override
    public void onDestroy() {
        HomeActivity.activities.remove(this);
        super.onDestroy();
    }

    private void initViewData() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
        layoutParams.weight = 1;
        tv_title.setLayoutParams(layoutParams);
        tv_title.setText(title);
        ll_query.setVisibility(View.GONE);
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        tv_balaqty.setText(MApp.mSp.getString("balaqty","0"));
        tv_useqty.setText(MApp.mSp.getString("useqty","0"));
        ib_left.setOnClickListener(v -> {
            finish();
        });
        ib_right.setOnClickListener(v -> {
            // Closes every screen registered in the shared list, this one included.
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });
        ib_clear.setOnClickListener(v -> {
            et_query.setText("");
        });

    }

    private void initTags() {
        if (MApp.tagsBeans == null) {
            return;
        }
        // Copies go into a new list, so the sort below never reorders MApp.tagsBeans; an entry
        // whose clone fails is only logged and left out.
        for (int i = 0; i < MApp.tagsBeans.size(); i++) {
            try {
                tagsBeans.add(MApp.tagsBeans.get(i).clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(tagsBeans, new Comparator<TagsBean>() {
            @Override
            public int compare(TagsBean o1, TagsBean o2) {
                // Ascending by seqNo; for example 3, 1, 2 becomes 1, 2, 3.
                return o1.getSeqNo() > o2.getSeqNo() ? 1 : -1;
            }
        });
    }

    private void initQuery() {
        // Runs once before any data arrives, so it only empties the shown list and refreshes the
        // adapter.
        filterPartlistBeans();
        Runnable runnable = () -> {
            filterPartlistBeans();
        };
        et_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same runnable instance must be removed and reposted, so a burst of edits
                // filters once, 1000 ms after the last one.
                et_query.removeCallbacks(runnable);
                et_query.postDelayed(runnable, 1000L);
            }
        });
    }

    /**
     * Rebuilds the shown list from the full list by case-insensitive substring match. Every space
     * is dropped from the key, so " a b " searches "ab". Outside zh_CN and zh_TW the match is on
     * Engna, otherwise on Partna. An empty key or no data restores the full list. This pass
     * ignores the selected tag, and whichever of the query or tag filters runs last decides what
     * is shown.
     */
    private void filterPartlistBeans() {
        String key = et_query.getText().toString().trim();
        key = key.replace(" ", "");
        if (!TextUtils.isEmpty(key) && partlistBeans.size() > 0) {
            filteredPartlistBeans.clear();
            for (int i = 0; i < partlistBeans.size(); i++) {
                PartlistBean partlistBean = partlistBeans.get(i);
                // With no stored language, the match falls back to Partna, the same as for zh_CN
                // and zh_TW.
                if (TextUtils.isEmpty(language)) {
                    if (!partlistBean.getPartna().toLowerCase().contains(key.toLowerCase())) {
                        continue;
                    }
                    filteredPartlistBeans.add(partlistBean);
                } else if (!language.equals("zh_CN") && !language.equals("zh_TW")) {
                    if (!partlistBean.getEngna().toLowerCase().contains(key.toLowerCase())) {
                        continue;
                    }
                    filteredPartlistBeans.add(partlistBean);
                } else {
                    if (!partlistBean.getPartna().toLowerCase().contains(key.toLowerCase())) {
                        continue;
                    }
                    filteredPartlistBeans.add(partlistBean);
                }
            }
            partlistAdapter.notifyDataSetChanged();
        } else {
            // Clearing and refilling keeps the list instance the adapter holds.
            filteredPartlistBeans.clear();
            filteredPartlistBeans.addAll(partlistBeans);
            partlistAdapter.notifyDataSetChanged();
        }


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
            // Finishes every tracked screen, as ib_right does.
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(MessageEvent messageEvent) {
        // Other event names are ignored.
        switch (messageEvent.getEvent()) {
            case "select_tag":
                // The event data must be a TagsBean; a different type throws ClassCastException
                // here.
                tagNo = ((TagsBean) messageEvent.getData()).getTagNo();
                selectPartListData();
                break;
        }
    }

    private void selectPartListData() {
        // Rebuilds the shown list from the full list. Any typed query is ignored, so a tag change
        // replaces a query result.
        filteredPartlistBeans.clear();
        for (int i = 0; i < partlistBeans.size(); i++) {
            PartlistBean partlistBean = partlistBeans.get(i);
            // A part passes if it has no tags, if the filter is empty, or if its tags contain
            // tagNo. For example, tagNo "T2" passes tags "T1,T2" and null, but not "T1". The
            // contains call is a plain substring test.
            if (partlistBean.getTags() == null || partlistBean.getTags().contains(tagNo) || tagNo.equals("")) {
                filteredPartlistBeans.add(partlistBean);
            }
        }
        partlistAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_item.setLayoutManager(layoutManager);
        // The adapter keeps the filteredPartlistBeans instance, so every later change to that list
        // must be followed by notifyDataSetChanged.
        partlistAdapter = new PartlistAdapter(R.layout.layout_item_list, filteredPartlistBeans, MApp.mSp.getString("LANGUAGE2", "0"));
        rv_item.setAdapter(partlistAdapter);
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, PrintActivity.class);
                // Looks the part up through the adapter's own list, so the position matches what
                // is shown after any filtering.
                intent.putExtra("data", partlistAdapter.getData().get(position));
                startActivity(intent);
            }
        });


    }

    private void partlist(String mtypeno) {
        try {
            JSONObject object = new JSONObject();
            // The request body carries the stored company number, the stored device number under
            // "fixno", and the item type. HttpUtil then adds its common fields around it.
            object.put("compno", MApp.mSp.getString("COMPNO"));
            object.put("fixno", MApp.mSp.getString("DEVNO"));
            object.put("mtypeno", mtypeno);
            object.put("appinfo", HttpUtil.commonParameters());
            JSONObject jsonParameters = HttpUtil.commonJsonParameters(object);
            // Marks the pending request as the part list. onSuccess only parses a response while
            // this is 0.
            WEB_TYPT = 0;
            // The path is appended to the stored base URL, so that URL must end with a slash. The
            // result comes back later through onSuccess or onError.
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/partlist", jsonParameters.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        try {
            JSONObject object = new JSONObject(result);
            if (TextUtils.isEmpty(object.toString())) {
                return;
            }
            if (WEB_TYPT == 0) {
                // The full list is emptied before the checks. A response without success "1" or
                // with no data leaves it empty, while the shown list keeps its old rows until the
                // next filter.
                partlistBeans.clear();
                if (TextUtils.isEmpty(object.optString("success")))
                    return;
                if (!object.optString("success").equals("1"))
                    return;
                JSONArray data = object.optJSONArray("data");
                if (data == null || data.length() == 0)
                    return;
                for (int i = 0; i < data.length(); i++) {
                    // Gson maps each array element to a PartlistBean.
                    PartlistBean bean = GsonUtils.fromJson(data.optJSONObject(i).toString(), PartlistBean.class);
                    partlistBeans.add(bean);
                }

                // Order matters: the manager sets up tag data against the new parts and returns
                // the initial tagNo, then the tabs are drawn and the list is filtered by that tag.
                tagNo = goodsActivityManager.initTagsData(tagsBeans, partlistBeans);
                goodsActivityManager.showTag(tabLayout, tagsBeans);
                selectPartListData();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        super.onError(error);
    }


    /**
     * 下载商品图片
     */
    private void downloadPic(List<PartlistBean> partlistBeans) {
        // Entries with an empty picfile are skipped.
        for (int i = 0; i < partlistBeans.size(); i++) {
            PartlistBean bean = partlistBeans.get(i);
            if (!TextUtils.isEmpty(bean.getPicfile())) {
                String imageName = bean.getPicfile();
                // Only the last path segment names the local file, so "img/p/a.png" is stored as
                // "a.png". Two URLs that end in the same name share one file.
                if (bean.getPicfile().contains("/")) {
                    String[] images = bean.getPicfile().split("/");
                    if (images.length > 0)
                        imageName = images[images.length - 1];
                }
                // An existing file is not fetched again, and nothing is fetched offline.
                if (FileUtils.isFileExists(MApp.imageFileDir + imageName)) {

                } else if (NetworkUtils.isConnected()) {
                    downloadPic(imageName, bean.getPicfile());
                }

            }
        }
    }

    private void downloadPic(String imageName, String picfileURL) {
        String filePath = MApp.imageFileDir;
        File file = new File(filePath);
        if (!file.exists()) {
            // Creates the image directory, including any missing parents, before the download
            // writes into it.
            file.mkdirs();
        }
        mHttpUtil.download(picfileURL, filePath, imageName, new HttpDownloadCallBack() {
            @Override
            public void addDisposable(Disposable d) {
                // The shared compositeDisposable is created on first use, so every download's
                // subscription is collected in one place.
                if (compositeDisposable == null) {
                    compositeDisposable = new CompositeDisposable();
                }
                compositeDisposable.add(d);
            }

            @Override
            public void onError(String msg) {
                LogUtils.e("onError 图片 下载失败 " + msg);
            }

            @Override
            public void showDialog() {

            }

            @Override
            public void hideDialog() {

            }

            @Override
            public void onNext(Progress progress) {

            }

            @Override
            public void onComplete() {
                LogUtils.e("onComplete 图片 下载完成");
                // Redraws every row once a file has finished downloading.
                partlistAdapter.notifyDataSetChanged();
            }
        });
    }
}
