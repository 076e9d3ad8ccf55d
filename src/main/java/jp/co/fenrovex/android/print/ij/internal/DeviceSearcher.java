package jp.co.fenrovex.android.print.ij.internal;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetworkUtil;

/**
 * Finds printers on the phone's Wi-Fi network by asking each address of its /24 subnet who is
 * there. Nothing is broadcast.
 */
public final class DeviceSearcher {

    /**
     * Hears of the printers a search finds.
     */
    public interface Listener {
        void onFoundDevice(ClssDevice device);

        void onSearchFinished(boolean hasError);
    }

    /** Addresses asked at the same time. */
    private static final int PROBES = 16;

    private static Search running;

    private DeviceSearcher() {
    }

    /**
     * Starts a search on a thread of its own. The listener hears of each printer found, then of
     * the end of the search, also when it is stopped.
     */
    public static synchronized void startSearch(Context context, Listener listener) {
        running = new Search(NetworkUtil.getLocalAddress(context), listener);
        running.start();
    }

    /**
     * Stops the running search; its listener still hears of its end.
     */
    public static synchronized void stopSearch() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    /**
     * Asks the address whether a printer is there. Blocking.
     *
     * @return the printer, or null when none answers
     */
    public static ClssDevice findDevice(String host) {
        Printer printer = new Printer();
        return printer.prepareConnection(host) == 0 ? printer : null;
    }

    private static final class Search extends Thread {
        private final String localAddress;
        private final Listener listener;
        private final ExecutorService probes = Executors.newFixedThreadPool(PROBES);
        private volatile boolean canceled;

        Search(String localAddress, Listener listener) {
            super("DeviceSearcher");
            this.localAddress = localAddress;
            this.listener = listener;
        }

        void cancel() {
            canceled = true;
            probes.shutdownNow();
        }

        @Override
        public void run() {
            // Without Wi-Fi there is no network to search.
            if (localAddress == null) {
                probes.shutdown();
                listener.onSearchFinished(true);
                return;
            }
            String subnet = localAddress.substring(0, localAddress.lastIndexOf('.') + 1);
            try {
                for (int i = 1; i < 255; i++) {
                    final String host = subnet + i;
                    probes.execute(() -> {
                        if (!canceled) {
                            ClssDevice device = findDevice(host);
                            if (device != null && !canceled) {
                                listener.onFoundDevice(device);
                            }
                        }
                    });
                }
                probes.shutdown();
                probes.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException | RejectedExecutionException e) {
                // stopped
            }
            listener.onSearchFinished(false);
        }
    }
}
