/*
 * Application subclass that sets up process-wide state at startup and exposes it through static
 * fields: preferences, storage directories, saved tags, a Bluetooth broadcast receiver, one
 * BluetoothChatService, screen adaptation, the OkGo HTTP client and the app locale. onCreate must
 * run first, because initAppLanguage and reconnectBluetooth both read mSp, which onCreate assigns.
 * On a configuration change the locale is reapplied from the saved tag and the bonded device
 * stored under Device_Address is reconnected. The OkHttp chain RSA-encrypts request bodies when
 * paramsEncode is on, or for the system info endpoint, and decrypts that endpoint's response
 * before callers read it.
 */
package cn.dorritra.app.bluetoothprint;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.bean.TagsBean;
import cn.dorritra.app.bluetoothprint.util.LanguageUtil;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.AllBluetoothStateBroadcastReceive;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothChatService;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;
import cn.dorritra.app.bluetoothprint.util.rsa.RSAUtil;
import cn.dorritra.app.bluetoothprint.util.skin.SkinManager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class MApp extends Application {

    /**
     * Created in onCreate only when still null, so an instance already held in this static field
     * is kept and reused.
     */
    public static BluetoothChatService mBluetoothChatService;
    /**
     * Preferences file named bluetoothprint, holding paramsEncode, tags_json, LANGUAGE2 and
     * Device_Address. It stays null until onCreate assigns it.
     */
    public static SPUtils mSp;
    /**
     * Both paths end in a slash, so callers can append a file name directly. onCreate creates both
     * directories if they are missing.
     */
    public static String saveFileDir;
    public static String imageFileDir;

    /**
     * Read once from preferences at startup. The HTTP interceptor checks it on every request, so a
     * later change to this field applies to the next call.
     */
    public static boolean paramsEncode;
    /**
     * Parsed from the tags_json preference. Gson yields null when nothing is stored, so readers
     * must allow for a null list.
     */
    public static  List<TagsBean> tagsBeans;
    public static ArrayList<String> mPrintListType = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY","cutblu" , 1,"");
        LogUtils.getConfig().setLogSwitch(false);
        SkinManager.getInstance().init(this);

        instance = this;
        saveFileDir = PathUtils.getInternalAppDataPath() + "/Download/file/";
        imageFileDir = PathUtils.getInternalAppDataPath() + "/Download/image/";
        // mSp has to exist before the paramsEncode and tags reads below and before
        // initAppLanguage, which all go through it.
        mSp = SPUtils.getInstance("bluetoothprint");
        FileUtils.createOrExistsDir(saveFileDir);
        FileUtils.createOrExistsDir(imageFileDir);
        paramsEncode = mSp.getBoolean("paramsEncode", false);
        String savedJson = mSp.getString("tags_json");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds TagsBean
        // objects rather than untyped maps.
        tagsBeans = new Gson().fromJson(savedJson,new TypeToken<List<TagsBean>>(){}.getType());
        startBluetoothMonitorReceiver();
        if (mBluetoothChatService == null) {
            mBluetoothChatService = new BluetoothChatService();
        }
        initAutoSize();
        initOkGo();
        // The locale is applied last, once mSp is ready, because initAppLanguage reads and may
        // write the LANGUAGE2 key.
        initAppLanguage(this);

    }


    /**
     * One receiver covers adapter on/off, bonding, connection state, ACL connect and disconnect,
     * and discovery start, finish and found events. It is registered on the Application context,
     * so it is not tied to any activity.
     */
    private void startBluetoothMonitorReceiver() {
        AllBluetoothStateBroadcastReceive bluetoothStateBroadcastReceive = new AllBluetoothStateBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(bluetoothStateBroadcastReceive, intentFilter);

    }

    private void initAutoSize() {
        // setCustomFragment(true) lets AutoSize adapt fragments as well as activities. The
        // listener only logs, and logging is switched off earlier in onCreate.
        AutoSizeConfig.getInstance().setCustomFragment(true).setOnAdaptListener(new onAdaptListener() {
            @Override
            public void onAdaptBefore(Object target, Activity activity) {
                LogUtils.d(String.format(Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName()));
            }

            @Override
            public void onAdaptAfter(Object target, Activity activity) {
                LogUtils.d(String.format(Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName()));
            }
        });
    }

    /**
     * A configuration change can reset resources to the system locale, so the saved language is
     * applied again and the stored printer is reconnected.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initAppLanguage(this);
        reconnectBluetooth();
    }
    /**
     * Maps the saved LANGUAGE2 tag to a Locale and applies it. When the tag is empty or not
     * recognised, the system language decides the locale and that choice is saved, so later calls
     * take the explicit-case path.
     */
    public static void initAppLanguage(Context context){
        String tag = mSp.getString("LANGUAGE2");
        Locale targetLocale = Locale.ENGLISH;
        String systemLanguage = Locale.getDefault().getLanguage();
        String systemDisplayName = Locale.getDefault().getDisplayName();

        // The explicit tags must stay in step with the default branch, which writes those same tag
        // strings back.
        switch (tag){
            case "zh_CN":
                targetLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh_TW":
                targetLocale = Locale.TRADITIONAL_CHINESE;
                break;
            case "ar_EG":
                // Both the saved-tag path and the system-language path build the same ("ar","EG")
                // locale for this tag. Keep them in step.
                targetLocale = new Locale("ar", "EG");
                break;
            case "da_DK":
                targetLocale = new Locale("da", "DK");
                break;
            case "de_DE":
                targetLocale = Locale.GERMANY;
                break;
            case "es_ES":
                targetLocale =new Locale("es", "ES");
                break;
            case "fr_FR":
                targetLocale = new Locale("fr", "FR");
                break;
            case "it_IT":
                targetLocale = new Locale("it", "IT");
                break;
            case "iw_IL":
                targetLocale = new Locale("iw","IL");
                break;
            case "pl_PL":
                targetLocale = new Locale("pl","PL");
                break;
            case "pt_PT":
                targetLocale = new Locale("pt","PT");
                break;
            case "ru_RU":
                targetLocale = new Locale("ru","RU");
                break;
            case "ja_JP":
                targetLocale = new Locale("ja","JP");
                break;
            case "th_TH":
                targetLocale = new Locale("th","TH");
                break;
            case "en_US":
                targetLocale = Locale.ENGLISH;
                break;

            // Example: with no saved tag on a system whose language is zh and whose display name
            // contains 繁, the result is TRADITIONAL_CHINESE and zh_TW is stored. Another zh locale
            // stores zh_CN. A language not listed, such as ko, falls back to English and stores
            // en_US.
            default:{
                if (systemLanguage.equals("zh")){
                    if (systemDisplayName.contains("繁")){
                        targetLocale = Locale.TRADITIONAL_CHINESE;
                        mSp.put("LANGUAGE2","zh_TW",true);
                    }else {
                        targetLocale = Locale.SIMPLIFIED_CHINESE;
                        mSp.put("LANGUAGE2","zh_CN",true);
                    }
                }
                else if (systemLanguage.equals("ar")){
                    targetLocale = new Locale("ar","EG");
                    mSp.put("LANGUAGE2","ar_EG",true);
                }else if (systemLanguage.equals("da")){
                    targetLocale = new Locale("da", "DK");
                    mSp.put("LANGUAGE2","da_DK",true);
                }else if (systemLanguage.equals("de")){
                    targetLocale = Locale.GERMANY;
                    mSp.put("LANGUAGE2","de_DE",true);
                }else if (systemLanguage.equals("es")){
                    targetLocale = new Locale("es", "ES");
                    mSp.put("LANGUAGE2","es_ES",true);
                }else if (systemLanguage.equals("fr")){
                    targetLocale = new Locale("fr", "FR");
                    mSp.put("LANGUAGE2","fr_FR",true);
                }else if (systemLanguage.equals("it")){
                    targetLocale = new Locale("it", "IT");
                    mSp.put("LANGUAGE2","it_IT",true);

                }else if (systemLanguage.equals("iw")){
                    targetLocale = new Locale("iw", "IL");
                    mSp.put("LANGUAGE2","iw_IL",true);

                }else if (systemLanguage.equals("pl")){
                    targetLocale = new Locale("pl", "PL");
                    mSp.put("LANGUAGE2","pl_PL",true);

                }else if (systemLanguage.equals("pt")){
                    targetLocale = new Locale("pt", "PT");
                    mSp.put("LANGUAGE2","pt_PT",true);

                }else if (systemLanguage.equals("ru")){
                    targetLocale = new Locale("ru", "RU");
                    mSp.put("LANGUAGE2","ru_RU",true);

                }else if (systemLanguage.equals("ja")){
                    targetLocale = new Locale("ja", "JP");
                    mSp.put("LANGUAGE2","ja_JP",true);

                }else if (systemLanguage.equals("th")){
                    targetLocale = new Locale("th", "TH");
                    mSp.put("LANGUAGE2","th_TH",true);
                }else{
                    targetLocale = Locale.ENGLISH;
                    mSp.put("LANGUAGE2","en_US",true);
                }
            }
        }
        // This runs on every path, both when a tag was saved and when the default was just derived
        // and persisted.
        LanguageUtil.changeAppLanguage(context,targetLocale,true);
    }
    /**
     * Reconnects the first bonded device whose address matches the saved Device_Address, then
     * stops. It does nothing if there is no adapter, if enabling the adapter is refused, if no
     * address is saved, or if no bonded device matches.
     */
    public void reconnectBluetooth(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null){
            return;
        }
        // enable() returns false when the request cannot be started, and the method gives up in
        // that case.
        if (!bluetoothAdapter.isEnabled()){
            if (!bluetoothAdapter.enable()){
                return;
            }
        }
        String deviceAddress = mSp.getString("Device_Address");
        if (!TextUtils.isEmpty(deviceAddress)){
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device: bondedDevices){
                // Addresses are compared with exact string equality, so the saved value must use
                // the same format and case that getAddress returns.
                if (device.getAddress().equals(deviceAddress) ){
                  LogUtils.d("qaz","BondState>>>" + device.getBondState());
                  BluetoothUtils.bluetoothConnect(device);
                    return;
                }
            }
        }
    }

    /**
     * Assigned at the start of onCreate so other classes can reach the Application context
     * statically.
     */
    public static MApp instance;


    /**
     * Builds one OkHttpClient with logging, the RSA interceptor, 60-second timeouts and persistent
     * cookies, then installs it as OkGo's global client.
     */
    private void initOkGo() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("UPEMS");
        // With the print level set to NONE this interceptor prints nothing, whatever the color
        // level is.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);

        // RSA-encrypts request bodies and decrypts the system info response
        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String validateUrl = request.url().toString();

                LogUtils.e("qaz","request url  =  : " + validateUrl);

                // validateUrl is captured before the request is rebuilt, so the response check
                // below uses the original URL.
                if (paramsEncode || validateUrl.contains("cut_app/app/pdaopt/system/info")) {
                    RequestBody requestBody = request.body();
                    // Requests without a body, such as GET, pass through unchanged even when
                    // encoding is on.
                    if (requestBody == null) {
                        return chain.proceed(request);
                    }
                    // The whole body is copied into memory and read as UTF-8 text, which assumes
                    // the body is textual.
                    Buffer requestBuffer = new Buffer();
                    requestBody.writeTo(requestBuffer);
                    String requestBodyStr = requestBuffer.readUtf8();
                    requestBuffer.close();

                    LogUtils.d("qaz", "request BodyStr 原文  =  : " + requestBodyStr);

                    // If encryption throws, the stack trace is printed and requestBodyStr keeps
                    // its unencrypted value for the rebuilt body.
                    try {
                        requestBodyStr = RSAUtil.encryptDatas(requestBodyStr,"YOUR_RSA_PUBLIC_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    LogUtils.d("qaz", "request BodyStr 加密  =  : " + requestBodyStr);

                    // The new body is always labelled as JSON, whatever content type the original
                    // request used.
                    RequestBody newRequestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestBodyStr);



                    // Rebuilding keeps the original URL and method and swaps in the encrypted
                    // body, then adds Host and Content-Type headers.
                    request = request.newBuilder().url(request.url())
                                         .method(request.method(),newRequestBody)
                                         .addHeader("Host", request.url().host())
                                         .addHeader("Content-Type", "application/json;charset=utf-8")
                                         .build();

                }
                Response response = chain.proceed(request);
                // Decryption applies only to the system info endpoint and only when the response
                // has a body with a declared content type.
                if (validateUrl.contains("cut_app/app/pdaopt/system/info") && response.body() != null && response.body().contentType() != null) {
                    ResponseBody responseBody = response.body();
                    MediaType responseBodyContentType = response.body().contentType();
                    // string() reads and consumes the body stream, so the response has to be
                    // rebuilt with a fresh body, or downstream readers would find it empty.
                    String responseBodyStr = responseBody.string();
                    LogUtils.d("qaz", "response string  加密  =  : " + responseBodyStr);

                    try {
                        responseBodyStr = RSAUtil.decryptDatas(responseBodyStr,"YOUR_RSA_PRIVATE_KEY");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.d("qaz", "response string  解密  =  : " + responseBodyStr);
                    // The original content type is kept on the decrypted body, so callers parse it
                    // the same way they would have parsed the raw response.
                    ResponseBody newResponseBody = ResponseBody.create(responseBodyContentType,responseBodyStr);
                    response = response.newBuilder().body(newResponseBody).build();
                }

                return response;
            }
        });

        // Read, write and connect timeouts are all 60 seconds.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);

        // Cookies are stored in SharedPreferences through SPCookieStore, so sessions survive app
        // restarts.
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));

        // OkGo is set to skip caching and to retry failed requests three times, using the client
        // built above.
        OkGo.getInstance().init(this)
                          .setOkHttpClient(builder.build())
                          .setCacheMode(CacheMode.NO_CACHE)
                          .setCacheTime(-1L)
                          .setRetryCount(3);
    }


}
