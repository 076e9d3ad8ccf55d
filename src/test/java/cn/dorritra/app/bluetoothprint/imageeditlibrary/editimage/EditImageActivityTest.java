/*
 * Robolectric tests drive the image editor end to end, from a part's print button to the screen
 * each printer is handed its film on. setUp connects the app to a Bluetooth cutter that talks to a
 * local server, waits for the company number the connection stores, and writes the part's cut file
 * and print settings. Each test reaches the editor through start or open, works it with the
 * gesture, picker and dialog helpers, and checks bitmaps, matrices, saved settings and the started
 * intent. tearDown stops the connection and clears the statics that would otherwise carry into the
 * next test.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.BaseStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.StickerView;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.TextStickerItem;
import cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.view.UserSelView;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.CanonPrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PcPrentActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PrintActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.UvPrintActivity;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import hosts.StandInCutter;
import hosts.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The image editor, opened from a part's print button: outline, printer and size, picture, stickers, print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /** A 2000 x 3000 rectangle from (100, 200) to (1900, 2800), in the cut file's digit cipher. */
    private static final String CUT_FILE =
            "IN SJM=123456789012341 FSIZE7333,9333;U533,733 D5833,733 D5833,7633 D533,7633 D533,733 @";

    /**
     * The cutter is given this server's url in setUp; the server is closed last in tearDown, after
     * the cutter stops.
     */
    private StandInServer server;
    /**
     * The Bluetooth cutter the app connects to; its device field is what
     * BluetoothUtils.bluetoothConnect is given.
     */
    private StandInCutter cutter;

    /**
     * Must finish before any test starts the editor, because the editor reads the stored company
     * number and the cut file while it opens.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        cutter.url = server.url();
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        // Tests later assert the editor's deviceId is C01, so the connection must have stored it
        // first; await idles the main looper up to 500 times, 20 ms apart, about 10 s in all.
        assertTrue(await(() -> "C01".equals(MApp.mSp.getString("COMPNO"))));
        // The directory may already exist from an earlier test, so the result of mkdirs is not
        // checked.
        new File(MApp.saveFileDir).mkdirs();
        // The part in start names attfile Userfile/part.plt, and the editor's mImagePath is
        // asserted to be saveFileDir plus part.plt, so the cut file is written there.
        Files.write(new File(MApp.saveFileDir, "part.plt").toPath(), CUT_FILE.getBytes(StandardCharsets.US_ASCII));
        MApp.mSp.put("IS_Print", true);
        // With no saved printer the editor picks its first one, which the tests then see stored as
        // "1".
        MApp.mSp.put("PintType1", "");
    }

    /**
     * Each static the tests touch is reset here, so no state from one test reaches the next.
     */
    @After
    public void tearDown() {
        MApp.mBluetoothChatService.stop();
        cutter.stop();
        server.close();
        HomeActivity.activities.clear();
        // Undoes the executor override that the UV test installs, along with any tasks Robolectric
        // queued.
        ShadowPausedAsyncTask.reset();
    }

    /** The next activity the screen started, past BaseActivity's permission request. */
    private static Intent next(Activity activity) {
        Intent intent;
        // Intents with no component, such as the permission request, are skipped; when the queue
        // runs dry the loop ends with null.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Presses print and waits for the screen the film is handed to. */
    private static Intent print(EditImageActivity editor) throws InterruptedException {
        // The print button is btn_save; the intent it leads to may start only after background
        // work, hence the wait below.
        editor.findViewById(R.id.btn_save).performClick();
        Intent[] started = new Intent[1];
        // The short circuit keeps the first intent found, so later polls of the condition don't
        // consume a second intent from the queue; assertTrue fails if none comes within about 10
        // s.
        assertTrue(await(() -> started[0] != null || (started[0] = next(editor)) != null));
        return started[0];
    }

    /** Taps a printable part's print button and opens the editor it starts, with its outline shown. */
    private EditImageActivity open() throws Exception {
        // open differs from start only in waiting for the outline and the main bitmap, which load
        // after the editor is created.
        EditImageActivity editor = start();
        ImageView outline = editor.findViewById(R.id.ivContentBk);
        assertTrue(await(() -> shown(outline) != null && editor.getMainBit() != null));
        return editor;
    }

    /** Taps a printable part's print button and opens the editor it starts. */
    private EditImageActivity start() throws Exception {
        // as the catalogue lists a printable part
        PartlistBean part = new Gson().fromJson("{partno:'P-1',partna:'Phone back',engna:'Phone back',"
                + "mtypeno:'6621',attfile:'Userfile/part.plt',picfile:'',isBack:'1'}", PartlistBean.class);
        // The editor's iTempId and image path are later asserted against this part's mtypeno and
        // attfile.
        Intent data = new Intent().putExtra("data", part);
        // setup runs create, start and resume, so the print button below is live.
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, data).setup().get();
        print.findViewById(R.id.tvPrint).performClick();
        Intent intent = next(print);
        // Only the class is checked here; the intent itself is reused below so the editor gets
        // every extra PrintActivity put in it.
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // past the editor's clean-up of editImage/, which would delete what it prints
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return editor;
    }

    /** The bitmap the image view shows. */
    private static Bitmap shown(ImageView view) {
        // The cast expects the view to hold a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** A finger event on the view; each pair is a pointer's x, y. */
    private static void touch(View view, int action, float... xy) {
        // A trailing odd value in xy is ignored; two values make one pointer.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the second pointer is always id 1.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state 0, precision 1 in x and y,
        // device 0, no edge flags, from the touchscreen.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so nothing may keep it.
        event.recycle();
    }

    /** A one-finger drag from (x, y) by (dx, dy). */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A single move jumps straight to the end point; with dx and dy both 0 the drag is a tap
        // at (x, y).
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers: the first moves from (x, y) to (tx, ty) while the second rests at (sx, sy). */
    private static void pinch(View view, float x, float y, float tx, float ty, float sx, float sy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Pointer index 1 is packed into the action, so this reports the second finger going down
        // at (sx, sy) while the first stays at (x, y).
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, sx, sy);
        touch(view, MotionEvent.ACTION_MOVE, tx, ty, sx, sy);
        // Lifts the second finger at the same index, leaving only the first, which the plain up
        // event then ends at (tx, ty).
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), tx, ty, sx, sy);
        touch(view, MotionEvent.ACTION_UP, tx, ty);
    }

    /** Where the matrix puts the points (x, y pairs). */
    private static float[] map(Matrix matrix, float... pts) {
        // mapPoints overwrites the array it is given, so the mapped points come back in the same
        // array.
        matrix.mapPoints(pts);
        return pts;
    }

    private static void assertPlaced(Matrix expected, Matrix actual) {
        // Compares where both matrices send three corners of the 60 x 40 picture, to within 0.05
        // px; three points not on one line pin down any mix of moving, scaling and turning.
        assertArrayEquals(map(expected, 0, 0, 60, 0, 60, 40), map(actual, 0, 0, 60, 0, 60, 40), 0.05f);
    }

    /** The text of the last toast shown. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // null when no toast has been shown; otherwise the text of the message view inside the
        // toast.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks a colour in the colour dialog that is showing and presses OK. */
    private static void pickColour(int red, int green, int blue) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog must already be open, so the caller clicks the colour button first.
        assertTrue(picker.isShowing());
        ((SeekBar) picker.findViewById(R.id.redSeekBar)).setProgress(red);
        ((SeekBar) picker.findViewById(R.id.greenSeekBar)).setProgress(green);
        ((SeekBar) picker.findViewById(R.id.blueSeekBar)).setProgress(blue);
        // Each bar's progress is set as that channel's value, then OK hands the colour back.
        picker.findViewById(R.id.okColorButton).performClick();
    }

    /** Picks a red 60 x 40 picture through PictureSelector, handed back as the picker hands it. */
    private static void pickPicture(EditImageActivity editor) throws Exception {
        // The picker's double-tap guard keeps the last open in a static, which outlives the test before.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        editor.findViewById(R.id.btn_image).performClick();
        // Started intents with no component, such as the permission request, are passed over to
        // reach the gallery.
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        while (gallery.intent.getComponent() == null) {
            gallery = shadowOf(editor).getNextStartedActivityForResult();
        }
        assertEquals(PictureConfig.CHOOSE_REQUEST, gallery.requestCode);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A solid red bitmap lets later tests find the picture's pixels in the printed film.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality of 100 has no effect.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Id 1, a content uri, the real file path and name, 60 x 40 pixels and the file's length;
        // the editor reads the file through this path.
        LocalMedia media = LocalMedia.parseLocalMedia(1, "content://media/external/images/media/1", photo.getPath(),
                photo.getName(), "cache", 0, PictureMimeType.ofImage(), "image/png", 60, 40, photo.length(), 1, 0);
        // Delivers the result to the editor as if the gallery had returned it, in the form
        // PictureSelector uses.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Empties the started-intent queue, so print's later polling sees only intents started by
        // printing.
        shadowOf(editor).clearNextStartedActivities();
    }

    /** The colour, give or take what JPEG does to it. */
    private static void assertColour(int expected, int actual) {
        // Sum of the differences of the three colour channels; alpha is ignored. For red FFFF0000
        // against FFF80A05 it is 7 + 10 + 5 = 22, which passes.
        int off = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("#%08x is not #%08x", actual, expected), off < 24);
    }

    /** Whether the frame has the film's shape, to the pixel. */
    private static boolean film(View frame, int width, int height) {
        // Cross-multiplied, so the width must be within one pixel of height times width over
        // height. For 2 x 3 and a 600 px frame, 400 px gives 0 and passes, 401 px gives 3, which
        // fails.
        return Math.abs(frame.getWidth() * height - frame.getHeight() * width) < height;
    }

    @Test
    public void printButtonOpensTheEditorWithThePartsOutline() throws Exception {
        EditImageActivity editor = open();

        // The part's mtypeno and the company number stored in setUp.
        assertEquals("6621", editor.iTempId);
        assertEquals("C01", editor.deviceId);
        assertEquals(MApp.saveFileDir + "part.plt", editor.mImagePath);
        Bitmap outline = shown(editor.findViewById(R.id.ivContentBk));
        // A 1200 x 1800 outline is the 180 film, the size chosen when no printer was saved.
        assertEquals(1200, outline.getWidth());
        assertEquals(1800, outline.getHeight());
        // the rectangle, mirrored in x: x 470..920, y 575..1225 on the 180 film
        assertEquals(0xFF, outline.getPixel(470, 900) >>> 24);
        assertEquals(0xFF, outline.getPixel(920, 900) >>> 24);
        assertEquals(0xFF, outline.getPixel(700, 575) >>> 24);
        // Inside the rectangle the outline is fully transparent.
        assertEquals(0, outline.getPixel(700, 900));
        // Just above the top edge at 575, so the stroke starts where expected.
        assertEquals(0, outline.getPixel(700, 560));
    }

    @Test
    public void theSavedUvPrinterOpensOnThe190OutlineReadAfterTheSizeIsSet() throws Exception {
        // "3" is the value the UV printer is stored as, as the next test shows.
        MApp.mSp.put("PintType1", "3");
        List<Runnable> analysis = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the outline analysis cannot start until the
        // test lets it.
        ShadowPausedAsyncTask.overrideExecutor(analysis::add);
        EditImageActivity editor = start();

        // The saved value selects the second printer, position 1.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.select_print)).getSelectedItemPosition());
        assertEquals(View.GONE, editor.findViewById(R.id.tv_checkSize).getVisibility());
        // The film is already 190 tall before the analysis runs, which shows the size is set
        // before the outline is read.
        assertTrue(await(() -> editor.getMainBit() != null && editor.getMainBit().getHeight() == 1900));
        // Runs the first collected task off the main thread, as an executor would.
        new Thread(analysis.get(0)).start();
        ImageView outline = editor.findViewById(R.id.ivContentBk);
        assertTrue(await(() -> shown(outline) != null));
        // The outline was read on the 190 film, 1900 tall.
        assertEquals(1900, shown(outline).getHeight());
    }

    @Test
    public void printerAndFilmSizeSetFrameBackgroundAndOutline() throws Exception {
        EditImageActivity editor = open();
        Spinner printers = editor.findViewById(R.id.select_print);
        View sizes = editor.findViewById(R.id.tv_checkSize);
        CheckBox size190 = editor.findViewById(R.id.check_190);
        View frame = editor.findViewById(R.id.iamge_layout_bk);
        ImageView background = editor.findViewById(R.id.image_bg);
        ImageView outline = editor.findViewById(R.id.ivContentBk);
        // After opening with no saved printer, the editor has stored "1".
        assertEquals("1", MApp.mSp.getString("PintType1"));
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertTrue(film(frame, 2, 3));
        // The background is 300 px tall on 180 and 380 on 190, the same 18 : 19 ratio as the
        // films.
        assertEquals(300, shown(background).getHeight());

        // UV prints 190 only
        printers.setSelection(1);
        // The UV printer sets the 190 film, so the frame becomes 12 : 19.
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1900 && film(frame, 12, 19)));
        assertEquals("3", MApp.mSp.getString("PintType1"));
        assertEquals(View.GONE, sizes.getVisibility());
        assertTrue(size190.isChecked());
        assertEquals(380, shown(background).getHeight());
        Bitmap outline190 = shown(outline);
        assertEquals(1900, outline190.getHeight());
        // the 190 film puts the rectangle 50 px lower: y 625..1275
        assertEquals(0xFF, outline190.getPixel(700, 625) >>> 24);
        assertEquals(0, outline190.getPixel(700, 575));

        // the PC server offers both sizes again and starts on 180
        printers.setSelection(2);
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1800 && film(frame, 2, 3)));
        assertEquals("4", MApp.mSp.getString("PintType1"));
        assertEquals(View.VISIBLE, sizes.getVisibility());
        assertEquals(1800, shown(outline).getHeight());
        // Picking 190 by hand on the PC server switches film, frame and outline as choosing UV
        // did.
        size190.performClick();
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1900 && film(frame, 12, 19)));
        assertEquals(1900, shown(outline).getHeight());
    }

    @Test
    public void pictureIsLoadedPlacedTurnedNudgedAndTheOutlineTinted() throws Exception {
        EditImageActivity editor = open();
        View frame = editor.findViewById(R.id.iamge_layout_bk);
        UserSelView user = editor.findViewById(R.id.user_panel);
        ImageView outline = editor.findViewById(R.id.ivContentBk);

        pickPicture(editor);
        assertEquals(60, user.mBitmap.getWidth());
        // The 60 x 40 picture is small enough to draw the editor's too-small warning, yet it is
        // still loaded.
        assertEquals("选择的图片文件过小", toast());

        // (30, 20) is the middle of the 60 x 40 picture, so this is where its centre is on screen.
        float[] centre = map(user.matrix, 30, 20);
        // The centre's place after the drag below moves it by (10, 20).
        float cx = centre[0] + 10;
        float cy = centre[1] + 20;
        // Each gesture is applied to this copy too, so the picture's final matrix can be checked
        // against it.
        Matrix expected = new Matrix(user.matrix);
        drag(frame, centre[0], centre[1], 10, 20);
        expected.postTranslate(10, 20);
        // zoom mode: the first finger moves twice as far from the centre
        pinch(frame, cx + 10, cy, cx + 20, cy, 5, 5);
        // The first finger went from 10 to 20 px right of the centre, hence a scale of 2 about it.
        expected.postScale(2, 2, cx, cy);
        assertPlaced(expected, user.matrix);
        // turn mode: a quarter turn about the centre, and the button another
        editor.findViewById(R.id.check_rotat).performClick();
        // The first finger goes from right of the centre to below it, a quarter turn; the button
        // adds another, 180 in all.
        pinch(frame, cx + 10, cy, cx, cy + 10, 5, 5);
        editor.findViewById(R.id.tv_rotate).performClick();
        expected.postRotate(180, cx, cy);
        assertPlaced(expected, user.matrix);

        // fine adjust: one pixel right and down, one degree back
        editor.findViewById(R.id.tv_set).performClick();
        // The fine-adjust buttons live in the popup window the set button opens.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        pop.findViewById(R.id.tv_lr_a).performClick();
        pop.findViewById(R.id.tv_ud_d).performClick();
        pop.findViewById(R.id.tv_r_r).performClick();
        expected.postTranslate(1, 1);
        // The turn is about the centre after the one-pixel move, hence cx + 1, cy + 1.
        expected.postRotate(-1, cx + 1, cy + 1);
        assertPlaced(expected, user.matrix);

        pop.findViewById(R.id.bt_select_color).performClick();
        pickColour(0, 0, 255);
        Bitmap tinted = Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888);
        // A fresh copy of the outline's drawable is drawn, so its colour setting shows in the
        // pixels.
        Drawable drawable = outline.getDrawable().getConstantState().newDrawable();
        drawable.setBounds(0, 0, 1200, 1800);
        drawable.draw(new Canvas(tinted));
        // The stroke at x 470 is now blue, and the inside stays transparent.
        assertEquals(Color.BLUE, tinted.getPixel(470, 900));
        assertEquals(0, tinted.getPixel(700, 900));
    }

    @Test
    public void pinchingStopsShortOfAPictureTooSmallToGrab() throws Exception {
        EditImageActivity editor = open();
        UserSelView user = editor.findViewById(R.id.user_panel);
        pickPicture(editor);
        // The centre of the picture and the middle of its right edge, so c[2] - c[0] is half its
        // width on screen.
        float[] c = map(user.matrix, 30, 20, 60, 20);
        // Example: a half width of 30 px gives a reach of 27, and the finger moves to 2.7 px from
        // the centre.
        float reach = (c[2] - c[0]) * 0.9f;
        Matrix before = new Matrix(user.matrix);

        // the first finger moves to a tenth of its distance from the centre
        pinch(editor.findViewById(R.id.iamge_layout_bk), c[0] + reach, c[1], c[0] + reach / 10, c[1], 5, 5);
        // The matrix is unchanged, so the pinch was refused rather than shrinking the picture.
        assertPlaced(before, user.matrix);
    }

    @Test
    public void aCutFileThatCannotBeReadIsReported() throws Exception {
        // the key's last character names no decoding table
        Files.write(new File(MApp.saveFileDir, "part.plt").toPath(),
                CUT_FILE.replace("341 ", "345 ").getBytes(StandardCharsets.US_ASCII));
        // start, not open: an unreadable cut file gives no outline to wait for.
        EditImageActivity editor = start();
        // The editor reports the failure as a toast with its cut-file error text.
        assertTrue(await(() -> editor.getString(R.string.u_msg_cut_file_error).equals(toast())));
    }

    @Test
    public void stickersAndTextAreAddedMovedTurnedAndDeleted() throws Exception {
        EditImageActivity editor = open();
        View frame = editor.findViewById(R.id.iamge_layout_bk);
        StickerView stickers = editor.findViewById(R.id.sticker_panel);

        editor.findViewById(R.id.btn_sticker).performClick();
        assertEquals(EditImageActivity.MODE_STICKERS, editor.mode);
        RecyclerView list = editor.findViewById(R.id.stickers_list);
        // The list binds its rows after a layout pass, so the first row is waited for.
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));
        assertEquals(4, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // stickers/blue_square.png
        // getBank holds every sticker and text item on the picture, now only the square.
        assertEquals(1, stickers.getBank().size());
        BaseStickerItem square = stickers.currentItem;
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), square.bitmap.getPixel(60, 60));

        // (60, 60) is the square's centre point; (120, 120) is its corner, and half below is their
        // x distance on screen.
        float[] c = map(square.matrix, 60, 60, 120, 120);
        drag(frame, c[0], c[1], -60, 70);
        float cx = c[0] - 60;
        float cy = c[1] + 70;
        float half = c[2] - c[0];
        // The centre followed the finger by (-60, 70).
        assertArrayEquals(new float[]{cx, cy}, map(square.matrix, 60, 60), 0.01f);
        // the corner handle turns it a quarter and halves it
        drag(frame, cx + half, cy + half, -1.5f * half, -0.5f * half);
        // The handle moves from (half, half) off the centre to (-half / 2, half / 2): the same
        // direction turned a quarter, at half the distance.
        assertArrayEquals(new float[]{cx, cy, cx - half / 2, cy + half / 2}, map(square.matrix, 60, 60, 120, 120), 0.01f);

        editor.findViewById(R.id.back_to_type).performClick();
        editor.findViewById(R.id.btn_text).performClick();
        assertEquals(EditImageActivity.MODE_TEXT, editor.mode);
        ((EditText) editor.findViewById(R.id.text_input)).setText("Hi");
        ((Spinner) editor.findViewById(R.id.text_typeface)).setSelection(1);
        // The spinner's selection is handled on the main looper, so it is run before adding the
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.text_color).performClick();
        pickColour(0, 160, 0);
        editor.findViewById(R.id.text_add).performClick();
        assertEquals(2, stickers.getBank().size());
        TextStickerItem text = (TextStickerItem) stickers.currentItem;
        assertEquals("Hi", text.mText);
        assertEquals(Color.rgb(0, 160, 0), text.mPaint.getColor());
        // Typeface position 1 gives the default bold face.
        assertEquals(Typeface.DEFAULT_BOLD, text.mPaint.getTypeface());
        int inked = 0;
        for (int x = 0; x < text.bitmap.getWidth(); x++) {
            for (int y = 0; y < text.bitmap.getHeight(); y++) {
                // Only pixels of exactly the chosen green are counted, so more than 50 shows the
                // text was drawn in that colour.
                if (text.bitmap.getPixel(x, y) == Color.rgb(0, 160, 0)) inked++;
            }
        }
        assertTrue(inked > 50);

        // touching the square from the text page selects it and shows the sticker page
        drag(frame, cx, cy, 0, 0);
        // Selecting by touch changes which item is current and the editor's mode.
        assertEquals(square, stickers.currentItem);
        assertEquals(EditImageActivity.MODE_STICKERS, editor.mode);
        // touching the text shows the text page with its text
        float[] t = map(text.matrix, text.bitmap.getWidth() / 2f, text.bitmap.getHeight() / 2f);
        drag(frame, t[0], t[1], 0, 0);
        assertEquals(EditImageActivity.MODE_TEXT, editor.mode);
        // Page 5 of the bottom pager holds the text controls.
        assertEquals(5, editor.bottomGallery.getCurrentItem());
        assertEquals("Hi", ((EditText) editor.findViewById(R.id.text_input)).getText().toString());
        // back from the text page goes to the menu, without asking
        editor.findViewById(R.id.back_btn).performClick();
        assertEquals(EditImageActivity.MODE_NONE, editor.mode);
        assertEquals(0, editor.bottomGallery.getCurrentItem());
        // Leaving the text page asks nothing; the leave dialog only comes from the menu, in the
        // last test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the delete handle takes the text away
        float[] corner = map(text.matrix, 0, 0);
        drag(frame, corner[0], corner[1], 0, 0);
        // Only the square is left.
        assertEquals(1, stickers.getBank().size());
        assertTrue(stickers.getBank().containsValue(square));
    }

    @Test
    public void networkPrinterGetsThePaddedSheetAndThePlainFilm() throws Exception {
        EditImageActivity editor = open();
        View frame = editor.findViewById(R.id.iamge_layout_bk);
        // 180: the film widened by 13/12 to a 5 x 7 sheet
        Intent canon180 = print(editor);
        assertEquals(CanonPrintActivity.class.getName(), canon180.getComponent().getClassName());
        // canonType 0 marks the 180 film, 1 the 190 film.
        assertEquals(0, canon180.getIntExtra("canonType", -1));
        Bitmap sheet180 = BitmapFactory.decodeFile(canon180.getStringExtra("filePath"));
        // 1200 widened by 13/12 is 1300; the height stays 1800.
        assertEquals(1300, sheet180.getWidth());
        assertEquals(1800, sheet180.getHeight());

        editor.findViewById(R.id.check_190).performClick();
        // The sticker and picture below are placed on the 190 film, so its size is waited for
        // first.
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1900 && film(frame, 12, 19)));
        pickPicture(editor);
        editor.findViewById(R.id.btn_sticker).performClick();
        RecyclerView list = editor.findViewById(R.id.stickers_list);
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // stickers/blue_square.png
        // a quarter of the frame up: a quarter of the film
        drag(frame, frame.getWidth() / 2f, frame.getHeight() / 2f, 0, -frame.getHeight() / 4f);
        // Leaves the sticker page, so the print button acts on the whole picture.
        editor.findViewById(R.id.back_to_type).performClick();

        Intent canon = print(editor);
        assertEquals(CanonPrintActivity.class.getName(), canon.getComponent().getClassName());
        assertEquals(1, canon.getIntExtra("canonType", -1));
        assertEquals("6621", canon.getStringExtra("iTempId"));
        assertEquals("C01", canon.getStringExtra("deviceId"));
        // The padded sheet is the editor's saved file; the plain film goes as origFilePath.
        assertEquals(editor.saveFilePath, canon.getStringExtra("filePath"));
        Bitmap plain = BitmapFactory.decodeFile(canon.getStringExtra("origFilePath"));
        assertEquals(1200, plain.getWidth());
        assertEquals(1900, plain.getHeight());
        // The picture stays in the film's middle: (600, 950) on 1200 x 1900.
        assertColour(Color.RED, plain.getPixel(600, 950));
        // The square is 475 px above the centre: 950 - 475 = 475.
        assertColour(Color.rgb(0x1e, 0x88, 0xe5), plain.getPixel(600, 475));
        assertColour(Color.rgb(0xe8, 0xea, 0xf6), plain.getPixel(3, 3));   // the film's background
        // an 18:25 sheet with the film at 95 % from (330, 28)
        Bitmap sheet = BitmapFactory.decodeFile(canon.getStringExtra("filePath"));
        // At 95 % the film is 1140 x 1805, so it runs from x 330 to 1470 and y 28 to 1833.
        assertEquals(1800, sheet.getWidth());
        assertEquals(2500, sheet.getHeight());
        // The film's middle maps to 330 + 570 = 900 and 28 + 902.5, rounded to 930.
        assertColour(Color.RED, sheet.getPixel(900, 930));
        // The square's row maps to 28 + 475 x 0.95 = 479.
        assertColour(Color.rgb(0x1e, 0x88, 0xe5), sheet.getPixel(900, 479));
        // x 320 is left of the film's edge at 330, in the white margin.
        assertColour(Color.WHITE, sheet.getPixel(320, 930));
        // (334, 32) is four pixels into the film's corner, which shows its background.
        assertColour(Color.rgb(0xe8, 0xea, 0xf6), sheet.getPixel(334, 32));
    }

    @Test
    public void uvAndPcServerGetTheirFilmsAndLeavingAsksFirst() throws Exception {
        EditImageActivity editor = open();
        pickPicture(editor);
        ((Spinner) editor.findViewById(R.id.select_print)).setSelection(1);
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1900));
        Intent uv = print(editor);
        assertEquals(UvPrintActivity.class.getName(), uv.getComponent().getClassName());
        assertEquals("6621", uv.getStringExtra("iTempId"));
        assertEquals("C01", uv.getStringExtra("deviceId"));
        Bitmap uvFilm = BitmapFactory.decodeFile(uv.getStringExtra("filePath"));
        // Both sides are scaled by about 1.181: 1200 becomes 1417 and 1900 becomes 2244.
        assertEquals(1417, uvFilm.getWidth());
        assertEquals(2244, uvFilm.getHeight());
        // (708, 1122) is the middle of 1417 x 2244, where the picture stays.
        assertEquals(Color.RED, uvFilm.getPixel(708, 1122));

        ((Spinner) editor.findViewById(R.id.select_print)).setSelection(2);
        // The PC server goes back to the 180 film.
        assertTrue(await(() -> editor.getMainBit().getHeight() == 1800));
        Intent pc = print(editor);
        assertEquals(PcPrentActivity.class.getName(), pc.getComponent().getClassName());
        assertEquals("6621", pc.getStringExtra("iTempId"));
        Bitmap pcFilm = BitmapFactory.decodeFile(pc.getStringExtra("filePath"));
        assertEquals(1200, pcFilm.getWidth());
        assertEquals(1800, pcFilm.getHeight());
        // The picture stays in the middle of the 1200 x 1800 film.
        assertColour(Color.RED, pcFilm.getPixel(600, 900));

        editor.findViewById(R.id.back_btn).performClick();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving after printing still asks, with the exit-without-saving text.
        assertEquals(editor.getString(R.string.exit_without_save), shadowOf(leave).getMessage().toString());
        // The negative button keeps the editor open; idling lets the dialog close.
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(leave.isShowing());
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.back_btn).performClick();
        // The positive button finishes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
