/*
 * Wraps OkGo HTTP calls in RxJava so that string requests (JSON post, form post, multipart upload,
 * get) run on the IO scheduler and report to an HttpCallBack on the Android main thread. A
 * download turns a FileCallback into a stream of Progress events. Every request hands its
 * Disposable to the caller's callback through addDisposable, so the caller can cancel the request
 * later. Static helpers build an ampersand-joined key=value string and the shared request fields,
 * read from MApp.mSp and AppUtils.
 */
package cn.dorritra.app.bluetoothprint.util.http;

import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.MApp;

import com.blankj.utilcode.util.AppUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe: 网络请求 OKGo
 */

public class HttpUtil {
    /**
     * The one shared instance, returned by getInstance.
     */
    private static HttpUtil httpUtil;

    /**
     * Creates the instance the first time the field is null and returns that same object on every
     * later call.
     */
    public static HttpUtil getInstance() {
        if (httpUtil == null) {
            synchronized (HttpUtil.class) {
                httpUtil = new HttpUtil();
            }
        }
        return httpUtil;
    }

    /**
     * postJson
     * @param url
     * @param json
     * @param httpCallBack
     */
    public void postJson(String url, String json, final HttpCallBack httpCallBack) {
        // The JSON string goes out as the request body. StringConvert reads the response body as
        // text, and ObservableResponse makes the call an Observable of Response<String>. The
        // network work runs on Schedulers.io, and observeOn moves every callback below onto the
        // main thread.
        OkGo.<String>post(url)
                .upJson(json)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Runs before the request starts. The dialog appears first, and the
                        // Disposable is passed on so the caller can cancel the call and its
                        // callbacks.
                        httpCallBack.showDialog();
                        httpCallBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        // On success hideDialog runs here and again in onComplete, so
                        // HttpCallBack.hideDialog must allow being called twice.
                        httpCallBack.hideDialog();
                        httpCallBack.onSuccess(stringResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallBack.hideDialog();
                        // getMessage may be null for exceptions that carry no message, so onError
                        // must accept a null string.
                        httpCallBack.onError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        httpCallBack.hideDialog();
                    }
                });
    }

    /**
     * post
     * @param url
     * @param params
     * @param httpCallBack
     */
    public void postParams(String url, Map<String,String> params, final HttpCallBack httpCallBack) {
        // Sends each map entry as a form field. Apart from that, the flow is the same as postJson:
        // the request runs on IO, and the dialog and callbacks are handled on the main thread.
        OkGo.<String>post(url)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        httpCallBack.showDialog();
                        httpCallBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        httpCallBack.hideDialog();
                        httpCallBack.onSuccess(stringResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallBack.hideDialog();
                        httpCallBack.onError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        httpCallBack.hideDialog();
                    }
                });
    }

    /**
     * 下载
     * @param url
     * @param destDir 保存路径
     * @param fileName 文件名
     * @param httpDownloadCallBack
     */
    public void download(String url, String destDir, String fileName, final HttpDownloadCallBack httpDownloadCallBack) {
       // A null or empty url returns at once. No dialog is shown and no callback method is called.
       if (TextUtils.isEmpty(url)) {
           return;
       }

        // There is no subscribeOn, so this block runs on the thread that subscribes. The
        // FileCallback methods are where events get emitted.
        Observable.<Progress>create(emitter -> {
            // OkGo is initialized with the application instance before each download is built.
            OkGo.getInstance().init(MApp.instance);
            // Disposing the subscription cancels the transfer, and the file writing with it.
            emitter.setCancellable(() -> OkGo.getInstance().cancelTag(emitter));
            // Tagging with this emitter makes cancelTag in the cancellable match only this
            // download.
            OkGo.get(url)
                    .tag(emitter)
                    .execute(new FileCallback(destDir, fileName) {
                        @Override
                        public void onSuccess(Response<File> response) {
                            // Completion carries no value. The written file is found through
                            // destDir and fileName, which the caller already holds.
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Response<File> response) {
                            // Forwards the failure OkGo recorded. If forwarding throws, a plain
                            // Error with a fixed message is emitted instead.
                            try {
                                emitter.onError(response.getException());
                            } catch (Exception e) {
                                e.printStackTrace();
                                emitter.onError(new Error("网络错误"));
                            }
                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            // Each progress update from OkGo is emitted. observeOn below delivers
                            // it to the main thread.
                            emitter.onNext(progress);
                        }
                    });

        }).doOnSubscribe(disposable -> {})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Progress>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The dialog stays up through all progress events and is hidden only in
                        // onError or onComplete.
                        httpDownloadCallBack.showDialog();
                        httpDownloadCallBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(Progress progress) {
                        httpDownloadCallBack.onNext(progress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        httpDownloadCallBack.hideDialog();
                        httpDownloadCallBack.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        httpDownloadCallBack.hideDialog();
                        httpDownloadCallBack.onComplete();
                    }
                });
    }

    /**
     * upload
     * @param url
     * @param files
     * @param httpCallBack
     */
    public void upload(String url, List<File> files, final HttpCallBack httpCallBack) {
        // Every file in the list is sent in a multipart body under the same field name "file". The
        // response is handled as in postJson.
        OkGo.<String>post(url)
                .addFileParams("file",files)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        httpCallBack.showDialog();
                        httpCallBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        httpCallBack.hideDialog();
                        httpCallBack.onSuccess(stringResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallBack.hideDialog();
                        httpCallBack.onError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        httpCallBack.hideDialog();
                    }
                });
    }

    /**
     * get
     * @param url
     * @param httpCallBack
     */
    public void get(String url, final HttpCallBack httpCallBack) {
        // A plain GET with no parameters. Any query string must already be in url, for example one
        // built by getKeyValueString.
        OkGo.<String>get(url)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // As in the other requests, the dialog is shown and the Disposable
                        // registered before the network call starts.
                        httpCallBack.showDialog();
                        httpCallBack.addDisposable(d);
                    }

                    @Override
                    public void onNext(Response<String> stringResponse) {
                        httpCallBack.hideDialog();
                        httpCallBack.onSuccess(stringResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        httpCallBack.hideDialog();
                        httpCallBack.onError(e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        httpCallBack.hideDialog();
                    }
                });
    }

    /**
     * A mutable key/value pair. getKeyValueString reads these pairs, in list order, to build its
     * output.
     */
    public static class KeyValueBean {
        private String key;
        private String value;

        public KeyValueBean() {
        }

        public KeyValueBean(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "KeyValueEntity{" +
                    "key='" + key + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }

    /**
     * 获取key,value字符串
     * @param list
     * @return
     */
    public static String getKeyValueString(List<KeyValueBean> list) {
        // Joins the pairs as key=value with "&" between them, without URL-encoding. For example,
        // [(a,1),(b,2)] gives "a=1&b=2". An empty list gives "". A null key or value is written as
        // the text "null".
        StringBuilder stringBuilder = new StringBuilder();

        // A null list or a null element throws inside the loop. The catch then returns whatever
        // was built before the failure: "" for a null list, or "a=1" if the second element is
        // null.
        try {
            int index = 0;
            for (KeyValueBean kv : list) {
                // The separator goes before every pair except the first, so there is no leading or
                // trailing "&".
                if (index > 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(kv.getKey());
                stringBuilder.append('=');
                stringBuilder.append(kv.getValue());
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    /**
     * Reads the stored values under fixed keys from MApp.mSp and adds the app version name. It
     * returns them as a JSON string with lowercase field names.
     */
    public static String commonParameters() throws JSONException {
        String mode = MApp.mSp.getString("MODE");
        String sver = MApp.mSp.getString("SVER");
        String hver = MApp.mSp.getString("HVER");
        String appver = AppUtils.getAppVersionName();
        String pid = MApp.mSp.getString("PID");
        String pghead = MApp.mSp.getString("PGHEAD");
        String devno = MApp.mSp.getString("DEVNO");
        String compno = MApp.mSp.getString("COMPNO");

        JSONObject json = new JSONObject();
        // If mSp.getString returns null for a key, org.json's put removes that field instead of
        // writing null, so the field is left out of the result.
        json.put("mode", mode);
        json.put("sver", sver);
        json.put("hver", hver);
        json.put("appver", appver);
        json.put("pid", pid);
        // The channel is a fixed literal and is not read from storage.
        json.put("channel", "80000001");
        json.put("pghead", pghead);
        json.put("devno", devno);
        json.put("compno", compno);
        return json.toString();
    }

    /**
     * Adds the fields to the object passed in and returns that same object. The caller's JSON is
     * changed in place, and the call can be chained.
     */
    public static JSONObject commonJsonParameters(JSONObject json) throws JSONException {
        json.put("appType", "b");
        // The version code is stored as a number, while the version name on the next line is
        // stored as a string.
        json.put("appVersion", AppUtils.getAppVersionCode());
        json.put("appVersionName", AppUtils.getAppVersionName());
        //  当前语言
        String lang = MApp.mSp.getString("LANGUAGE2");
        // The language comes from the stored value under "LANGUAGE2". A null value leaves "lang"
        // out of the object, because put removes the field.
        json.put("lang", lang);
        return json;
    }
}
