// Plain stand-in for the zbar scanner's QrConfig (cn.bertsir.zbarLibary:zbarlibary, not served):
// the scanner settings the app makes, held as given.
package cn.bertsir.zbar;

/**
 * The Builder setters write straight into one QrConfig that create() returns, so every field the
 * app never sets keeps Java's zero, false or null.
 */
public class QrConfig {
    public String desText, titleText, openAlbumText;
    public boolean showDes, showLight, showTitle, showAlbum, playSound, needCrop, onlyCenter;
    public boolean showZoom, autoZoom, fingerZoom, doubleEngine, looperScan;
    public int cornerColor, lineColor, lineSpeed, scanType, scanViewType, customBarcodeFormat;
    public int titleBackgroundColor, titleTextColor, screenOrientation, looperWaitTime;

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setDesText(String text) { config.desText = text; return this; }
        public Builder setShowDes(boolean show) { config.showDes = show; return this; }
        public Builder setShowLight(boolean show) { config.showLight = show; return this; }
        public Builder setShowTitle(boolean show) { config.showTitle = show; return this; }
        public Builder setShowAlbum(boolean show) { config.showAlbum = show; return this; }
        public Builder setCornerColor(int color) { config.cornerColor = color; return this; }
        public Builder setLineColor(int color) { config.lineColor = color; return this; }
        public Builder setLineSpeed(int speed) { config.lineSpeed = speed; return this; }
        public Builder setScanType(int type) { config.scanType = type; return this; }
        public Builder setScanViewType(int type) { config.scanViewType = type; return this; }
        public Builder setCustombarcodeformat(int format) { config.customBarcodeFormat = format; return this; }
        public Builder setPlaySound(boolean play) { config.playSound = play; return this; }
        public Builder setNeedCrop(boolean crop) { config.needCrop = crop; return this; }
        public Builder setIsOnlyCenter(boolean onlyCenter) { config.onlyCenter = onlyCenter; return this; }
        public Builder setTitleText(String text) { config.titleText = text; return this; }
        public Builder setTitleBackgroudColor(int color) { config.titleBackgroundColor = color; return this; }
        public Builder setTitleTextColor(int color) { config.titleTextColor = color; return this; }
        public Builder setShowZoom(boolean zoom) { config.showZoom = zoom; return this; }
        public Builder setAutoZoom(boolean zoom) { config.autoZoom = zoom; return this; }
        public Builder setFingerZoom(boolean zoom) { config.fingerZoom = zoom; return this; }
        public Builder setScreenOrientation(int orientation) { config.screenOrientation = orientation; return this; }
        public Builder setDoubleEngine(boolean doubleEngine) { config.doubleEngine = doubleEngine; return this; }
        public Builder setOpenAlbumText(String text) { config.openAlbumText = text; return this; }
        public Builder setLooperScan(boolean looper) { config.looperScan = looper; return this; }
        public Builder setLooperWaitTime(int time) { config.looperWaitTime = time; return this; }

        public QrConfig create() {
            return config;
        }
    }
}
