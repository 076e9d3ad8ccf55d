package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.dorritra.app.bluetoothprint.MApp;
import cn.dorritra.app.bluetoothprint.R;
import cn.dorritra.app.bluetoothprint.bean.PartlistBean;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.HomeActivity;
import cn.dorritra.app.bluetoothprint.ui.defaultTheme.PrintActivity;
import cn.dorritra.app.bluetoothprint.util.bluetoothp.BluetoothUtils;

import com.google.gson.Gson;

import hosts.StandInCutter;
import hosts.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The image editor, opened from a part's print button: outline, printer and size, picture, stickers, print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {

    /** A 2000 x 3000 rectangle from (100, 200) to (1900, 2800), in the cut file's digit cipher. */
    private static final String CUT_FILE =
            "IN SJM=123456789012341 FSIZE7333,9333;U533,733 D5833,733 D5833,7633 D533,7633 D533,733 @";

    private StandInServer server;
    private StandInCutter cutter;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        cutter = new StandInCutter("00:11:22:33:44:55", "CUT-A3");
        cutter.url = server.url();
        cutter.start();
        BluetoothUtils.bluetoothConnect(cutter.device);
        assertTrue(await(() -> "C01".equals(MApp.mSp.getString("COMPNO"))));
        new File(MApp.saveFileDir).mkdirs();
        Files.write(new File(MApp.saveFileDir, "part.plt").toPath(), CUT_FILE.getBytes(StandardCharsets.US_ASCII));
        MApp.mSp.put("IS_Print", true);
        MApp.mSp.put("PintType1", "");
    }

    @After
    public void tearDown() {
        MApp.mBluetoothChatService.stop();
        cutter.stop();
        server.close();
        HomeActivity.activities.clear();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The next activity the screen started, past BaseActivity's permission request. */
    static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Taps a printable part's print button and opens the editor it starts, with its outline shown. */
    private EditImageActivity open() throws Exception {
        // as the catalogue lists a printable part
        PartlistBean part = new Gson().fromJson("{partno:'P-1',partna:'Phone back',engna:'Phone back',"
                + "mtypeno:'6621',attfile:'Userfile/part.plt',picfile:'',isBack:'1'}", PartlistBean.class);
        Intent data = new Intent().putExtra("data", part);
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, data).setup().get();
        print.findViewById(R.id.tvPrint).performClick();
        Intent intent = next(print);
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // past the editor's clean-up of editImage/, which would delete what it prints
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ImageView outline = editor.findViewById(R.id.ivContentBk);
        assertTrue(await(() -> outline.getDrawable() != null && editor.getMainBit() != null));
        return editor;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void printButtonOpensTheEditorWithThePartsOutline() throws Exception {
        EditImageActivity editor = open();

        assertEquals("6621", editor.iTempId);
        assertEquals("C01", editor.deviceId);
        assertEquals(MApp.saveFileDir + "part.plt", editor.mImagePath);
        Bitmap outline = shown(editor.findViewById(R.id.ivContentBk));
        assertEquals(1200, outline.getWidth());
        assertEquals(1800, outline.getHeight());
        // the rectangle, mirrored in x: x 470..920, y 575..1225 on the 180 film
        assertEquals(0xFF, outline.getPixel(470, 900) >>> 24);
        assertEquals(0xFF, outline.getPixel(920, 900) >>> 24);
        assertEquals(0xFF, outline.getPixel(700, 575) >>> 24);
        assertEquals(0, outline.getPixel(700, 900));
        assertEquals(0, outline.getPixel(700, 560));
    }
}
