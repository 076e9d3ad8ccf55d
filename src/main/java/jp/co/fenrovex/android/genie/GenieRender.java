/*
 * Runs a PDF render through a native library and reports the result as integer codes. The
 * constructor rejects null collaborators, and startRender renders only PDF targets. renderPDF
 * turns the settings objects into primitive arguments for jniStartRenderPDF, using fixed defaults
 * where optional parts are null and mapping enums to int codes through three nested lookup
 * classes. The returned array is kept in errorCodes_: its first element becomes the render result,
 * and getErrorCodes exposes the whole array. renderNotifyCallback passes events on to the
 * NotifyCallback given at construction.
 */
package jp.co.fenrovex.android.genie;

import android.content.Context;
import android.content.res.AssetManager;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

import jp.co.fenrovex.android.genie.GenieDefine.NupOrder;
import jp.co.fenrovex.android.genie.GenieDefine.OutputFormatUtil;
import jp.co.fenrovex.android.genie.GenieDefine.OutputOrientation;
import jp.co.fenrovex.android.genie.GenieDefine.OutputRotation180;

/*
 *  			software PDF render engine class
 */

public class GenieRender {
	/**
	 * Integer codes sent to the native renderer in place of OutputRotation180 constants;
	 * OutputRotation180Util maps each constant to one of these.
	 */
	private static final	int		IDX_ROTATION_180_NONE			= 0;
	private static final	int		IDX_ROTATION_180_EVEN_PAGE		= 1;
	private static final	int		IDX_ROTATION_180_ODD_PAGE		= 2;
	private static final	int		IDX_ROTATION_180_ALL_PAGE		= 3;
	
	/**
	 * Integer codes sent in place of OutputOrientation constants, mapped by OutputOrientationUtil.
	 */
	private static final	int		IDX_ORIENTATION_PORTRAIT		= 0;
	private static final	int		IDX_ORIENTATION_LANDSCAPE		= 1;
	private static final	int		IDX_ORIENTATION_SAME_AS_INPUT	= 2;
	
	/**
	 * Integer codes for NupOrder constants: 0 to 3 are the 2-up orders and 4 to 7 the orders
	 * NupLayout accepts for 4-up.
	 */
	private static final	int		IDX_ORDER_2UP_TOP_TO_BOTTOM			= 0;
	private static final	int		IDX_ORDER_2UP_BOTTOM_TO_TOP			= 1;
	private static final	int		IDX_ORDER_2UP_RIGHT_TO_LEFT			= 2;
	private static final	int		IDX_ORDER_2UP_LEFT_TO_RIGHT			= 3;
	private static final	int		IDX_ORDER_NUP_LEFTTOP_TO_RIGHT		= 4;
	private static final	int		IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM		= 5;
	private static final	int		IDX_ORDER_NUP_RIGHTTOP_TO_LEFT		= 6;
	private static final	int		IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM	= 7;
	
	static {
		// Runs once when the class is initialized, so the native method can be bound before any
		// instance renders; if the library cannot be loaded, class initialization fails with
		// UnsatisfiedLinkError.
		System.loadLibrary("genie");
	}

	/**
	 *  Context to relate to application (I)
	 */
	private Context appContext_;
	/**
	 *  Object for notify callback
	 */
	private NotifyCallback notifyCallback_;
	/**
	 *  Object to set information of rendering destination
	 */
	private RenderTarget renderTarget_;
	/**
	 *  Object for rendering settings
	 */
	private RenderSettings renderSettings_;
	/**
	 *  Object for user settings
	 */
	private UserSettings userSettings_;
	/**
	 *  Object for rendering resources
	 */
	private ResourceInAssets resourceInAssets_;
	
	/**
	 * Error code when rendering
	 */
	private int[] errorCodes_;
	
	/**
	 * @param appContext		(I)Context to relate to application
	 * @param notifyCallback	(I)Object for notify callback
	 * @param renderTarget		(I)Object to set information of rendering destination
	 * @param renderSettings	(I)Object for rendering settings
	 * @param resourceInAssets	(I)Object for rendering resources
	 *
	 * @exception IllegalArgumentException
	 */
	public GenieRender(Context appContext, NotifyCallback notifyCallback, RenderTarget renderTarget,
			RenderSettings renderSettings, ResourceInAssets resourceInAssets) {
		// Supplies a default UserSettings(0), so the userSettings null check can never fail
		// through this constructor.
		this(appContext, notifyCallback, renderTarget, renderSettings, resourceInAssets, new UserSettings(0));
	}
	
	/**
	 * @param appContext		(I)Context to relate to application
	 * @param notifyCallback	(I)Object for notify callback
	 * @param renderTarget		(I)Object to set information of rendering destination
	 * @param renderSettings	(I)Object for rendering settings
	 * @param resourceInAssets	(I)Object for rendering resources
	 * @param userSettings		(I)Object for user settings
	 *
	 * @exception IllegalArgumentException
	 */
	public GenieRender(Context appContext, NotifyCallback notifyCallback, RenderTarget renderTarget,
			RenderSettings renderSettings, ResourceInAssets resourceInAssets, UserSettings userSettings) {
		// Checks run in parameter order and stop at the first null, so the message names only the
		// first missing argument. A non-null resourceInAssets is required here because renderPDF
		// later calls getIccRgb and getIccCmyk on it without a null guard.
		if (appContext == null) {
			throw new IllegalArgumentException("Invalid application context");
		} else if (notifyCallback == null) {
			throw new IllegalArgumentException("Invalid notify callback");
		} else if (renderTarget == null) {
			throw new IllegalArgumentException("Invalid render target");
		} else if (renderSettings == null) {
			throw new IllegalArgumentException("Invalid render settings");
		} else if (resourceInAssets == null) {
			throw new IllegalArgumentException("Invalid resource in assets");
		} else if (userSettings == null) {
			throw new IllegalArgumentException("Invalid User settings");
		}
		
		// Fields are assigned only after every check passes, so a rejected call leaves no partly
		// built object.
		appContext_ = appContext;
		notifyCallback_ = notifyCallback;
		renderTarget_ = renderTarget;
		renderSettings_ = renderSettings;
		resourceInAssets_ = resourceInAssets;
		userSettings_ = userSettings;
	}
	
	/**
	 * Start rendering
	 *
	 * @return rendering result
	 */
	public int startRender() {
		// A non-PDF target returns 0 without touching errorCodes_, so getErrorCodes still returns
		// null or the array from an earlier render.
		if (renderTarget_.isPDFTarget()) {
			return renderPDF();
		}
		
		return 0;
	}

    /**
     * Start PDF rendering
     *
     * @return rendering result
     */
	private int renderPDF() {
		try {
			// Result array layout: element 0 is the main code, 1 the sub code and 2 the output
			// image code.
			int errCodeIdx = 0;
			int errCodeSubIdx = 1;
			int outputImageIdx = 2;
			// Preset values cover failures before the native call returns. For example, if
			// getPdfDocument() returns null, the argument list throws NullPointerException,
			// errorCodes_ still holds this array, and the catch block returns 0x08000000.
			errorCodes_ = new int[3];
			errorCodes_[errCodeIdx] = 0x08000000;
			errorCodes_[errCodeSubIdx] = 0x00000001;
			errorCodes_[outputImageIdx] = 0x0D000000;

			// Get Value from RenderSettings
			PrintSize printSize = renderSettings_.getPrintSize();
			// Either getter may return null; each use below tests for null and falls back to a
			// default.
			Finishing finishing = renderSettings_.getFinishing();

			// nupLayout and trimmingBox stay null when printSize is null, so all four of their
			// arguments take defaults.
			NupLayout nupLayout = null;
			if (printSize != null) {
				nupLayout = printSize.getNupLayout();
			}
			TrimmingBox trimmingBox = null;
			if (printSize != null) {
				trimmingBox = printSize.getTrimmingBox();
			}
			
			// The returned array replaces the preset one. With no printSize, the defaults are:
			// edges 0, orientation code 2 (same as input), autoRotate and paperFitting true, roll
			// width 0, paper saving off. With no finishing, rotation is code 0 and reverse is
			// false. With no nupLayout, nUp is 1, order is -1 and margins are 0. The Util lookups
			// return Integer, which is unboxed to int here, so a constant missing from a map
			// throws NullPointerException into the catch block.
			errorCodes_ = jniStartRenderPDF(
					// Render target
					renderTarget_.getPdfDocument().getFile().getAbsolutePath(),
					renderTarget_.getPdfDocument().getPassword(),
					// Render settings
					OutputFormatUtil.get(renderSettings_.getOutputFormat()),
					(printSize != null) ? printSize.getMediaShortEdge() : 0,
					(printSize != null) ? printSize.getMediaLongEdge() : 0,
					OutputOrientationUtil.get((printSize != null) ? printSize.getOrientation() : OutputOrientation.ORIENTATION_SAME_AS_INPUT),
					(printSize != null) ? printSize.isAutoRotate() : true,
					(printSize != null) ? printSize.isPaperFitting() : true,
					renderSettings_.getDpiOfPrintSize(),
					renderSettings_.getPageRange(),
					renderSettings_.getBandHeight(),
					(printSize != null) ? printSize.getRollPaperWidthPixel() : 0,
					(printSize != null) ? printSize.isPaperSaving() : false,
					OutputRotation180Util.get((finishing != null) ? finishing.getOutputRotation180() : OutputRotation180.ROTATION_180_NONE),
					(finishing != null) ? finishing.isReverse() : false,
					// Render settings (Number of PDF pages)
					renderTarget_.getPdfDocument().getNumPages(),
					// Render resources
					(resourceInAssets_ != null) ? resourceInAssets_.getFontFileNames() : null,
					(resourceInAssets_ != null) ? resourceInAssets_.getAssetManager() : null,
					// User Settings
					userSettings_.getMemoryLimit(),
					resourceInAssets_.getIccRgb(),
					resourceInAssets_.getIccCmyk(),
					userSettings_.getIntervalOfUpdateProgress(),
					// Nup Layout
					(nupLayout != null) ? nupLayout.getNup() : 1,
					(nupLayout != null) ? NupOrderUtil.get(nupLayout.getOrder()) :-1,
					(nupLayout != null) ? nupLayout.getCenterMargin().getCenterMarginX() : 0,
					(nupLayout != null) ? nupLayout.getCenterMargin().getCenterMarginY() : 0,
					// Trimming box
					(trimmingBox != null) ? trimmingBox.getOffsetTop() : 0,
					(trimmingBox != null) ? trimmingBox.getOffsetBottom() : 0,
					(trimmingBox != null) ? trimmingBox.getOffsetLeft() : 0,
					(trimmingBox != null) ? trimmingBox.getOffsetRight() : 0);
			
		} catch (Exception ex) {
			// Any exception, including an unboxing failure, returns element 0 of whatever array is
			// current; a null or empty array gives 0x05000000 instead.
			if (errorCodes_ == null || errorCodes_.length == 0) {
				return 0x05000000;
			}
			return errorCodes_[0];
		}
		
		// On a normal return the same rule applies: a null or empty array from the native call
		// gives 0x05000000, otherwise element 0.
		if (errorCodes_ == null || errorCodes_.length == 0) {
			return 0x05000000;
		}
		return errorCodes_[0];
	}
    /**
     * A static EnumMap built once per class load. It uses raw types, so get must cast the value
     * back to Integer.
     */
    private static class NupOrderUtil {
        private static Map nupOrderMap = new EnumMap(NupOrder.class);
        static {
        	nupOrderMap.put(NupOrder.ORDER_2UP_TOP_TO_BOTTOM, IDX_ORDER_2UP_TOP_TO_BOTTOM);
        	nupOrderMap.put(NupOrder.ORDER_2UP_BOTTOM_TO_TOP, IDX_ORDER_2UP_BOTTOM_TO_TOP);
        	nupOrderMap.put(NupOrder.ORDER_2UP_RIGHT_TO_LEFT, IDX_ORDER_2UP_RIGHT_TO_LEFT);
        	nupOrderMap.put(NupOrder.ORDER_2UP_LEFT_TO_RIGHT, IDX_ORDER_2UP_LEFT_TO_RIGHT);
        	nupOrderMap.put(NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT, IDX_ORDER_NUP_LEFTTOP_TO_RIGHT);
        	nupOrderMap.put(NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM, IDX_ORDER_NUP_LEFTTOP_TO_BOTTOM);
        	nupOrderMap.put(NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT, IDX_ORDER_NUP_RIGHTTOP_TO_LEFT);
        	nupOrderMap.put(NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM, IDX_ORDER_NUP_RIGHTTOP_TO_BOTTOM);
        }
        /**
         * Returns null for a null order or an unmapped constant, because EnumMap.get returns null
         * for both.
         */
        private static Integer get(NupOrder order) {
            return (Integer) nupOrderMap.get(order);
        }
    }
    
    /**
     * Same lookup pattern for OutputRotation180; the caller falls back to ROTATION_180_NONE, so
     * the map never sees null from that path.
     */
    private static class OutputRotation180Util {
        private static Map outputRotation180Map = new EnumMap(OutputRotation180.class);
        static {
        	outputRotation180Map.put(OutputRotation180.ROTATION_180_NONE, IDX_ROTATION_180_NONE);
        	outputRotation180Map.put(OutputRotation180.ROTATION_180_EVEN_PAGE, IDX_ROTATION_180_EVEN_PAGE);
        	outputRotation180Map.put(OutputRotation180.ROTATION_180_ODD_PAGE, IDX_ROTATION_180_ODD_PAGE);
        	outputRotation180Map.put(OutputRotation180.ROTATION_180_ALL_PAGE, IDX_ROTATION_180_ALL_PAGE);
        }
        private static Integer get(OutputRotation180 rotation) {
            return (Integer) outputRotation180Map.get(rotation);
        }
    }
    
    /**
     * Same lookup pattern for OutputOrientation; the caller uses ORIENTATION_SAME_AS_INPUT when
     * printSize is null.
     */
    private static class OutputOrientationUtil {
        private static Map outputOrientationMap = new EnumMap(OutputOrientation.class);
        static {
        	outputOrientationMap.put(OutputOrientation.ORIENTATION_PORTRAIT, IDX_ORIENTATION_PORTRAIT);
        	outputOrientationMap.put(OutputOrientation.ORIENTATION_LANDSCAPE, IDX_ORIENTATION_LANDSCAPE);
        	outputOrientationMap.put(OutputOrientation.ORIENTATION_SAME_AS_INPUT, IDX_ORIENTATION_SAME_AS_INPUT);
        }
        private static Integer get(OutputOrientation orientation) {
            return (Integer) outputOrientationMap.get(orientation);
        }
    }
    
    /**
     * Execute rendering through JNI with the given parameters (I)
     */
	private native int[] jniStartRenderPDF(
			// Render target
			String renderTarget,
			String renderPassword,
			// Render settings
			int outputImageFormat,
			int mediaShortEdge,
			int mediaLongEdge,
			int orientation,
			boolean autoRotate,
			boolean paperFitting,
			int dpiOfPrintSize,
			String listPageRange,
			int bandHeight,
			int rollPaperWidthPixel,
			boolean paperSavingKnockout,
			int rotation180,
			boolean reverse,
			// Render settings (Number of PDF pages)
			int numPdfPages,
			// Render resources
			String[] fontFileNames,
			AssetManager assetManager,
			// User settings
			int memorySizeLimit,
			String iccRgb,
			String iccCmyk,
			int interval,
			// Nup Layout
			int nUp,
			int order,
			double centerMarginX,
			double centerMarginY,
			// Trimming box
			int backpopOffsetTop,
			int backpopOffsetBottom,
			int backpopOffsetLeft,
			int backpopOffsetRight);
	
	/**
	 * Callback function when notifying events while rendering
	 */
    private boolean renderNotifyCallback(int type, int result, int pageId, ByteBuffer outputImage,
					Object whichGenieProgressHandler) {
		// Passes every argument unchanged and returns the callback's boolean as is;
		// notifyCallback_ is never null because the constructor rejects null.
		return notifyCallback_.renderNotifyCallback(type, result, pageId, outputImage,
				whichGenieProgressHandler);
	}
    
	/**
	 * Get rendering result from JNI
	 * 
	 * @return rendering result
	 */
	public int[] getErrorCodes() {
		// Returns the live array, not a copy. It is null before the first PDF render, and after
		// one it is either the native result or the preset array if the call failed before
		// returning.
		return errorCodes_;
	}
}
