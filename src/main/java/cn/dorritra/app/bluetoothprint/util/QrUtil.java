/*
 * Builds scanner settings for the zbar library's QrConfig. create(Context) gives the same settings
 * as create(context, true), with the album button, crop after album pick and double-engine
 * recognition. create(context, false) drops those three and uses its own scan type, view type,
 * description and title strings. All three configs share the portrait orientation, white frame and
 * scan line, black title bar, sound on success, centre-only recognition, and zoom and continuous
 * scanning turned off.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import cn.bertsir.zbar.QrConfig;
import cn.dorritra.app.bluetoothprint.R;

/**
 * Holds no state, so any instance gives the same configs.
 */
public class QrUtil {
    /**
     * Keeps its own copy of the builder chain, so editing the multiPurpose branch below does not
     * change what this method returns.
     */
    public QrConfig create(Context context) {
        // The context is used only to read string resources, which getString resolves in that
        // context's current locale.
        return new QrConfig.Builder()
                .setDesText(context.getString(R.string.qr_text_0))//扫描框下文字
                .setShowDes(false)//是否显示扫描框下面文字
                .setShowLight(true)//显示手电筒按钮
                .setShowTitle(true)//显示Title
                .setShowAlbum(true)//显示从相册选择按钮
                .setCornerColor(Color.WHITE)//设置扫描框颜色
                .setLineColor(Color.WHITE)//设置扫描线颜色
                .setLineSpeed(3 * 1000)//设置扫描线速度
                .setScanType(3)//设置扫码类型（二维码，条形码，全部，自定义，默认为二维码）
                .setScanViewType(1)//设置扫描框类型（二维码为正方形，条形码为矩形，默认为二维码）
                .setCustombarcodeformat(25)//此项只有在扫码类型为自定义时才有效
                .setPlaySound(true)//是否扫码成功后bibi
                .setNeedCrop(true)//从相册选择二维码之后再次截取二维码
                .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
                .setTitleText(context.getString(R.string.qr_text_1))//设置Title文字
                .setTitleBackgroudColor(Color.BLACK)//设置状态栏颜色
                .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                .setShowZoom(false)//是否开启变焦，默认关闭
                .setAutoZoom(false)//是否开启自动变焦，默认关闭（需要先开启变焦）
                .setFingerZoom(false)//是否开启双指变焦，默认关闭（需要先开启变焦）
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置屏幕方向
                .setDoubleEngine(true)//双引擎识别
                .setOpenAlbumText(context.getString(R.string.qr_text_2))//打开相册时的弹出选项中文字，默认为分割线（推荐在双引擎识别时使用）
                .setLooperScan(false)//是否连扫
                .setLooperWaitTime(5 * 1000)//连扫间隔时间
                .create();
    }

    /**
     * @param context
     * @param multiPurpose 扫码类型 true 多功能扫码
     */
    public QrConfig create(Context context, boolean multiPurpose) {
        // Filled by exactly one branch below and returned unchanged.
        QrConfig qrConfig;
        // When true, every setting matches create(Context): scan type 3, view type 1, album shown,
        // crop on and double engine on.
        if (multiPurpose) {
            qrConfig = new QrConfig.Builder()
                    .setDesText(context.getString(R.string.qr_text_0))//扫描框下文字
                    .setShowDes(false)//是否显示扫描框下面文字
                    .setShowLight(true)//显示手电筒按钮
                    .setShowTitle(true)//显示Title
                    .setShowAlbum(true)//显示从相册选择按钮
                    .setCornerColor(Color.WHITE)//设置扫描框颜色
                    .setLineColor(Color.WHITE)//设置扫描线颜色
                    .setLineSpeed(3 * 1000)//设置扫描线速度
                    .setScanType(3)//设置扫码类型（二维码，条形码，全部，自定义，默认为二维码）
                    .setScanViewType(1)//设置扫描框类型（二维码为正方形，条形码为矩形，默认为二维码）
                    .setCustombarcodeformat(25)//此项只有在扫码类型为自定义时才有效
                    .setPlaySound(true)//是否扫码成功后bibi
                    .setNeedCrop(true)//从相册选择二维码之后再次截取二维码
                    .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
                    .setTitleText(context.getString(R.string.qr_text_1))//设置Title文字
                    .setTitleBackgroudColor(Color.BLACK)//设置状态栏颜色
                    .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                    .setShowZoom(false)//是否开启变焦，默认关闭
                    .setAutoZoom(false)//是否开启自动变焦，默认关闭（需要先开启变焦）
                    .setFingerZoom(false)//是否开启双指变焦，默认关闭（需要先开启变焦）
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置屏幕方向
                    .setDoubleEngine(true)//双引擎识别
                    .setOpenAlbumText(context.getString(R.string.qr_text_2))//打开相册时的弹出选项中文字，默认为分割线（推荐在双引擎识别时使用）
                    .setLooperScan(false)//是否连扫
                    .setLooperWaitTime(5 * 1000)//连扫间隔时间
                    .create();
        } else {
            // Differs from the true branch in seven settings: description qr_text_3, title
            // qr_text_4, no album button, scan type 2, view type 2, no crop and a single engine.
            // setOpenAlbumText still receives qr_text_2 even though the album button is off.
            qrConfig = new QrConfig.Builder()
                    .setDesText(context.getString(R.string.qr_text_3))//扫描框下文字
                    .setShowDes(false)//是否显示扫描框下面文字
                    .setShowLight(true)//显示手电筒按钮
                    .setShowTitle(true)//显示Title
                    .setShowAlbum(false)//显示从相册选择按钮
                    .setCornerColor(Color.WHITE)//设置扫描框颜色
                    .setLineColor(Color.WHITE)//设置扫描线颜色
                    .setLineSpeed(3 * 1000)//设置扫描线速度
                    .setScanType(2)//设置扫码类型（二维码，条形码，全部，自定义，默认为二维码）
                    .setScanViewType(2)//设置扫描框类型（二维码为正方形，条形码为矩形，默认为二维码）
                    .setCustombarcodeformat(25)//此项只有在扫码类型为自定义时才有效
                    .setPlaySound(true)//是否扫码成功后bibi
                    .setNeedCrop(false)//从相册选择二维码之后再次截取二维码
                    .setIsOnlyCenter(true)//是否只识别框中内容(默认为全屏识别)
                    .setTitleText(context.getString(R.string.qr_text_4))//设置Title文字
                    .setTitleBackgroudColor(Color.BLACK)//设置状态栏颜色
                    .setTitleTextColor(Color.WHITE)//设置Title文字颜色
                    .setShowZoom(false)//是否开启变焦，默认关闭
                    .setAutoZoom(false)//是否开启自动变焦，默认关闭（需要先开启变焦）
                    .setFingerZoom(false)//是否开启双指变焦，默认关闭（需要先开启变焦）
                    .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//设置屏幕方向
                    .setDoubleEngine(false)//双引擎识别
                    .setOpenAlbumText(context.getString(R.string.qr_text_2))//打开相册时的弹出选项中文字，默认为分割线（推荐在双引擎识别时使用）
                    .setLooperScan(false)//是否连扫
                    .setLooperWaitTime(5 * 1000)//连扫间隔时间
                    .create();

        }
        // Each call builds a new QrConfig, and nothing is cached between calls.
        return qrConfig;
    }
}
