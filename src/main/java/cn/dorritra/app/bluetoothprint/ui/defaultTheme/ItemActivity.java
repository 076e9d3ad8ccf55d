/*
 * Shows the types under a parent item, fetched from a server endpoint, in a three-column grid that
 * a text box filters. onCreate reads the "data" and "title" extras, sets up the header and the
 * adapter, posts the query when the network is connected, and then wires the filter. onSuccess
 * fills itemBeans and copies it into filteredItemBeans, which filterItemBeans rebuilds after each
 * pause in typing or each tap on the query button. Tapping a cell opens ItemTwoActivity with a
 * title built from that cell's language entries. Each instance adds itself to
 * HomeActivity.activities on create and removes itself on destroy, so the home buttons can finish
 * every screen in that list.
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
import cn.dorritra.app.bluetoothprint.adapter.ItemAdapter;
import cn.dorritra.app.bluetoothprint.base.BaseActivity;
import cn.dorritra.app.bluetoothprint.bean.ItemBean;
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
 * Shows one parent item's types in a grid with a text filter. itemBeans holds the full server
 * list, and filteredItemBeans holds the subset handed to the adapter.
 */
public class ItemActivity extends BaseActivity {
    /**
     * Created in initAdapter and used by filterItemBeans, so it must exist before any filter runs.
     */
    private ItemAdapter itemAdapter;
    private List<ItemBean> itemBeans = new ArrayList<>();
    private List<ItemBean> filteredItemBeans = new ArrayList<>();
    private String title;
    /**
     * Read from the "LANGUAGE2" preference. filterItemBeans matches on getMtypena when this is
     * empty, "zh_CN" or "zh_TW", and on language entries for any other value.
     */
    private String language;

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

    @Override
    protected int initLayoutView() {
        return R.layout.activity_item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in the shared list lets ib_right and action_back_home finish this screen
        // together with the others in the list.
        HomeActivity.activities.add(this);

        ItemBean itemBean = getIntent().getParcelableExtra("data");
        title = getIntent().getStringExtra("title");

        // Without the parent item there is nothing to query, so the screen closes before any view
        // or request is set up.
        if (itemBean == null) {
            finish();
            return;
        }

        initActionBar(title);
        initViewData();

        language = MApp.mSp.getString("LANGUAGE2");

        // initAdapter must run before initQuery, because initQuery filters at once and
        // filterItemBeans calls itemAdapter.notifyDataSetChanged.
        initAdapter();

        // When offline no request is sent, so itemBeans stays empty and the grid shows nothing.
        if (NetworkUtils.isConnected()) {
            mtypeQuery(itemBean.getMtypeno());
        }

        initQuery();

        // A tap filters at once instead of waiting for the one-second delay that typing uses.
        ib_query.setOnClickListener(view -> {
            filterItemBeans();
        });

    }

    @Override
    public void onDestroy() {
        HomeActivity.activities.remove(this);

        super.onDestroy();
    }

    private void initViewData() {
        tv_title.setText(title);
        tv_devno.setText(MApp.mSp.getString("DEVNO"));
        // The balance and used counts show "0" when nothing is stored under their keys.
        tv_balaqty.setText(MApp.mSp.getString("balaqty", "0"));
        tv_useqty.setText(MApp.mSp.getString("useqty", "0"));

        ib_left.setOnClickListener(view -> {
            finish();
        });

        ib_right.setOnClickListener(view -> {
            // Finishes every activity in the shared list, this one included, which returns to the
            // screen below them.
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
        });

        ib_clear.setOnClickListener(view -> {
            // Clearing the text fires afterTextChanged, so the full list returns after the
            // one-second delay.
            et_query.setText("");
        });
    }

    private void initQuery() {
        // The first call brings filteredItemBeans in line with itemBeans before any text is typed.
        filterItemBeans();
        // A single Runnable instance is needed so that removeCallbacks can cancel the one posted
        // earlier.
        Runnable runnable = () -> {
            filterItemBeans();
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
                // Re-filter one second after typing stops
                et_query.removeCallbacks(runnable);
                // For example, typing "abc" quickly posts three times, but each post cancels the
                // one before, so one filter runs 1000 ms after the "c".
                et_query.postDelayed(runnable, 1000);
            }
        });
    }

    private void filterItemBeans() {
        // All spaces are removed, not only those at the ends, so "  a b " becomes "ab" and matches
        // a name that contains "ab".
        String query = et_query.getText().toString().trim().replace(" ", "");
        // An empty query, or no loaded items, restores the full list instead of filtering.
        if (TextUtils.isEmpty(query) || itemBeans.size() <= 0) {
            filteredItemBeans.clear();
            filteredItemBeans.addAll(itemBeans);
            itemAdapter.notifyDataSetChanged();
        } else {
            filteredItemBeans.clear();
            for (int i = 0; i < itemBeans.size(); i++) {
                ItemBean itemBean = itemBeans.get(i);
                if (TextUtils.isEmpty(language)) {
                    // The match ignores case, so the query "BO" matches "ribbon".
                    if (itemBean.getMtypena().toLowerCase().contains(query.toLowerCase())) {
                        filteredItemBeans.add(itemBean);
                    }
                } else {
                    // Outside zh_CN and zh_TW, only language entries whose langno is not "1" (the
                    // names the grid shows) are searched. Items without such an entry never match,
                    // and an item is added once, at its first matching entry. Chinese matches on
                    // getMtypena.
                    if (!language.equals("zh_CN") && !language.equals("zh_TW")) {
                        if (itemBean.getLanguage() != null && itemBean.getLanguage().size() > 0) {
                            for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                                if (!TextUtils.isEmpty(itemBean.getLanguage().get(j).getLangno())) {
                                    if (!itemBean.getLanguage().get(j).getLangno().equals("1")) {
                                        if (!TextUtils.isEmpty(itemBean.getLanguage().get(j).getLangtxt()) && itemBean.getLanguage().get(j).getLangtxt().toLowerCase().contains(query.toLowerCase())) {
                                            filteredItemBeans.add(itemBean);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (itemBean.getMtypena().toLowerCase().contains(query.toLowerCase())) {
                            filteredItemBeans.add(itemBean);
                        }
                    }
                }
            }
            // The adapter is told of the change once, after the whole list has been rebuilt.
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_back_home) {
            for (int i = 0; i < HomeActivity.activities.size(); i++) {
                HomeActivity.activities.get(i).finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initAdapter() {
        // Three cells per row, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_item.setLayoutManager(gridLayoutManager);

        // The adapter receives filteredItemBeans. Filters and responses change that list in place
        // and then notify.
        itemAdapter = new ItemAdapter(R.layout.layout_more_item, filteredItemBeans, language);
        rv_item.setAdapter(itemAdapter);
        rv_item.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int pos) {
                // The position indexes the adapter's data, which is filteredItemBeans, so a tap
                // maps to the filtered item and not to itemBeans.
                ItemBean itemBean = itemAdapter.getData().get(pos);
                String nextTitle = "";
                // The loop does not break, so the last qualifying entry wins: with entries whose
                // langno is "1", "2" and "3", all with text, the title uses the text of the "3"
                // entry. Under zh_CN or zh_TW no entry qualifies.
                if (itemBean.getLanguage() != null && itemBean.getLanguage().size() > 0) {
                    for (int j = 0; j < itemBean.getLanguage().size(); j++) {
                        ItemBean.LanguageBean languageBean = itemBean.getLanguage().get(j);
                        if (languageBean != null) {
                            if (!TextUtils.isEmpty(languageBean.getLangno())) {
                                if (!TextUtils.isEmpty(languageBean.getLangtxt())) {
                                    if (!language.equals("zh_CN") && !language.equals("zh_TW")) {
                                        if (!languageBean.getLangno().equals("1")) {
                                            nextTitle = title + "\t-\t" + languageBean.getLangtxt();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Falls back to getMtypena when no language entry supplied a name, e.g.
                // "Parent\t-\tChild".
                if (TextUtils.isEmpty(nextTitle)) {
                    nextTitle = title + "\t-\t" + itemBean.getMtypena();
                }

                // The next screen receives the combined title and the tapped item as its "data"
                // extra.
                Intent itemTwoIntent = new Intent(context, ItemTwoActivity.class);
                itemTwoIntent.putExtra("title", nextTitle);
                itemTwoIntent.putExtra("data", itemBean);
                startActivity(itemTwoIntent);
            }

        });
    }

    /**
     * Builds a body from the stored company number and device number plus the given mtypeno, wraps
     * it with commonJsonParameters and posts it to the stored base URL. If a JSONException occurs,
     * it is only logged and no request is sent.
     */
    private void mtypeQuery(String itemNo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonObject.put("mtypeno", itemNo);
            JSONObject jsonParameters = HttpUtil.commonJsonParameters(jsonObject);

            // Set before posting so that onSuccess knows this response answers the type query.
            WEB_TYPT = 0;
            mHttpUtil.postJson(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/mtype/query", jsonParameters.toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String bodyData) {
        super.onSuccess(bodyData);
        try {
            JSONObject jsonObject = new JSONObject(bodyData);
            if (TextUtils.isEmpty(jsonObject.toString())) {
                return;
            }

            if (WEB_TYPT == 0) {
                // Both lists are emptied before the checks, so every response to this query
                // replaces the earlier data. The checks that follow return when success is not "1"
                // or when data is missing or empty.
                itemBeans.clear();
                filteredItemBeans.clear();
                if (TextUtils.isEmpty(jsonObject.optString("success"))) return;
                if (!jsonObject.optString("success").equals("1")) return;
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray == null || jsonArray.length() == 0) return;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into a string and parsed into an ItemBean
                    // with Gson.
                    ItemBean itemBean = GsonUtils.fromJson(jsonArray.optJSONObject(i).toString(), ItemBean.class);
                    itemBeans.add(itemBean);
                }
                // The new data is shown in full, without applying any text already in the query
                // box.
                filteredItemBeans.addAll(itemBeans);
                itemAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // A body that is not valid JSON is logged, and the lists keep their current contents.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String ex) {
        // Errors are left to the base class, and the grid keeps its current contents.
        super.onError(ex);
    }
}
