/*
 * Shows the items returned for the item passed in the "data" extra, and lets the user narrow them
 * with a search box and open one. onCreate binds the header, creates the adapter over
 * filteredItemBeans and, when a network is connected, posts the query for the passed item's
 * mtypeno. onSuccess fills itemBeans from the reply and mirrors it into filteredItemBeans.
 * filterItemBeans rebuilds the shown list from itemBeans whenever the query changes. While alive,
 * the activity stays registered in HomeActivity.activities, so the "home" controls can finish
 * every registered screen at once.
 */
package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.annotation.SuppressLint;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.adapter.ItemAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.ItemBean;
import cn.dorritra.app.bluetoothprint.util.RecyclerViewNoBugLinearLayoutManager;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次只能显示一个一级品目下所有
 */
public class ItemTwoActivity extends BaseActivity {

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

    private String title;
    private ItemAdapter itemAdapter;
    private String language;
    private final List<ItemBean> itemBeans = new ArrayList<>();
    private final List<ItemBean> filteredItemBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen so ib_right and action_back_home can finish it; onDestroy removes
        // it again.
        HomeActivity.activities.add(this);

        ItemBean itemBean = getIntent().getParcelableExtra("data");
        title = getIntent().getStringExtra("title");
        // Without the bean there is no mtypeno to query, so the screen closes before any view or
        // adapter is set up.
        if (itemBean == null) {
            finish();
            return;
        }

        initActionBar(title);
        initViewData();

        // Read before initAdapter, because the adapter receives it and both filtering and tap
        // handling branch on it.
        language = MApp.mSp.getString("LANGUAGE2");

        // Must run before initQuery, because filterItemBeans calls
        // itemAdapter.notifyDataSetChanged and would fail on a null adapter.
        initAdapter();

        // Offline, no request is sent, so the list stays empty.
        if (NetworkUtils.isConnected()) {
            mtypeQuery(itemBean.getMtypeno());
        }

        initQuery();

        // Filters at once, skipping the one-second delay the text watcher applies.
        ib_query.setOnClickListener(v -> {
            filterItemBeans();
        });
    }

    @Override
    public void onDestroy() {
        // Unregisters so the static list no longer holds this activity after it is destroyed.
        HomeActivity.activities.remove(this);
        super.onDestroy();
    }

    private void initViewData() {
        tv_title.setText(title);
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        // A missing value shows as "0".
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));

        ib_left.setOnClickListener(v -> finish());
        // Finishes every registered activity, this one included.
        ib_right.setOnClickListener(v -> {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });

        // Clearing the text fires the text watcher, which restores the full list after its delay.
        ib_clear.setOnClickListener(v -> et_query.setText(""));
    }

    /**
     * 搜索
     */
    private void initQuery() {
        // The query starts empty, so this first pass copies all of itemBeans into the shown list.
        filterItemBeans();

        // One shared Runnable instance, so removeCallbacks in afterTextChanged can cancel the run
        // posted for the previous keystroke.
        Runnable runnable = this::filterItemBeans;
        et_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 每次编辑框的内容发生改变之后，我们先将这个改变事件从消息队列当中移除
                et_query.removeCallbacks(runnable);
                // 如果连续两次编辑的事件小于一秒，则不会执行handler当中的方法
                // 反之假如超过了一秒，就会执行run当中的方法
                et_query.postDelayed(runnable, 1000);
            }
        });
    }

    /**
     * Rebuilds filteredItemBeans, the list the adapter shows, in place; it must never be
     * reassigned. All spaces are stripped from the query (" a b " becomes "ab"), and matching
     * ignores case. An empty query or no loaded items shows the full list.
     */
    private void filterItemBeans() {
        String query = et_query.getText().toString().trim().replace(" ", "");
        // With no items loaded, the shown list is emptied, since itemBeans is empty.
        if (TextUtils.isEmpty(query) || itemBeans.size() <= 0) {
            filteredItemBeans.clear();
            filteredItemBeans.addAll(itemBeans);
            itemAdapter.notifyDataSetChanged();
            return;
        }

        filteredItemBeans.clear();
        for (int i = 0; i < itemBeans.size(); i++) {
            ItemBean itemBean = itemBeans.get(i);
            // With no language set, zh_CN or zh_TW, items match on getMtypena. Otherwise they
            // match on the langtxt of language entries whose langno is not "1", as ItemActivity.
            if (TextUtils.isEmpty(language)) {
                // Substring match after lower-casing both sides, e.g. query "ab" matches the name
                // "xABy".
                if (itemBean.getMtypena().toLowerCase().contains(query.toLowerCase())) {
                    filteredItemBeans.add(itemBean);
                }
            } else if (!language.equals("zh_CN") && !language.equals("zh_TW")) {
                // Items with no language entries never match while a language other than Chinese
                // is selected.
                if (itemBean.getLanguage() == null || itemBean.getLanguage().size() <= 0) {

                } else {
                    for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                        if (!TextUtils.isEmpty(itemBean.getLanguage().get(j).getLangno()) &&
                                !itemBean.getLanguage().get(j).getLangno().equals("1") &&
                                !TextUtils.isEmpty(itemBean.getLanguage().get(j).getLangtxt()) &&
                                itemBean.getLanguage().get(j).getLangtxt().toLowerCase().contains(query.toLowerCase())) {
                            filteredItemBeans.add(itemBean);
                            // Stops at the first matching entry, so an item is added at most once.
                            break;
                        }
                    }
                }
            } else {
                // zh_CN and zh_TW match on the name, the same as an empty language.
                if (itemBean.getMtypena().toLowerCase().contains(query.toLowerCase())) {
                    filteredItemBeans.add(itemBean);
                }
            }
        }

        // The adapter holds this same list, so it only needs notifying after the rebuild.
        itemAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //getMenuInflater()方法拿到一个MenuInflater对象，然后调用它的inflate()方法就可以给当前活动创建菜单
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up button closes only this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            // Closes every screen registered in HomeActivity.activities.
            case R.id.action_back_home: {
                for (int i = 0; i < HomeActivity.activities.size(); i++) {
                    HomeActivity.activities.get(i).finish();
                }
                return true;
            }
        }
        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {
        // 设置布局管理器
        LinearLayoutManager manager = new RecyclerViewNoBugLinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        // Rows are laid out in a single vertical list.
        rv_item.setLayoutManager(manager);

        // The adapter is given filteredItemBeans itself, so the lists are final and only changed
        // through clear/addAll plus notifyDataSetChanged.
        itemAdapter = new ItemAdapter(R.layout.layout_more_item_two, filteredItemBeans, language, 1);
        // 设置适配器
        rv_item.setAdapter(itemAdapter);

        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                // getData is filteredItemBeans, so the position maps to the filtered row the user
                // tapped, not to itemBeans.
                ItemBean itemBean = itemAdapter.getData().get(position);
                String languageTitle = "";
                // The last language entry with a non-empty langno and langtxt wins, unless its
                // langno is "1" or LANGUAGE2 is zh_CN or zh_TW. If none qualifies, the title falls
                // back to getMtypena. With title "A" and langtxt "B", the next title is "A\t-\tB".
                if (itemBean.getLanguage() != null && itemBean.getLanguage().size() > 0) {
                    for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                        ItemBean.LanguageBean languageBean = itemBean.getLanguage().get(j);
                        if (languageBean == null || TextUtils.isEmpty(languageBean.getLangno()) ||
                                TextUtils.isEmpty(languageBean.getLangtxt()) ||
                                language.equals("zh_CN") || language.equals("zh_TW") ||
                                languageBean.getLangno().equals("1")) {
                        } else {
                            languageTitle = title + "\t-\t" + languageBean.getLangtxt();
                        }
                    }
                }
                String nextTitle;
                if (TextUtils.isEmpty(languageTitle)) {
                    nextTitle = title + "\t-\t" + itemBean.getMtypena();
                } else {
                    nextTitle = languageTitle;
                }
                // The next screen gets the composed title and the tapped bean under the same keys
                // this activity reads.
                Intent intent = new Intent(context, ItemListActivity.class);
                intent.putExtra("title", nextTitle);
                intent.putExtra("data", itemBean);
                startActivity(intent);
            }
        });
    }

    private void mtypeQuery(String mtypeno) {
        try {
            // Request body: company number, device number sent as fixno, and the requested
            // mtypeno, all read from shared preferences except mtypeno.
            JSONObject data = new JSONObject();
            data.put("compno", MApp.mSp.getString("COMPNO"));
            data.put("fixno", MApp.mSp.getString("DEVNO"));
            data.put("mtypeno", mtypeno);
            // The object returned by commonJsonParameters replaces data and is what gets posted.
            data = HttpUtil.commonJsonParameters(data);

            // onSuccess handles the reply as this category query only while WEB_TYPT is 0.
            WEB_TYPT = 0;
            // The endpoint path is appended to the base URL saved in preferences; this activity
            // receives the result through onSuccess or onError.
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/mtype/query", data.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String data) {
        super.onSuccess(data);
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (TextUtils.isEmpty(jsonObject.toString())) {
                return;
            }
            if (WEB_TYPT == 0) {
                // Both lists are cleared before the success checks, so a reply that is
                // unsuccessful or has no data leaves them empty.
                itemBeans.clear();
                filteredItemBeans.clear();

                if (TextUtils.isEmpty(jsonObject.optString("success"))) {
                    return;
                }
                // Only a success value of exactly "1" counts as success.
                if (!jsonObject.optString("success").equals("1")) {
                    return;
                }
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray == null || jsonArray.length() == 0) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objectItem = jsonArray.optJSONObject(i);
                    // Each array element is converted to an ItemBean with Gson.
                    ItemBean bean = GsonUtils.fromJson(objectItem.toString(), ItemBean.class);
                    itemBeans.add(bean);
                }

                // The whole new list is shown; any text already in the search box is not applied
                // until the next filter run.
                filteredItemBeans.addAll(itemBeans);
                itemAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // No handling beyond the base class.
        super.onError(error);
    }

    @Override
    protected int initLayoutView() {
        // The layout supplies every view bound in ItemTwoActivity_ViewBinding.
        return R.layout.activity_item;
    }
}
