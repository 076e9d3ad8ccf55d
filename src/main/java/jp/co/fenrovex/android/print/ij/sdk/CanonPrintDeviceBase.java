/*
 * Wraps one printer descriptor (ClssDevice) and keeps one shared instance per physical printer in
 * a static cache. The cache key is a hex MD5 of the printer name and MAC address. A descriptor
 * becomes usable once capability negotiation succeeds: prepare() does this for an instance, and
 * getOrCreateDevice() does it for devices found by discovery or by address. Either path swaps in
 * the negotiated descriptor, marks the instance ready and caches it. Discovery runs one search at
 * a time on a dedicated HandlerThread, and DiscoveryHandler turns the searcher's messages into
 * callback events. Printing, status and control commands are left to subclasses.
 */
package jp.co.fenrovex.android.print.ij.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import jp.co.fenrovex.android.print.ij.internal.DeviceSearcher;
import jp.co.fenrovex.android.print.ij.internal.PrintValueMapper;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.device.PrinterInfoFactory;
import jp.co.fenrovex.bsd.ad.sdk.core.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetworkUtil;
import jp.co.fenrovex.bsd.ad.sdk.core.util.SdkLogger;
import jp.co.fenrovex.bsd.ad.sdk.cs.print.PrintJobFactory;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.CapabilityNegotiator;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.SettingsFactory;
import jp.co.fenrovex.bsd.ad.sdk.print.PrintJobFactoryRegistry;

public abstract class CanonPrintDeviceBase {
  protected Context context;
  /**
   * Replaced by the negotiated descriptor in prepare(); on a cache hit, getOrCreateDevice()
   * overwrites only its ipAddress.
   */
  protected ClssDevice printerInfo;

  static {
    // Runs once at class initialisation, so the library is loaded and both factories are
    // registered before any instance calls PrinterInfoFactory.create().
    System.loadLibrary("sdk-core");
    PrinterInfoFactory.setSettingsFactory(SettingsFactory.getInstance());
    PrintJobFactoryRegistry.setFactory(new PrintJobFactory());
  }

  /**
   * Set only after a successful capability negotiation, in prepare() or getOrCreateDevice();
   * nothing here resets it.
   */
  private boolean ready;
  /**
   * Set by createPrinter(); while null, prepare() connects using the local address from
   * NetworkUtil.
   */
  private String hostAddress = null;

  /**
   * Non-null while a discovery is running, read and written only under discoveryLock;
   * startDiscovery() and clearDeviceCache() both refuse to act while it is set.
   */
  private static HandlerThread discoveryThread = null;
  private static final Object discoveryLock = new Object();
  /**
   * Maps the hex hash string to the instance. Callers lock it explicitly so that the
   * check-then-put in getOrCreateDevice() is atomic as a whole.
   */
  private static final Hashtable deviceCache = new Hashtable();

  protected CanonPrintDeviceBase(Context context, ClssDevice printerInfo) {
    this.context = context;
    this.printerInfo = printerInfo;
  }

  /**
   * Get Printer's Name
   *
   * @return String Printer Name
   */
  public String getPrinterName() {
    if (this.printerInfo == null) {
      return "";
    }
    return this.printerInfo.printerName;
  }

  /**
   * Get Printer IP Address
   *
   * @return InetAddress Printer IP Address.
   */
  public InetAddress getPrinterIPAddress() {
    InetAddress inetAddress = null;
    try {
      // Any exception, such as UnknownHostException, leaves the result null.
      inetAddress = InetAddress.getByName(this.printerInfo.ipAddress);
    } catch (Exception e) {
      //empty catch block
    }
    return inetAddress;
  }

  /**
   * MD5 hash of Printer Device
   *
   * @return String MD5 hash of printer device or NULL
   */
  public String getDeviceHash() {
    // For example, name "P" and MAC "AA" give the token "P_AA". Its 16-byte MD5 becomes 32
    // lowercase hex characters, which serve as the cache key and the basis of equals() and
    // hashCode().
    String token = this.printerInfo.printerName + "_" + this.printerInfo.macAddress;
    StringBuilder hex = new StringBuilder();
    MessageDigest digester;
    try {
      digester = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      return null;
    }
    digester.update(token.getBytes());
    byte[] hash = digester.digest();
    for (byte aHash : hash) {
      // Masking with 0xff turns a signed byte into 0..255, so -1 prints as "ff"; the 02 width pads
      // 10 to "0a".
      String hh = String.format("%1$02x", aHash & 0xff);
      hex.append(hh);
    }
    return hex.toString();
  }

  /**
   * Must produce exactly what getDeviceHash() produces, because getOrCreateDevice() looks up the
   * cache with this value before any instance exists.
   */
  private static String computeHash(ClssDevice device) {
    String token = device.printerName + "_" + device.macAddress;
    StringBuilder hex = new StringBuilder();
    MessageDigest digester;
    try {
      digester = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      return null;
    }
    digester.update(token.getBytes());
    byte[] hash = digester.digest();
    for (byte aHash : hash) {
      String hh = String.format("%1$02x", aHash & 0xff);
      hex.append(hh);
    }
    return hex.toString();
  }

  /**
   * Print
   *
   * @param job PrintJob
   * @return True if print-job is created successfully.
   */
  public boolean print(CanonPrintJob job) {
    return print(job, null);
  }

  /**
   * Print
   *
   * @param job      PrintJob
   * @param callback CanonPrintCallback
   * @return True if print-job is created successfully.
   */
  public abstract boolean print(CanonPrintJob job, CanonPrintCallback callback);

  /**
   * Check if the specified print-job is printable.
   *
   * @param job PrintJob
   * @return True if the specified print-job is printable.
   */
  public abstract boolean isPrintableConfiguration(CanonPrintJob job);

  /**
   * Get Printer Status
   *
   * @param callback Instance of the subclass of StatusCallback
   * @return True if the status request is succeeded.
   */
  public abstract boolean getStatus(CanonStatusCallback callback);

  /**
   * Get Print Size.
   *
   * @param paperSize The size of the paper. value of PaperSize
   * @param bordering The bordering attribute. value of Borderless
   * @return The size of the paper.
   */

  public Point getPrintSize(int paperSize, int bordering) {

    // The size list comes from the negotiated capability, so an unprepared device yields (0, 0).
    if (!isReadyDevice()) {
      return new Point(0, 0);
    }

    // Maps the public paper-size value to the descriptor's ID, and the first matching entry wins.
    // A bordering value equal to the Borderless ordinal (2) selects the borderless dimensions; any
    // other value selects the bordered ones.
    paperSize = PrintValueMapper.toClssPaperSize(paperSize);
    for (CLSSPaperSizeInfo ps : (List<CLSSPaperSizeInfo>) this.printerInfo.getSizeInfoList()) {
      if (ps.papersizeID == paperSize) {
        if (bordering == CanonPrintJob.Configuration.Borderless.ordinal()) {
          return new Point(ps.borderlessprintWidth, ps.borderlessprintLength);
        }
        return new Point(ps.borderprintWidth, ps.borderprintLength);
      }
    }

    // No entry has the mapped ID.
    return new Point(0, 0);
  }

  /**
   * Start device discovery.
   */
  public static boolean startDiscovery(Context context, CanonDiscoveryCallback cb) {
    // Rejected before any thread is started.
    if (context == null || cb == null) {
      return false;
    }

    // Checking and creating under the lock lets only one caller start a search; a concurrent
    // second call gets false.
    synchronized (discoveryLock) {
      if (discoveryThread != null) {
        return false;
      }

      discoveryThread = new HandlerThread("CanonDeviceDiscovery");
      discoveryThread.start();
      Looper looper = null;
      // Repeats until the thread has created its Looper, which the handler below needs.
      while (looper == null) {
        looper = discoveryThread.getLooper();
      }
      DiscoveryHandler handler = new DiscoveryHandler(context, looper, cb);
      // Search results reach the handler through this callback, so they are handled on the
      // discovery thread.
      DeviceSearcher.startSearch(context, new DeviceSearchCallback(handler));
      return true;
    }
  }

  /**
   * Stop device discovery.
   */
  public static boolean stopDiscovery() {
    // Only asks the searcher to stop. The thread reference is cleared only when DiscoveryHandler
    // receives the finish message.
    DeviceSearcher.stopSearch();
    return true;
  }

  /**
   * Get the state value of the device.
   *
   * @return if the device is available, "true" is returned.
   */
  public boolean isReadyDevice() {
    return this.ready;
  }

  /**
   * Synchronized per instance so that two concurrent calls cannot both connect; an already-ready
   * device returns at once.
   */
  public synchronized boolean prepare() {
    if (isReadyDevice()) {
      return true;
    }
    String host = hostAddress == null ? NetworkUtil.getLocalAddress(context) : hostAddress;
    // Both native steps return 0 on success. A null descriptor or any nonzero result returns false
    // and leaves the device not ready.
    if (printerInfo == null
        || printerInfo.prepareConnection(host) != 0
        || printerInfo.requestCapability() != 0) {
      return false;
    }

    // Only a descriptor that is a CapabilityNegotiator is accepted; its capability is parsed
    // before default settings are loaded.
    ClssDevice negotiated = PrinterInfoFactory.create(this.printerInfo);
    if (negotiated instanceof CapabilityNegotiator) {
      negotiated.parseCapability();
      negotiated.loadDefaultSettings();
    } else {
      return false;
    }

    this.printerInfo = negotiated;
    this.ready = true;

    synchronized (deviceCache) {
      // The key is computed from the negotiated descriptor, so later lookups by computeHash() on a
      // discovered descriptor with the same name and MAC find this instance.
      deviceCache.put(getDeviceHash(), this);
    }
    return true;
  }

  /**
   * Creates an instance for the specified device.
   *
   * @param context Context
   * @param addr    Printer Address
   * @return Print device, or null if the printer cannot be found
   */
  public static CanonPrintDeviceBase createPrinter(Context context, InetAddress addr) {
    // A null address also fails this instanceof test and throws.
    if (!(addr instanceof Inet4Address)) {
      throw new IllegalArgumentException("Only IPv4 address is supported.");
    }

    String host = addr.getHostAddress();
    if (host == null) {
      return null;
    }
    ClssDevice innerDevice = DeviceSearcher.findDevice(host);
    if (innerDevice == null) {
      return null;
    }
    CanonPrintDeviceBase device = getOrCreateDevice(context, innerDevice);
    // Stored even on a cached instance, so its next prepare() connects from this host.
    device.hostAddress = host;

    return device;
  }

  private static CanonPrintDeviceBase getOrCreateDevice(Context context, ClssDevice device) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    String deviceHash = computeHash(device);

    synchronized (deviceCache) {
      // On a hit the existing instance is returned with its ready state kept; only context and IP
      // address are refreshed.
      if (deviceCache.containsKey(deviceHash)) {
        CanonPrintDeviceBase base = (CanonPrintDeviceBase) deviceCache.get(deviceHash);
        // Refresh the members, otherwise references to the old arguments will remain.
        base.context = context;
        base.printerInfo.ipAddress = device.ipAddress;
        return base;
      }

      // If the capability request fails or no negotiator comes back, a new, unready instance is
      // returned without caching it, so the next lookup tries again.
      if (device.requestCapability() == 0) {
        ClssDevice negotiated = PrinterInfoFactory.create(device);
        if (negotiated instanceof CapabilityNegotiator) {
          negotiated.parseCapability();
          negotiated.loadDefaultSettings();
          device = negotiated;
        } else {
          return new CanonPrintDevice(context, device);
        }
      } else {
        return new CanonPrintDevice(context, device);
      }
      // Ready immediately, because negotiation has already been done above.
      CanonPrintDeviceBase base = new CanonPrintDevice(context, device);
      base.ready = true;
      String hash = base.getDeviceHash();
      deviceCache.put(hash, base);
      return base;
    }
  }

  /**
   * Clear the internal device cache.
   */
  public static boolean clearDeviceCache() {
    // While a discovery thread exists the cache is left intact and false is returned.
    synchronized (discoveryLock) {
      if (discoveryThread != null) {
        return false;
      }
    }
    synchronized (deviceCache) {
      deviceCache.clear();
    }
    return true;
  }

  /**
   * Get Serial Number of this printer
   *
   * @return String Serial Number
   */
  public String getSerialNumber() {
    if (this.printerInfo == null) {
      return "";
    }

    byte[] bytePseNum = null;
    String pseNum = null;

    // For example, "MFG:X;PSE:ABC123456;" splits to "ABC123456;" and then to "ABC123456", which is
    // accepted because it has exactly 9 characters; any other length yields "".
    if (this.printerInfo.deviceId == null) {
      SdkLogger.log("Device ID is null.");
    } else {
      String[] pseArray = this.printerInfo.deviceId.split("PSE:");

      if (pseArray.length < 2) {
        SdkLogger.log("Serial number is not contained into the device ID.");
        bytePseNum = new byte[9];
      } else {
        String[] pseArray2 = pseArray[1].split(";");

        if (pseArray2.length > 0 && pseArray2[0].length() == 9) {
          bytePseNum = pseArray2[0].getBytes(Charsets.DEFAULT);
        } else {
          SdkLogger.log("The format of serial number is illegal.");
        }
      }
    }

    if (bytePseNum != null) {
      // Decoded with the platform default charset; if no bytes were set, the result is "".
      pseNum = new String(bytePseNum);
    } else {
      pseNum = "";
    }

    return pseNum;
  }

  /**
   * Get MacAddress of this printer
   *
   * @return String MacAddress
   */
  public String getMacAddress() {
    if (this.printerInfo == null) {
      return "";
    }
    return this.printerInfo.macAddress;
  }

  @Override
  public String toString() {
    return getPrinterName();
  }

  @Override
  public boolean equals(Object obj) {
    // Devices are equal when both hashes exist and match; a null hash on either side means not
    // equal.
    if (obj instanceof CanonPrintDevice == false) {
      return false;
    }
    CanonPrintDevice dev = (CanonPrintDevice) obj;
    String hash1 = getDeviceHash();
    String hash2 = dev.getDeviceHash();
    return hash1 != null && hash2 != null && hash1.equals(hash2);
  }

  @Override
  public int hashCode() {
    // Derived from the same hash as equals(), which keeps the two consistent.
    return Objects.hash(getDeviceHash());
  }

  static final class DiscoveryHandler extends Handler {

    private static final String TAG = DiscoveryHandler.class.getSimpleName();

    private final Context context;
    private final CanonDiscoveryCallback cb;

    public DiscoveryHandler(Context context, Looper looper, CanonDiscoveryCallback callback) {
      super(looper);
      this.context = context;
      this.cb = callback;
    }

    @Override
    public final void handleMessage(Message msg) {
      if (this.cb == null) {
        return;
      }

      final int what = msg.what;
      switch (what) {
        // getOrCreateDevice() may run a capability request here on the discovery thread before the
        // callback sees the device.
        case 0: // a device was found
          final ClssDevice device = (ClssDevice) msg.obj;
          CanonPrintDeviceBase pd = getOrCreateDevice(context, device);
          this.cb.onFoundPrinter(pd);
          break;
        case 1: // the search has finished
          final Boolean result = (Boolean) msg.obj;
          // Drops queued messages so that no found-device event is delivered after onFinished().
          removeMessages(0);
          removeMessages(1);
          this.cb.onFinished(result);
          // The thread is cleared only after onFinished() returns, so calling startDiscovery()
          // from inside that callback returns false.
          synchronized (discoveryLock) {
            discoveryThread.quit();
            discoveryThread = null;
          }
          break;
      }
    }
  }

  public enum ControlCommand {
    /** Turn power OFF. */
    PowerOff,
    /** Reset printer. */
    Reset,
  }

  public enum ControlResult {
    /** Succeeded. */
    Succeeded,
    /** Failed. */
    Failed,
  }

  abstract public void execControlCommand(ControlCommand control, CanonControlCallback callback);

  abstract public Hashtable getParameterList();

}
