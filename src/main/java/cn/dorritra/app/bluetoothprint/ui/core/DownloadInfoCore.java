package cn.dorritra.app.bluetoothprint.ui.core;

import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.event.MessageEvent;
import cn.dorritra.app.bluetoothprint.util.AppUtil;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfoCore {

   public final static String DownloadInfo = "DownloadInfo";
    /**
     * 下载升级信息
     *
     * @param baseUrl 加载url
     * @param tag 任务标记tag
     */
    public void downloadInfo(String baseUrl,boolean bin, String tag) {
        JSONObject jsonObject = new JSONObject();
        try {
            String versionCode = AppUtil.getAppVersionCode(MApp.instance);
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonObject.put("type", "b");
            jsonObject.put("version", versionCode);
            JSONObject params = HttpUtil.commonJsonParameters(jsonObject);
            OkGo.<String>post(baseUrl + "cut_app/app/pdaopt/apk/list")
                    .upJson(params)
                    .tag(tag)
                    .execute(new StaticStringCallback(bin));
        } catch (JSONException e) {
            // On a JSON error, nothing is sent and NET_IS_OK is left unchanged.
            e.printStackTrace();
        }
    }

    static class StaticStringCallback extends StringCallback {

        boolean bin;

        public StaticStringCallback(boolean bin) {
            this.bin = bin;
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            // Any transport or HTTP failure marks the network as down.
            MApp.mSp.put("NET_IS_OK", false);
        }

        @Override
        public void onSuccess(Response<String> response) {
            String data = response.body();
            // An empty body returns before the flag is touched, so NET_IS_OK keeps its previous
            // value.
            if (TextUtils.isEmpty(data))
                return;
            // Any non-empty body counts as a reachable network, even when success is not "1".
            MApp.mSp.put("NET_IS_OK", true);
            try {
                JSONObject json = new JSONObject(data);
                if (TextUtils.isEmpty(json.optString("success")))
                    return;
                if (!json.optString("success").equals("1"))
                    return;
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray == null || jsonArray.length() == 0)
                    return;
                if (jsonArray.length() > 0) {
                    // Only the first entry is published; later entries are ignored.
                    JSONObject info = jsonArray.getJSONObject(0);
                    EventBus.getDefault().post(new MessageEvent<>(DownloadInfo,info));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body resets the flag that was set to true just above.
                MApp.mSp.put("NET_IS_OK", false);
            }
        }
    }
}
