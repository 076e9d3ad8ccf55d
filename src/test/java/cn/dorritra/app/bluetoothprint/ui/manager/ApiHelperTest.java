package cn.dorritra.app.bluetoothprint.ui.manager;

import static cn.dorritra.app.bluetoothprint.UserSteps.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.dorritra.app.bluetoothprint.MApp;

import com.lzy.okgo.OkGo;

import hosts.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The server settings Home fetches in the background: system/info and the tag list. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        // The URL, company and device numbers go into MApp.mSp before any ApiHelper call, so each
        // test's requests reach this test's server.
        MApp.mSp.put("URL", server.url());
        MApp.mSp.put("COMPNO", "C01");
        MApp.mSp.put("DEVNO", "A0001");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void systemInfoAndTagsComeFromTheServer() throws Exception {
        // Both flags start true and tagsBeans starts null, so the await below can only succeed
        // once both answers have been applied.
        MApp.paramsEncode = true;
        MApp.mSp.put("paramsEncode", true);
        MApp.tagsBeans = null;

        ApiHelper apiHelper = new ApiHelper();
        apiHelper.systemInfo();
        apiHelper.getTags();

        // Both requests are in flight together, so the condition waits for both results without
        // assuming which answer lands first.
        assertTrue(await(() -> MApp.tagsBeans != null && !MApp.paramsEncode));
        assertFalse(MApp.mSp.getBoolean("paramsEncode"));
        assertEquals(2, MApp.tagsBeans.size());
        assertEquals("T01", MApp.tagsBeans.get(0).getTagNo());
        assertEquals("Tablet", MApp.tagsBeans.get(1).getEnglishName());
        assertTrue(MApp.mSp.getString("tags_json").contains("\"tagNo\":\"T02\""));
    }

    @Test
    public void anotherCompanysAnswerChangesNothing() throws Exception {
        MApp.mSp.put("COMPNO", "C99");
        MApp.tagsBeans = null;

        new ApiHelper().getTags();

        // The answer is handed to the main thread before the call ends.
        assertTrue(await(() -> server.received().size() == 1
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // Idling runs the queued main-thread work, so a null afterwards shows the answer was
        // handled and ignored, not merely still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MApp.tagsBeans);
    }
}
