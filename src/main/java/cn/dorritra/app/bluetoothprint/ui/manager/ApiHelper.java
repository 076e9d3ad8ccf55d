/*
 * Sends two POST requests to paths under the stored "URL" base. Each body carries the company and
 * device numbers from MApp.mSp plus whatever HttpUtil.commonJsonParameters adds. Results arrive
 * asynchronously in the static callbacks, which write into MApp's static fields and MApp.mSp
 * instead of returning values: systemInfo sets the paramsEncode flag, and getTags fills
 * MApp.tagsBeans and caches the raw JSON. Both requests carry the same TAG, so release cancels
 * whatever is still pending.
 */
package cn.dorritra.app.bluetoothprint.ui.manager;

import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.bean.TagsBean;
import cn.dorritra.app.bluetoothprint.util.http.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {

    private static final String TAG = ApiHelper.class.getSimpleName();

    public void getTags() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonObject = HttpUtil.commonJsonParameters(jsonObject);

            OkGo.<String>post(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/mtype/queryTags")
                    .upJson(jsonObject)
                    .tag(TAG)
                    .execute(new TagsCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void systemInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("compno", MApp.mSp.getString("COMPNO"));
            jsonObject.put("fixno", MApp.mSp.getString("DEVNO"));
            jsonObject = HttpUtil.commonJsonParameters(jsonObject);

            OkGo.<String>post(MApp.mSp.getString("URL") + "cut_app/app/pdaopt/system/info")
                    .upJson(jsonObject.toString())
                    .tag(TAG)
                    .execute(new SystemInfoCallback());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // TAG is static, so this cancels requests started by every ApiHelper instance, not just
        // this one.
        OkGo.getInstance().cancelTag(TAG);
    }

    private static class SystemInfoCallback extends StringCallback {
        @Override
        public void onSuccess(Response<String> response) {
            String body = response.body();
            if (TextUtils.isEmpty(body)) return;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The response counts only when its "success" field is the string "1". An empty body,
            // unparsable JSON or any other value leaves the stored flag unchanged.
            if (jsonObject == null || TextUtils.isEmpty(jsonObject.optString("success"))) return;
            if (!jsonObject.optString("success").equals("1")) return;

            JSONObject data = jsonObject.optJSONObject("data");
            boolean paramsEncode = data.optBoolean("paramsEncode");
            // The flag is kept both in MApp.mSp and in the static MApp.paramsEncode, so later code
            // can read it from either place.
            MApp.mSp.put("paramsEncode", paramsEncode);
            MApp.paramsEncode = paramsEncode;
        }
    }

    private static class TagsCallback extends StringCallback {
        @Override
        public void onSuccess(Response<String> response) {
            String body = response.body();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (TextUtils.isEmpty(jsonObject.optString("success"))) return;
            if (!jsonObject.optString("success").equals("1")) return;
            // "data" is read as text and parsed by Gson as a JSON array of TagsBean; the same text
            // is cached under "tags_json".
            String tags = jsonObject.optString("data");

            Gson gson = new Gson();
            MApp.tagsBeans = gson.fromJson(tags, new TypeToken<List<TagsBean>>() {
            }.getType());
            MApp.mSp.put("tags_json", tags);
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
        }
    }

}
