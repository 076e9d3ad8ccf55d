/*
 * Runs the bundled printer SDK the way the app does (discovery, prepare, job settings, print,
 * cancel, status and control commands) against a PhotoPrinter listening on 127.0.0.1. Each test
 * starts a new printer on a free port, publishes that port through PrinterConnection.PORT_PROPERTY
 * and clears the SDK's device cache first. SDK results arrive through callbacks, so the tests poll
 * with await, which also idles Robolectric's main looper so that callbacks posted to the main
 * thread get run. Recorder collects the job and printer statuses of a print and marks the end only
 * when a finished status reaches the main thread.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import hosts.PhotoPrinter;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDevice.DeviceStatus;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase.ControlCommand;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintDeviceBase.ControlResult;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob.Configuration;
import jp.co.fenrovex.android.print.ij.sdk.CanonPrintJob.PrintJobStatus;
import jp.co.fenrovex.bsd.ad.sdk.core.network.PrinterConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The bundled printer SDK, used as the app uses it, against the stand-in photo printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanonPrintDeviceTest {
    private PhotoPrinter printer;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the printer bind a free port, which port() then reports for the system
        // property.
        printer = new PhotoPrinter("Photo PRO stand-in", "SN0000001", 0);
        System.setProperty(PrinterConnection.PORT_PROPERTY, String.valueOf(printer.port()));
        context = RuntimeEnvironment.getApplication();
        CanonPrintDeviceBase.clearDeviceCache();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the printer stops it accepting connections and cancels any job still running on
        // it, so a long job from a test does not outlive it.
        printer.close();
        System.clearProperty(PrinterConnection.PORT_PROPERTY);
    }

    @Test
    public void discoveryFindsThePrinterOnThePhonesSubnet() throws Exception {
        // The shadowed Wi-Fi connection gets the loopback address, so the phone's subnet that
        // discovery looks at is the one where the printer listens.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A thread-safe list, because onFoundPrinter may be called off the test thread.
        List<CanonPrintDeviceBase> found = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous callback set a flag that the await lambda reads.
        // It only becomes true when onFinished reports no error, so a failed discovery ends in the
        // await timing out.
        boolean[] finished = new boolean[1];

        assertTrue(CanonPrintDevice.startDiscovery(context, new CanonDiscoveryCallback() {
            @Override
            public void onFoundPrinter(CanonPrintDeviceBase printer) {
                found.add(printer);
            }

            @Override
            public void onFinished(boolean hasError) {
                finished[0] = !hasError;
            }
        }));
        await(() -> finished[0]);

        // Exactly one device, and its name and serial number are the ones the printer was started
        // with in setUp.
        assertEquals(1, found.size());
        assertEquals("Photo PRO stand-in", found.get(0).getPrinterName());
        assertEquals("SN0000001", found.get(0).getSerialNumber());
        assertTrue(found.get(0).isReadyDevice());
    }

    @Test
    public void printsTheJpegWithTheChosenSettings() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        // The paper sizes offered match the printer's advertised sizes "9,28".
        assertEquals(Arrays.asList(9, 28), device.getParameterList().get(Configuration.PaperSize));
        CanonPrintJob job = job(device);
        // The default borderless value comes from the printer's capability reply
        // (borderlessprint=2).
        assertEquals(2, job.getPrintConfiguration(Configuration.Borderless));
        job.setPrintConfiguration(Configuration.MediaType, 5);
        job.setPrintConfiguration(Configuration.PaperSize, 28);
        job.setPrintConfiguration(Configuration.Copies, 2);
        assertTrue(device.isPrintableConfiguration(job));

        Recorder recorder = print(device, job);

        assertEquals(PrintJobStatus.Succeeded, job.getStatus());
        // containsAll rather than equality, since a status may be reported more than once.
        assertTrue(recorder.jobStatuses.containsAll(Arrays.asList(PrintJobStatus.Preparing, PrintJobStatus.Printing)));
        assertEquals(DeviceStatus.Idle, recorder.printerStatuses.get(recorder.printerStatuses.size() - 1));
        // Two copies of a one-page, one-sided job come to two sheets at the printer.
        assertEquals(2, job.getTotalPrintedCopy());
        PhotoPrinter.Job received = printer.jobs().get(0);
        assertEquals("printed", received.result);
        assertEquals(2, received.copies);
        assertEquals("28", received.settings.get("papersize"));
        assertEquals("5", received.settings.get("mediatype"));
        assertEquals("2", received.settings.get("borderlessprint"));
        // Duplex was never set, so the printer's default of one-sided (1) is what it receives.
        assertEquals("1", received.settings.get("duplexprint"));
        // The landscape photo, turned and fitted to 7x10 borderless at the printer's resolution.
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(received.pages.get(0)));
        assertEquals(2099, page.getWidth());
        assertEquals(2999, page.getHeight());
    }

    @Test
    public void cancelStopsTheJobAtThePrinter() throws Exception {
        // One sheet now takes 60 s, longer than await's 20 s limit, so this one-copy job cannot
        // finish by itself before the cancel arrives.
        printer.sheetMillis = 60_000;
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrintJob job = job(device);
        CanonPrintJob second = job(device);
        Recorder recorder = new Recorder();
        assertTrue(device.print(job, recorder));
        // Wait until the printer has actually taken the job, so the cancel below reaches a running
        // job.
        await(() -> printer.jobs().size() == 1);
        // a second job meanwhile is refused and leaves the running one as it was
        assertFalse(device.print(second, new Recorder()));

        assertTrue(job.cancel());
        // The job only counts as ended once its final status has reached the main thread.
        await(() -> recorder.ended);

        assertEquals(PrintJobStatus.Canceled, job.getStatus());
        // The printer records the result on its side, which proves the cancel reached it and not
        // just the SDK.
        assertEquals("canceled", printer.jobs().get(0).result);
    }

    @Test
    public void cancelBeforeTheJobIsSentLeavesTheDeviceFreeForTheNext() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrintJob job = job(device);
        Recorder recorder = new Recorder();
        // Recorder cancels on the first Printing status it sees.
        recorder.cancelWhenSent = true;
        assertTrue(device.print(job, recorder));
        await(() -> recorder.ended);

        assertEquals(PrintJobStatus.Canceled, job.getStatus());
        // Nothing reached the printer because the cancel came before the job was sent.
        assertTrue(printer.jobs().isEmpty());
        CanonPrintJob next = job(device);
        // A second print that succeeds shows the device was left free after the cancel.
        print(device, next);
        assertEquals(PrintJobStatus.Succeeded, next.getStatus());
    }

    @Test
    public void aJobPrintedWithoutACallbackEnds() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrintJob job = job(device);

        // With a null callback there is no Recorder, so completion is polled through the job
        // itself.
        assertTrue(device.print(job, null));
        await(job::isFinished);

        assertEquals(PrintJobStatus.Succeeded, job.getStatus());
        assertEquals("printed", printer.jobs().get(0).result);
    }

    @Test
    public void paperJamFailsTheJobAndShowsAsStatus() throws Exception {
        // The long sheet time keeps the job on its first sheet, so the jam is set while it is
        // printing.
        printer.sheetMillis = 60_000;
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrintJob job = job(device);
        Recorder recorder = new Recorder();
        assertTrue(device.print(job, recorder));
        await(() -> printer.jobs().size() == 1);

        // The jam wakes the printer's sheet wait, and the printer ends the job as failed.
        printer.setJam(true);
        await(() -> recorder.ended);

        assertEquals(PrintJobStatus.Failed_PaperJam, job.getStatus());
        assertTrue(recorder.printerStatuses.contains(DeviceStatus.PaperJammed));
        assertEquals("failed", printer.jobs().get(0).result);
    }

    @Test
    public void statusReportsInkBatteryAndAnOpenCover() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrinterStatus idle = status(device);
        assertEquals(DeviceStatus.Idle, idle.getStatus());
        // These are the printer's starting levels (first ink cyan at 80, battery 100), since
        // nothing has been printed on this fresh printer.
        assertEquals(80, idle.getInkInfos()[0].getLevel());
        assertEquals("cyan", idle.getInkInfos()[0].getColor());
        assertEquals(100, idle.getBatteryInfo().getLevel());

        // An open cover makes the printer report error type 4 with support code "cover-open".
        printer.setCoverOpen(true);
        CanonPrinterStatus open = status(device);
        assertEquals(DeviceStatus.CoverOpened, open.getStatus());
        assertEquals("cover-open", open.getSupportCode());
    }

    @Test
    public void unsupportedSettingsFailWithTheConfigurationStatus() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        CanonPrintJob job = job(device);
        // Two-sided printing on photo paper, which has no two-sided print area.
        job.setPrintConfiguration(Configuration.Duplex, 2);
        // The SDK rejects the settings before sending them, which is why the printer below
        // receives no job.
        assertFalse(device.isPrintableConfiguration(job));

        print(device, job);

        assertEquals(PrintJobStatus.Failed_InvalidConfig, job.getStatus());
        assertTrue(printer.jobs().isEmpty());
    }

    @Test
    public void resetAndPowerOffReachThePrinter() throws Exception {
        CanonPrintDeviceBase device = preparedPrinter();
        List<ControlResult> results = new CopyOnWriteArrayList<>();
        // One callback serves both commands, so results holds them in the order they finish.
        CanonControlCallback callback = (command, result) -> results.add(result);

        device.execControlCommand(ControlCommand.Reset, callback);
        // Each command is awaited before the next so that the order in results is fixed; PowerOff
        // goes last because the printer closes its socket after answering it.
        await(() -> results.size() == 1);
        device.execControlCommand(ControlCommand.PowerOff, callback);
        await(() -> results.size() == 2);

        assertEquals(Arrays.asList(ControlResult.Succeeded, ControlResult.Succeeded), results);
        assertEquals(1, printer.resets());
        assertTrue(printer.isPoweredOff());
    }

    private CanonPrintDeviceBase preparedPrinter() throws Exception {
        // The device is made directly from the loopback address, without discovery; prepare must
        // succeed before the device is used for print or status.
        CanonPrintDeviceBase device = CanonPrintDevice.createPrinter(context, InetAddress.getByName("127.0.0.1"));
        assertTrue(device.prepare());
        return device;
    }

    /** A job with the printer's defaults for a landscape photo. */
    private CanonPrintJob job(CanonPrintDeviceBase device) throws Exception {
        // A 300x200 picture, wider than tall, is the landscape photo the SDK has to turn for the
        // portrait page.
        BufferedImage photo = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        photo.getGraphics().setColor(Color.ORANGE);
        photo.getGraphics().fillRect(0, 0, 300, 200);
        File file = new File(context.getCacheDir(), "photo.jpg");
        ImageIO.write(photo, "jpg", file);
        CanonPrintJob job = new CanonPrintJob();
        // The defaults are read from the device, so they reflect what the printer advertised.
        assertTrue(job.setDefaultPrintConfiguration(context, device));
        job.setPrintFile(Uri.fromFile(file), 3, 1, context);
        return job;
    }

    private Recorder print(CanonPrintDeviceBase device, CanonPrintJob job) throws Exception {
        // Starts the print and blocks until Recorder sees the end, leaving the job in its final
        // status.
        Recorder recorder = new Recorder();
        assertTrue(device.print(job, recorder));
        await(() -> recorder.ended);
        return recorder;
    }

    private CanonPrinterStatus status(CanonPrintDeviceBase device) throws Exception {
        CanonPrinterStatus[] status = new CanonPrinterStatus[1];
        // getStatus only starts the query; the result comes back later through onGotStatus.
        assertTrue(device.getStatus(new CanonStatusCallback() {
            @Override
            public void onGotStatus(CanonPrinterStatus got) {
                status[0] = got;
            }
        }));
        await(() -> status[0] != null);
        return status[0];
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so an already true condition returns at
        // once. Up to 2000 rounds of 10 ms sleep give the 20 s limit, not counting the time idle
        // takes.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            // Runs the tasks posted to the main looper, which is how callbacks the SDK posts to
            // the main thread get delivered during the test.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what a print job reports; ended once the job's end reaches the main thread. */
    private static final class Recorder implements CanonPrintCallback {
        /**
         * Thread-safe lists and a volatile flag, because the callbacks can run on SDK threads
         * while the test thread reads them.
         */
        final List<PrintJobStatus> jobStatuses = new CopyOnWriteArrayList<>();
        final List<DeviceStatus> printerStatuses = new CopyOnWriteArrayList<>();
        volatile boolean ended;
        /** Cancels as the job goes to the printer, after its pages are rendered. */
        boolean cancelWhenSent;

        @Override
        public void onChangedJobStatus(CanonPrintJob job) {
            // The cancel happens before the status is recorded, so Printing still appears in
            // jobStatuses.
            if (cancelWhenSent && job.getStatus() == PrintJobStatus.Printing) job.cancel();
            jobStatuses.add(job.getStatus());
            // Because of |=, once ended is true it stays true. It also needs the main looper, so a
            // finished status seen on another thread does not end the wait before the main-thread
            // callback has run.
            ended |= job.isFinished() && Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onChangedPrinterStatus(CanonPrintJob job, CanonPrinterStatus status) {
            printerStatuses.add(status.getStatus());
        }
    }
}
