/*
 * Turns a cut-outline text file into two preview bitmaps for the editor. doInBackground reads the
 * file at the given path. parseCutFile takes a header with a 15-character key and encoded width
 * and height, builds a digit table from the key with Cmd_GetPassWordCut, and maps every encoded
 * coordinate back through that table with convertNumber. analysisPltFile then groups the points
 * into U-started strokes and draws them twice, on 4800x7200 and 4800x7600 canvases, each scaled to
 * a quarter. widthPrint and heightPrint are written by parseCutFile before drawPaths reads them.
 * onPostExecute hides the progress dialog and passes both results to
 * EditImageActivity.updateBitmap.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.EditImageActivity;
import cn.dorritra.app.bluetoothprint.util.TipsUtil;
import cn.dorritra.app.bluetoothprint.util.UiUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The single parameter is a file path; the result is the 180-size outline, or null on any failure.
 */
public class AnalysisTask extends AsyncTask<String, Integer, Bitmap> {

    private final Context mContext;
    /**
     * Decoded outline size. parseCutFile sets it, and analysisPltFile and drawPaths use it to
     * center and mirror the points, so it must be set before drawing.
     */
    private int widthPrint;
    private int heightPrint;
    private final String TAG = "AnalysisTask";

    public AnalysisTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        return loadCutFile(strings[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog opened here is closed in onPostExecute.
        TipsUtil.getInstance().showDialog(mContext, mContext.getString(R.string.handing) + "...");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // The dialog is closed before the cancel check, so a cancelled task still dismisses it. On
        // success the activity gets the fields bitmapRest180 and bitmapRest190 rather than the
        // returned value; the returned value is bitmapRest180 anyway.
        TipsUtil.getInstance().hideDialog();
        if (isCancelled()) {
            return;
        }
        // A file that could not be read or parsed is reported; the outline stays as it was.
        if (bitmap == null) {
            ToastUtils.showLong(mContext.getString(R.string.u_msg_cut_file_error));
            return;
        }
        ((EditImageActivity) mContext).updateBitmap(bitmapRest180,bitmapRest190);
    }


    /**
     * A missing file gives null, which onPostExecute reports as a cut-file error.
     */
    private Bitmap loadCutFile(String fileName) {
        File cutFile = new File(fileName);
        if (cutFile.exists()) {
            return parseCutFile(fileName);
        } else {
            return null;
        }
    }


    /**
     * The whole file is read at once as text split on ";". Segment 0 is the header "IN SJM=<key>
     * FSIZE<w>,<h>", and segment 1 holds space-separated "x,y" points. Any exception, such as a
     * short header, a missing segment or a non-numeric size, is printed and gives null.
     */
    private Bitmap parseCutFile(String fileName) {
        File data = new File(fileName);
        try (FileInputStream inputStream = new FileInputStream(data)) {
            // For a local file, available() is taken as the full length, and one read() call is
            // relied on to fill the buffer. An empty file skips parsing and returns null.
            int length = inputStream.available();
            if (length > 0) {
                byte[] bytes = new byte[length];
                inputStream.read(bytes);
                inputStream.close();

                // Decoded with the platform default charset; the content is expected to be ASCII.
                String content = new String(bytes);
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                String[] strArray = content.split(";");
                if (strArray.length == 0) {
                    // 无效指令
                    return null;
                }
                // 来一个指令
                String strSize = strArray[0];
                if (TextUtils.isEmpty(strSize)) {
                    return null;
                }
                // After "IN " is stripped, the first space-separated word is the key after "SJM=",
                // and the second is "w,h" after "FSIZE".
                strSize = strSize.trim();
                strSize = strSize.replaceAll("IN ", "");
                String[] strPWSize = strSize.split(" ");
                String sjm = strPWSize[0].replace("SJM=", "");
                String size = strPWSize[1].replace("FSIZE", "");
                String[] wh_array = size.split(",");
                String wP = wh_array[0];
                String hP = wh_array[1];
                ArrayList<String> list = Cmd_GetPassWordCut(sjm);
                // The key must be exactly 15 characters; otherwise the table is empty and parsing
                // stops here.
                if (list == null || list.size() <= 0) {
                    return null;
                }
                // 解析字符
                String w = convertNumber(list, wP);
                // The size values go through the same table as the points; for example "73" with
                // table ["7","3",...] becomes "01", which parses to 1.
                String h = convertNumber(list, hP);
                widthPrint = Integer.parseInt(w);
                heightPrint = Integer.parseInt(h);
                // The trailing " @" marker is removed before the point list is split on spaces.
                String pathData = strArray[1].trim().replace(" @", "");
                StringBuilder sb = new StringBuilder();
                String[] hPath = pathData.split(" ");
                for (int i = 0; i < hPath.length; i++) {
                    String var = hPath[i];
                    String[] pos = var.split(",");
                    // Tokens that do not split into exactly two parts on a comma are dropped, not
                    // treated as errors.
                    if (null == pos || 2 != pos.length) {
                        continue;
                    }
                    String x = pos[0];
                    String y = pos[1];

                    String new_x = convertNumber(list, x);
                    String new_y = convertNumber(list, y);

                    sb.append(new_x)
                            .append(",")
                            .append(new_y).append(" ");
                }
                // The rebuilt text keeps each point's U or D prefix, which analysisPltFile uses to
                // split strokes.
                return analysisPltFile(sb.toString());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


// ==================================================================================================
    /*
     * 破译密码,把0-9的正常顺序破译为固定的密码表顺序,不同的密码表针对不同的键,来选取不同的译码表
     * */
    ArrayList<String> Cmd_GetPassWordCut(String sjm) {

        // Builds a 10-entry table whose index is the decoded digit and whose value is the encoded
        // character. Character 14 of the key picks one of five index lists, and the characters of
        // the key at those indices fill the table. Repeated digits are then replaced by digits
        // that did not appear, so each index gets its own entry.
        ArrayList<String> strPassWordsRtn = new ArrayList<String>();
        // The key must be exactly 15 characters, because the index lists reach up to index 14; any
        // other length returns an empty list.
        if (null != sjm && 15 == sjm.length()) {
        } else {
            return strPassWordsRtn;
        }

        Integer[] passWords1 = {2, 4, 6, 8, 10, 12, 14, 3, 5, 7}; // 从正常时间密码表拿取数字的对应顺序(默认的顺序)
        Integer[] passWords2 = {3, 12, 0, 7, 4, 1, 9, 13, 8, 11};// 表1 ，随机密码
        Integer[] passWords3 = {3, 5, 6, 8, 4, 1, 9, 13, 7, 11};// 表2 ，顺序密码
        Integer[] passWords4 = {1, 3, 7, 9, 2, 6, 4, 12, 13, 5};// 表3 ，回型密码
        Integer[] passWords5 = {2, 4, 7, 9, 3, 6, 4, 10, 13, 1};// 表4 ， 回型密码
        Integer[] passWordsData = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};// 正常的数学密码从小到大

        char[] cData = sjm.toCharArray();// 拿到15个字符
        // Only the last key character chooses the index list: "1", "2", "3", "8" or "9".
        String sTemp = "" + cData[14]; // 调取密码的 键从这里取得
        for (int i = 0; i < 10; i++) {// 取10个数 ,确定需要编辑的密码表
            int iTemp = -1;
            if (sTemp.equals("1")) {
                iTemp = passWords1[i];
            } else if (sTemp.equals("2")) {
                iTemp = passWords2[i];
            } else if (sTemp.equals("3")) {
                iTemp = passWords3[i];
            } else if (sTemp.equals("8")) {
                iTemp = passWords4[i];
            } else if (sTemp.equals("9")) {
                iTemp = passWords5[i];
            }
            // The picked characters are parsed as digits in the next step, so every indexed key
            // position must hold a digit.
            strPassWordsRtn.add("" + cData[iTemp]);
        }

        // 标记密码表中已经出现过的数字
        for (int i = 0; i < 10; i++) {
            // passWordsData starts as 0..9; each digit that already appears among the picked
            // characters is set to -1, so only unused digits remain.
            Integer iTemp = passWordsData[i];
            if (iTemp >= 0) {
                for (int j = 0; j < strPassWordsRtn.size(); j++) {
                    int iPaswTemp = Integer.parseInt(strPassWordsRtn.get(j));
                    if (iTemp == iPaswTemp) {
                        passWordsData[i] = -1;
                        break;
                    }
                }
            }
        }

        // 标记删除重复的选项
        for (int i = 0; i < strPassWordsRtn.size(); i++) {
            // The first copy of each value is kept, and every later repeat is set to "s". For
            // example, picks "5","2","5" become "5","2","s".
            String sT = "" + strPassWordsRtn.get(i);
            if (sT.equals("s")) {
                continue;
            }

            // Searching only from i + 1 onward makes the first occurrence the one that keeps its
            // position.
            for (int j = i + 1; j < strPassWordsRtn.size(); j++) {
                String sTT = "" + strPassWordsRtn.get(j);
                if ((sT.equals(sTT)) && (!sTT.equals("s"))) {
                    strPassWordsRtn.set(j, "s");
                }
            }
        }

        // 把s换上没有使用的数字
        for (int i = 0; i < strPassWordsRtn.size(); i++) {
            String sT = "" + strPassWordsRtn.get(i);
            // Each "s" gets the smallest digit still unused, and that digit is then marked -1. In
            // the example above, with 0 unused, the picks become "5","2","0".
            if (sT.equals("s")) {
                for (int j = 0; j < 10; j++) {
                    int kk = passWordsData[j];
                    if (kk >= 0) {
                        strPassWordsRtn.set(i, "" + kk); // 把s换上没有使用的数字
                        passWordsData[j] = -1;
                        break;
                    }
                }
            }
        }

        // An empty list means an invalid key, and parseCutFile then returns null.
        return strPassWordsRtn;

    }


    /*
     * 转译数字 D,U 不作为数字处理 - 做标记处理
     * */
    private String convertNumber(ArrayList<String> list, String str) {

        // Each character is replaced by its index in the table; empty or null input gives "".
        StringBuilder strRtn = new StringBuilder();
        if (null == str || str.isEmpty()) {
            return strRtn.toString();
        }

        // A leading "D" or "U" is kept as a pen marker in front of the digits instead of being
        // decoded.
        String head = str.substring(0, 1);
        if (head.equals("D") || head.equals("U")) {// 不作为数字处理
            // replaceAll removes every occurrence of that letter, not only the first one.
            str = str.replaceAll(head, "");
            strRtn.append(head);
        }

        char[] cTemp = str.toCharArray();
        for (int i = 0; i < cTemp.length; i++) {
            char ch = cTemp[i];
            // A minus sign passes through unchanged, so "-73" with table ["7","3",...] becomes
            // "-01".
            if ("-".equals("" + ch)) {//保留负号
                strRtn.append("" + ch);
                continue;
            }
            int index = list.indexOf("" + ch);
            if (index >= 0) {
                strRtn.append("" + index);
            } else {
                // Characters missing from the table are only logged and dropped, which shortens
                // the number.
                LogUtils.v(ch + "&&&&&&");
            }
        }
        return strRtn.toString();
    }

    /**
     * 4800x7200 的绘制底图
     */
    Bitmap nBitmapT = null;
    /**
     * 4800x7600 的绘制底图
     */
    Bitmap nBitmap190 = null;

    /**
     * Quarter-scale results of the two drawings: 1200x1800 and 1200x1900. They are held in fields
     * so onPostExecute can pass both on.
     */
    private Bitmap bitmapRest180, bitmapRest190;

    /**
     * The drawing origin centers the outline inside fixed 3960x7120 and 3960x7520 areas. For
     * widthPrint 2000 and heightPrint 3000: x_st = (3960-2000)/2+800 = 1780, y_st =
     * (7120-3000)/2+40 = 2100, and y_st_1 = (7520-3000)/2+40 = 2300. Only y differs between the
     * two drawings.
     */
    private Bitmap analysisPltFile(String pltData) {


        int ptXPrint = 3960, ptYPrint = 7120, ptYPrint_1 = 7520;
        float x_st = (float) (ptXPrint - widthPrint) / 2 + 800;
        float y_st = (float) (ptYPrint - heightPrint) / 2 + 40;
        float y_st_1 = (float) (ptYPrint_1 - heightPrint) / 2 + 40;
        String pltText = pltData.trim();
        if (pltText == null || pltText.length() <= 0) {
            return null;
        } else {
            ArrayList<ArrayList<String>> strPaths = new ArrayList<ArrayList<String>>();

            // 切主数据
            String[] szPaths = pltText.split(" ");
            // A token containing "U" starts a new stroke and closes the previous one if it has
            // points. A token with "D" extends the current stroke. Tokens with neither letter are
            // dropped.
            ArrayList<String> alstRowPos = new ArrayList<String>();
            for (int i = 0; i < szPaths.length; i++) {
                int n = szPaths[i].indexOf("U");
                if (0 <= n) {
                    if (alstRowPos.size() > 0) {
                        strPaths.add(alstRowPos);
                        alstRowPos = new ArrayList<String>();
                        alstRowPos.add(szPaths[i]);
                    } else {
                        alstRowPos.add(szPaths[i]);
                    }
                } else {
                    n = szPaths[i].indexOf("D");
                    if (0 <= n) {
                        alstRowPos.add(szPaths[i]);
                    }
                }
            }
            // The last stroke is added after the loop; for an input with no U or D tokens, this
            // adds an empty stroke, which draws nothing.
            strPaths.add(alstRowPos);
            // -------------------------------------------------------------------------------------------
            // 这里生成抠图script图
            int nPageWidth = 4800, nPageHeight = 7200;
            // At ARGB_8888, a 4800x7200 canvas holds about 138 MB of pixels, so it is recycled as
            // soon as its scaled copy exists.
            nBitmapT = Bitmap.createBitmap(nPageWidth, nPageHeight, Bitmap.Config.ARGB_8888);

            Canvas nCanvasT = new Canvas(nBitmapT);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            // Only the 7200-high drawing gets rounded corners (radius 3); the 7600-high one uses
            // the same stroke without this effect.
            paint.setPathEffect(new CornerPathEffect(3));

            paint.setStrokeWidth(20.0f);
            for (int i_p = 0; i_p < strPaths.size(); i_p++) {
                ArrayList<String> pScript = strPaths.get(i_p);
                drawPaths(nCanvasT, paint, pScript, x_st, y_st);
            }

            nCanvasT.save();
            nCanvasT.restore();

            Matrix matrixT = new Matrix();
            // A quarter scale turns 4800x7200 into 1200x1800; filtering is off.
            matrixT.setScale(0.25f, 0.25f);
            bitmapRest180 = Bitmap.createBitmap(nBitmapT, 0, 0, nBitmapT.getWidth(), nBitmapT.getHeight(), matrixT, false);
            // The full-size source is freed right after scaling; bitmapRest180 is a separate
            // bitmap, so it stays valid.
            UiUtils.recycleBitmap(nBitmapT);
            nBitmapT = null;
            // -------------------------------------------------------------------------------------------
            // 这里处理190打印 script图
            nBitmap190 = Bitmap.createBitmap(4800, 7600, Bitmap.Config.ARGB_8888);
            // This second pass uses y_st_1, which shifts the same strokes 200 pixels further down
            // to fit the 7600-high page.
            Canvas nCanvas190 = new Canvas(nBitmap190);
            Paint paint190 = new Paint();
            paint190.setAntiAlias(true);
            paint190.setDither(true);
            paint190.setColor(Color.BLACK);
            paint190.setStyle(Paint.Style.STROKE);
            paint190.setStrokeJoin(Paint.Join.ROUND);
            paint190.setStrokeCap(Paint.Cap.ROUND);

            paint190.setStrokeWidth(20.0f);

            for (int i_p = 0; i_p < strPaths.size(); i_p++) {
                ArrayList<String> pScript = strPaths.get(i_p);
                drawPaths(nCanvas190, paint190, pScript, x_st, y_st_1);
            }
            paint190.setColor(Color.RED);

            nCanvas190.save();
            nCanvas190.restore();

            Matrix matrixT190 = new Matrix();
            matrixT190.setScale(0.25f, 0.25f);
            // 4800x7600 scaled by 0.25 gives 1200x1900.
            bitmapRest190 = Bitmap.createBitmap(nBitmap190, 0, 0, nBitmap190.getWidth(), nBitmap190.getHeight(), matrixT190, false);
            UiUtils.recycleBitmap(nBitmap190);
        }

        // The 190 result is reached only through its field, not through the return value.
        return bitmapRest180;
    }


    /**
     * Draws one stroke as a connected path: the first valid point is a moveTo and the others are
     * lineTo. A point with an empty coordinate is skipped.
     */
    private void drawPaths(Canvas canvas, Paint paint, ArrayList<String> paths, float x_st, float y_st) {

        Path path = new Path();
        int offsetX, offsetY;
        for (int i = 0; i < paths.size(); i++) {
            String pos = paths.get(i);
            // Pen markers are removed so that only "x,y" remains for splitting.
            pos = pos.replaceAll("U", "");
            pos = pos.replaceAll("D", "");
            String[] xy = pos.split(",");
            if (null == xy || 2 != xy.length) {
                continue;
            }
            String x = xy[0];
            String y = xy[1];
            if (y.isEmpty() || x.isEmpty()) {
                continue;
            }

            // X is mirrored around x_st + widthPrint. With x_st 1780 and widthPrint 2000, "-5"
            // maps to 3785 and "5" maps to 3775.
            if (x.contains("-")) {
                x = x.replaceAll("-", "");
                offsetX = (int) (x_st + Integer.parseInt(x) * -1 * -1 + widthPrint);
            } else {
                offsetX = (int) (x_st + Integer.parseInt(x) * -1 + widthPrint);
            }

            // Y keeps its sign: with y_st 2100, "-5" maps to 2095 and "5" maps to 2105.
            if (y.contains("-")) {
                y = y.replaceAll("-", "");
                offsetY = (int) (y_st + Integer.parseInt(y) * -1);
            } else {
                offsetY = (int) (y_st + Integer.parseInt(y));
            }
            // Only index 0 starts the path, so if the first token is skipped, the path starts at
            // the origin of the canvas.
            if (i == 0) {
                path.moveTo(offsetX, offsetY);
            } else {
                path.lineTo(offsetX, offsetY);
            }
        }

        canvas.drawPath(path, paint);
    }

}
