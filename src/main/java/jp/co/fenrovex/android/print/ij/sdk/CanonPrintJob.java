package jp.co.fenrovex.android.print.ij.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fenrovex.android.print.ij.internal.PrintValueMapper;
import jp.co.fenrovex.bsd.ad.sdk.core.device.ClssDevice;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.CapabilityNegotiator;
import jp.co.fenrovex.bsd.ad.sdk.cs.printer.ClssPrintSettings;

/**
 * Holds the configuration, source file and progress of one print. The package-private fields are
 * updated by the device during printing.
 */
public final class CanonPrintJob {

  /** INVALID VALUE FOR WRAPPED NUMERIC DATA TYPE */
  public static final int PRINTJOB_INVALID_VALUE = 0xFFFF;

  /** Print Configuration. */
  public enum Configuration {
    /** Media Type. */
    MediaType,
    /** Paper Size. */
    PaperSize,
    /** Borderless. */
    Borderless,
    /** ColorMode. */
    ColorMode,
    /** Duplex. Whether or not duplex printing is executed */
    Duplex,
    /** Number of copy. */
    Copies,
  }

  public enum PrintJobStatus {
    /** Idle. */
    Idle,
    /** Preparing */
    Preparing,
    /** Printing */
    Printing,
    /** Canceling */
    Canceling,
    /** Canceled. */
    Canceled,
    /** SuccessToEndPrinting. */
    Succeeded,
    /** FailedDueToIllegalRequest. */
    Failed_InvalidConfig,
    /** FailedDueToFileObtaining. */
    Failed_Rendering,
    /** FailedDueToPaperJam. */
    Failed_PaperJam,
    /** FailedDueToConnection. */
    Failed_Connection,
    /** Failed */
    Failed,
  }

  private static final AtomicInteger jobIdCounter = new AtomicInteger(0);

  /**
   * Ids start at 1. They are unique per process, even when jobs are created on several threads.
   */
  private int jobId = jobIdCounter.incrementAndGet();
  private Map extendedProperties = new HashMap();
  private Map printConfigurations = new HashMap();

  ArrayList items = new ArrayList();
  PrintJobStatus status = PrintJobStatus.Idle;
  boolean canceled = false;
  boolean printable = true;
  int startPage = 1;
  int endPage = 1;
  int pagePerCopy = 0;
  int totalPage = 0;
  int totalPrintedPage = 0;
  int totalPrintedCopy = 0;
  float jobProgress = 0;
  CanonPrintDevice device;

  File printFile;
  File tempFile;

  public final int getJobId() {
    return jobId;
  }

  /**
   * Set extended property
   *
   * @param key    Extended property key
   * @param object Extended property value
   */
  public final void setExtendedProperty(String key, Object object) {
    extendedProperties.put(key, object);
  }

  /**
   * Get extended property.
   *
   * @param property Extended property key
   * @param clazz    Class Object
   */
  @SuppressWarnings("unchecked")
  public final Object getExtendedProperty(String property, Class clazz) {
    Object value = null;
    try {
      // Returns null for a missing key or a value of another type, because the ClassCastException
      // is swallowed.
      value = clazz.cast(extendedProperties.get(property));
    } catch (Exception ignore) {
      //empty catch
    }
    return value;
  }

  /**
   * Get Print Job Status.
   *
   * @return PrintJobStatus
   */
  public final PrintJobStatus getStatus() {
    return status;
  }

  /**
   * Get Print Job Progress.
   *
   * @return Progress Percent
   */
  public final float getJobProgress() {
    return jobProgress;
  }

  /**
   * Get Total Printed Copy.
   *
   * @return Total Printed Copy
   */
  public final int getTotalPrintedCopy() {
    return totalPrintedCopy;
  }

  /**
   * Get Total Printed Page.
   *
   * @return Total Printed Page
   */
  public final int getTotalPrintedPage() {
    return totalPrintedPage;
  }

  /**
   * Get Total Page.
   *
   * @return Total Page
   */
  public final int getTotalPage() {
    return totalPage;
  }

  /**
   * Get Pages Per Copy.
   *
   * @return Pages Per Copy
   */
  public final int getPagePerCopy() {
    return pagePerCopy;
  }

  /**
   * Whether or not the print job has been finished.
   *
   * @return True if the job is finished
   */
  public final boolean isFinished() {
    // Finished means any terminal status: Canceled, Succeeded or any Failed variant.
    return status != PrintJobStatus.Idle
        && status != PrintJobStatus.Preparing
        && status != PrintJobStatus.Printing
        && status != PrintJobStatus.Canceling;
  }

  /**
   * Set Print Configuration.
   *
   * @param config  Print Configuration
   * @param integer Print Configuration Value
   */
  public final void setPrintConfiguration(Configuration config, int integer) {
    printConfigurations.put(config, integer);
  }

  /**
   * Get Print Configuration.
   *
   * @param config Print Configuration
   * @return Print Configuration Value
   */
  public final int getPrintConfiguration(Configuration config) {
    // An unset configuration reads as PRINTJOB_INVALID_VALUE (0xFFFF, 65535).
    Integer value = (Integer) printConfigurations.get(config);
    if (value == null) {
      return CanonPrintJob.PRINTJOB_INVALID_VALUE;
    }
    return value;
  }

  /**
   * Set File to print with page range.
   *
   * @deprecated
   * @param file      File to print
   * @param pageStart Start page to print
   * @param pageEnd   End page to print
   */
  @Deprecated
  public final void setPrintFile(File file, int pageStart, int pageEnd) {
    this.printFile = file;
    this.startPage = pageStart;
    this.endPage = pageEnd;
  }

  /**
   * Set data to print with page range.
   *
   * @param uri       URI of data to print
   * @param pageStart Start page to print
   * @param pageEnd   End page to print
   * @param context   Context
   */
  public final void setPrintFile(Uri uri, int pageStart, int pageEnd, Context context) {
    // Copies the data into the app's external files directory as temp_<millis><ext>. If the
    // resolver, the directory or the copy fails, printFile becomes null, but the page range is
    // still stored.
    File file = null;
    ContentResolver contentResolver = context.getContentResolver();
    if (contentResolver != null) {
      File cacheDir = context.getExternalFilesDir(null);
      if (cacheDir != null) {
        String extension = guessExtension(contentResolver, uri);
        File tempFile = new File(cacheDir.getPath() + '/'
            + String.format("temp_%s", System.currentTimeMillis())
            + (extension == null ? "" : extension));
        if (copyUriToFile(contentResolver, uri, Uri.fromFile(tempFile))) {
          // tempFile is recorded only after a successful copy.
          this.tempFile = tempFile;
          file = tempFile;
        }
      }
    }
    this.printFile = file;
    this.startPage = pageStart;
    this.endPage = pageEnd;
  }

  /**
   * Copy URI data to file.
   *
   * @param resolver Argument to open input stream
   * @param inUri    Argument to open put stream
   * @param outUri   Argument to open put stream
   * @return Result of copy
   */
  private static boolean copyUriToFile(ContentResolver resolver, Uri inUri, Uri outUri) {

    InputStream inputStream = null;
    OutputStream outputStream = null;
    // Copies in 8192-byte chunks.
    final int fileReadSize = 0x2000;

    try {
      inputStream = resolver.openInputStream(inUri);
      outputStream = resolver.openOutputStream(outUri);
      byte[] buff = new byte[fileReadSize];
      int len;
      while ((len = inputStream.read(buff)) != -1) {
        outputStream.write(buff, 0, len);
      }
      return true;
    } catch (IOException | NullPointerException e) {
      return false;
    } finally {
      // Both streams are closed on every path. Errors on close are ignored.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ignore) {
          // empty catch
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignore) {
          // empty catch
        }
      }
    }
  }

  /**
   * File Extension List.
   */
  private static final String extensions[] = {".jpg", ".jpg", ".jpeg", ".jpe", ".pdf", ".pdf"};

  /**
   * File MimeType List.
   */
  private static final String mimeTypes[] = {
      "image/jpeg",
      "image/jpg",
      "image/jpeg",
      "image/jpeg",
      "application/pdf",
      "application/x-pdf"};

  /**
   * Guess file extension from URI.
   *
   * @param resolver Content Resolver
   * @param uri      URI
   * @return Guess file extension
   */
  private static String guessExtension(ContentResolver resolver, Uri uri) {
    // Identity comparison with Uri.EMPTY. Other empty URIs fall through.
    if (uri == Uri.EMPTY) {
      return null;
    }
    String extension = null;
    String mimeType = null;
    String scheme = uri.getScheme();
    if (scheme != null) {
      if (scheme.equals(ContentResolver.SCHEME_FILE)) {
        String path = uri.getPath();
        if (path != null) {
          int sp = path.lastIndexOf("/");
          int ep = path.lastIndexOf(".");
          // Rejects a path with no dot, a dot only in a directory name, a dot at index 0, a
          // trailing dot or a trailing slash. For example, "/a/b.PDF" gives ".pdf" and "/a.b/c"
          // gives null.
          if (ep < sp || ep <= 0 || ep == (path.length() - 1) || sp == (path.length() - 1)) {
            extension = null;
          } else {
            extension = ("." + path.substring(ep + 1)).toLowerCase(Locale.getDefault());
          }
        }
        if (extension != null) {
          // The two tables are parallel, so index i pairs extensions[i] with mimeTypes[i]. The
          // first match wins.
          for (int loop = 0; loop < extensions.length; loop++) {
            if (extensions[loop].equalsIgnoreCase(extension)) {
              mimeType = mimeTypes[loop];
              break;
            }
          }
        }
      } else {
        // Non-file schemes take their type from the resolver.
        mimeType = resolver.getType(uri);
      }
    }

    if (mimeType == null) {
      return null;
    } else if ("image/*".equalsIgnoreCase(mimeType)) {
      return ".jpg";
    }

    // Reverse lookup, first match. "x.jpeg" maps to image/jpeg and then to ".jpg", because index 0
    // matches first. An unlisted type gives null.
    for (int loop = 0; loop < mimeTypes.length; loop++) {
      if (mimeTypes[loop].equalsIgnoreCase(mimeType)) {
        extension = extensions[loop];
        break;
      }
    }
    return extension;
  }

  /**
   * Set default print configurations of the printer
   *
   * @param context Context
   * @param device  Canon Print Device
   * @return Result of setting
   */
  public final boolean setDefaultPrintConfiguration(Context context, CanonPrintDeviceBase device) {
    // Needs a prepared device whose info is a CapabilityNegotiator. Otherwise nothing is set.
    if (device == null || !device.isReadyDevice()) {
      return false;
    }
    ClssDevice printerInfo = device.printerInfo;
    if (printerInfo == null) {
      return false;
    }

    if (printerInfo instanceof CapabilityNegotiator == false) {
      return false;
    }

    // Defaults are loaded before primarySettings is read and mapped to SDK values.
    printerInfo.loadDefaultSettings();
    CapabilityNegotiator netDev = (CapabilityNegotiator) printerInfo;

    ClssPrintSettings defaultSetting = netDev.primarySettings;
    setPrintConfiguration(Configuration.ColorMode, PrintValueMapper.toSdkColorMode(defaultSetting.colorMode));
    setPrintConfiguration(Configuration.PaperSize, PrintValueMapper.toSdkPaperSize(defaultSetting.paperSize));
    setPrintConfiguration(Configuration.MediaType, PrintValueMapper.toSdkMediaType(defaultSetting.mediaType));
    setPrintConfiguration(Configuration.Borderless, PrintValueMapper.toSdkBorderless(defaultSetting.borderlessPrint));
    setPrintConfiguration(Configuration.Duplex, PrintValueMapper.toSdkDuplex(defaultSetting.duplexPrint));
    // Copies is always reset to 1.
    setPrintConfiguration(Configuration.Copies, 1);
    return true;
  }

  /**
   * Cancel Printing
   *
   * @return True if a canceling process is started successfully.
   */
  public final boolean cancel() {
    // The flag is set even without a device. In that case the method returns false and the status
    // is unchanged.
    canceled = true;
    if (device != null) {
      status = PrintJobStatus.Canceling;
      // The status monitor and the callback are notified only after the status becomes Canceling.
      if (device.printerStatus != null) {
        device.printerStatus.finishJob();
      }
      if (device.callback != null) {
        device.callback.onChangedJobStatus(this);
      }
      return true;
    }
    return false;
  }

}
