package jp.co.fenrovex.android.genie;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.genie.GenieDefine.OutputOrientation;

/*
 *  			Print size class
 */

public class PrintSize {
	/**
	 *  Minimum value for small edge of media
	 */
	private static final	int	MEDIA_SHORT_EDGE_MIN			= 1;
	
	/**
	 *  Maximum value for small edge of media
	 */
	private static final	int	MEDIA_SHORT_EDGE_MAX			= Integer.MAX_VALUE;
	
	/**
	 *  Maximum value for long edge of media
	 */
	private static final	int	MEDIA_LONG_EDGE_MAX				= Integer.MAX_VALUE;
	private static final	int	ROLL_PAPER_WIDTH_PIXEL_MIN		= 1;
	/**
	 * Equals Integer.MAX_VALUE, as do the media edge maxima, so the upper-bound checks that use
	 * them can never fail. Only the > 0 part restricts input.
	 */
	private static final	int	ROLL_PAPER_WIDTH_PIXEL_MAX		= Integer.MAX_VALUE;

	/**
	 * List for Valid search
	 */
	private static final List validListDpiOfPrintSize_ =
			new ArrayList(7){
						{
							// These are the only accepted output resolutions. contains() boxes the
							// int argument, so 600 matches, while 601 or 0 throws in the callers.
							add(300); add(600); add(720); add(1200); add(1440)
							; add(2400); add(2880);
						}
			};

	/**
	 *  Short edge of media to print
	 */
	private int mediaShortEdge_ = 0;
	
	/**
	 *  Long edge of media to print
	 */
	private int mediaLongEdge_ = 0;
	
	/**
	 *  Direction of output
	 */
	private OutputOrientation orientation_ = OutputOrientation.ORIENTATION_PORTRAIT;
	
	/**
	 *  Flag whether rotation is available for printing
	 */
	private boolean autoRotate_ = false;
	
	/**
	 *  Width of roll paper (unit: pixel)
	 */
	private int rollPaperWidthPixel_ = 0;
	
	/**
	 *  Output resolution
	 */
	private int dpiOfPrintSize_ = 0;
	
	/**
	 *  While false: 1 : 1 output
	 *  When true: Enlarged or reduced to paper size
	 */
	private boolean paperFitting_ = false;
	
	/**
	 *  Paper saving options
	 *  True: Save paper
	 */
	private boolean	paperSaving_ = false;
	
	/**
	 *  Set layout if NUP
	 */
	private NupLayout nupLayout_ = null;
	
	/**
	 *  Set print drawing area
	 */
	private TrimmingBox trimmingBox_ = null;
	
	/**
	 * Get short edge of media to print (I)
	 * 
	 * @return short edge of media to print
	 */
	int getMediaShortEdge() {
		return mediaShortEdge_;
	}

	/**
	 * Get long edge of media to print (I)
	 * 
	 * @return long edge of media to print
	 */
	int getMediaLongEdge() {
		return mediaLongEdge_;
	}

	/**
	 * Get direction of output (I)
	 * 
	 * @return direction of output
	 */
	OutputOrientation getOrientation() {
		return orientation_;
	}

	/**
	 * Get flag whether rotation is available for printing (I)
	 * 
	 * @return flag whether rotation is available for printing
	 */
	boolean isAutoRotate() {
		return autoRotate_;
	}

	/**
	 * Get width of roll paper (I)
	 * 
	 * @return width of roll paper
	 */
	int getRollPaperWidthPixel() {
		return rollPaperWidthPixel_;
	}

	/**
	 * Get output resolution (I)
	 * 
	 * @return output resolution
	 */
	int getDpiOfPrintSize() {
		return dpiOfPrintSize_;
	}

	/**
	 * Get value that enlarged or reduced to paper size (I)
	 * 
	 * @return value that enlarged or reduced to paper size
	 */
	boolean isPaperFitting() {
		return paperFitting_;
	}
	
	/**
	 * Get paper saving options (I)
	 * 
	 * @return paper saving options
	 */
	boolean isPaperSaving() {
		return paperSaving_;
	}

	/**
	 * Get layout if NUP (I)
	 * 
	 * @return NupLayout
	 */
	NupLayout getNupLayout() {
		return nupLayout_;
	}

	/**
	 * Get print drawing area (I)
	 * 
	 * @return print drawing area
	 */
	TrimmingBox getTrimmingBox() {
		return trimmingBox_;
	}

	/**
	 * Private constructor for initialize
	 */
	private PrintSize() {
	}

	/**
	 * Constructor
	 * 
	 * @param  dpiOfPrintSize	Output resolution (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int dpiOfPrintSize) {
		// A 0 x 0 media size skips every size check, and the chained constructor sets
		// paperFitting_ to true. The resolution is checked only after that constructor returns.
		this(0, 0, new TrimmingBox(0, 0, 0, 0),
				OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);
		loadDpiOfPrintSize(dpiOfPrintSize);
	}

	/**
	 * Constructor
	 * 
	 * @param  dpiOfPrintSize	Output resolution (I)
	 * @param  trimmingBox		Print drawing area (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int dpiOfPrintSize, TrimmingBox trimmingBox) {
		// With 0 x 0 edges the trimming box is not checked, so null is accepted here. renderPDF
		// then sends 0 for all four offsets.
		this(0, 0, trimmingBox,
				OutputOrientation.ORIENTATION_SAME_AS_INPUT, false, null);
		loadDpiOfPrintSize(dpiOfPrintSize);
	}

	/**
	 * Constructor
	 * 
	 * @param  mediaShortEdge	Short edge of media to print (I)
	 * @param  mediaLongEdge	Long edge of media to print (I)
	 * @param  orientation		Direction of output (I)
	 * @param  autoRotate		Flag whether rotation is available for printing (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int mediaShortEdge, int mediaLongEdge, OutputOrientation orientation,
			boolean autoRotate) {
		// Uses a zero-offset trimming box, so only the edge, orientation and nup checks can fail.
		this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0),
				orientation, autoRotate, null);
	}

	/**
	 * Constructor
	 * 
	 * @param  mediaShortEdge	Short edge of media to print (I)
	 * @param  mediaLongEdge	Long edge of media to print (I)
	 * @param  trimmingBox		Print drawing area (I)
	 * @param  orientation		Direction of output (I)
	 * @param  autoRotate		Flag whether rotation is available for printing (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox,
			OutputOrientation orientation, boolean autoRotate) {
		this(mediaShortEdge, mediaLongEdge, trimmingBox, orientation, autoRotate, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param  mediaShortEdge	Short edge of media to print (I)
	 * @param  mediaLongEdge	Long edge of media to print (I)
	 * @param  orientation		Direction of output (I)
	 * @param  autoRotate		Flag whether rotation is available for printing (I)
	 * @param  nupLayout		Set layout if NUP (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int mediaShortEdge, int mediaLongEdge, OutputOrientation orientation,
			boolean autoRotate, NupLayout nupLayout) {
		this(mediaShortEdge, mediaLongEdge, new TrimmingBox(0, 0, 0, 0),
				orientation, autoRotate, nupLayout);
	}

	/**
	 * Constructor
	 * 
	 * @param  mediaShortEdge	Short edge of media to print (I)
	 * @param  mediaLongEdge	Long edge of media to print (I)
	 * @param  trimmingBox		Print drawing area (I)
	 * @param  orientation		Direction of output (I)
	 * @param  autoRotate		Flag whether rotation is available for printing (I)
	 * @param  nupLayout		Set layout if NUP (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox,
			OutputOrientation orientation, boolean autoRotate, NupLayout nupLayout) {
		// Starts from the field defaults. dpiOfPrintSize_ stays 0 unless a dpi constructor sets it
		// afterwards.
		this();

		// Both edges at 0 means no media size. None of the checks below run, so the trimming box
		// and orientation are taken as given, even when null. If only one edge is 0, the checks
		// still run and fail.
		if ((mediaShortEdge == 0) && (mediaLongEdge == 0)) {
		} else {
			// The trimming box is checked before the edges, so when both are bad the drawing-area
			// message is the one thrown.
			CheckTrimmingBoxInvalid(mediaShortEdge, mediaLongEdge, trimmingBox);
			
			if ((mediaShortEdge > 0) && (mediaShortEdge <= MEDIA_SHORT_EDGE_MAX)) {
			} else {
				throw new IllegalArgumentException("Invalid media short edge");
			}
	
			// Equal edges are allowed, for example 100 x 100. A long edge below the short one
			// throws.
			if ((mediaShortEdge <= mediaLongEdge) && (mediaLongEdge <= MEDIA_LONG_EDGE_MAX)) {
			} else {
				throw new IllegalArgumentException("Invalid media long edge");
			}
	
			if (orientation != null) {
			} else {
				throw new IllegalArgumentException("Invalid orientation");
			}
		}

		mediaShortEdge_ = mediaShortEdge;
		mediaLongEdge_ = mediaLongEdge;
		orientation_ = orientation;
		autoRotate_ = autoRotate;
		nupLayout_ = nupLayout;
		// Every media-size constructor forces fitting on. Only the roll-paper constructor lets the
		// caller choose.
		paperFitting_ = true;
		trimmingBox_ = trimmingBox;
		
		// This runs after the fields are set, so the layout is checked against the stored
		// orientation. The check also resets the layout's center margin.
		if (nupLayout != null) {
			nupLayout_.CheckNupConflict(orientation_);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param  rollPaperWidthPixel	Width of roll paper (I)
	 * @param  dpiOfPrintSize		Output resolution (I)
	 * @param  paperFitting			Value that enlarged or reduced to paper size (I)
	 * @param  paperSaving			Paper saving options (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public PrintSize(int rollPaperWidthPixel, int dpiOfPrintSize, boolean paperFitting,
			boolean paperSaving) {
		// Roll-paper form: the edges stay 0, the trimming box and layout stay null, and the
		// orientation keeps its PORTRAIT default.
		this();

		if ((rollPaperWidthPixel > 0)
				&& (rollPaperWidthPixel <= ROLL_PAPER_WIDTH_PIXEL_MAX)) {
		} else {
			throw new IllegalArgumentException("Invalid roll paper width pixel");
		}

		if(validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
		} else {
			throw new IllegalArgumentException("Invalid dpi of print size");
		}

		// Auto-rotate is always on for roll paper.
		autoRotate_ = true;
		rollPaperWidthPixel_ = rollPaperWidthPixel;
		dpiOfPrintSize_ = dpiOfPrintSize;
		paperFitting_ = paperFitting;
		paperSaving_ = paperSaving;
	}
	
	/**
	 * Check whether the size of the trimming box is larger than the drawing area
	 * 
	 * @param  mediaShortEdge		Short edge of media to print (I)
	 * @param  mediaLongEdge		Long edge of media to print (I)
	 * @param  trimmingBox			Print drawing area (I)
	 *
	 * @exception IllegalArgumentException
	 */
	private void CheckTrimmingBoxInvalid(int mediaShortEdge, int mediaLongEdge, TrimmingBox trimmingBox) {
		if (trimmingBox == null) {
			throw new IllegalArgumentException("TrimmingBox is null");
		} else {
			int sumVOffset = trimmingBox.getOffsetTop() + trimmingBox.getOffsetBottom();
			int sumHOffset = trimmingBox.getOffsetLeft() + trimmingBox.getOffsetRight();
			// The larger offset sum is tested against the long edge. Media 100 x 200 with
			// top+bottom 20 and left+right 10 gives 20 < 200 and 10 < 100, so it is accepted. With
			// left+right 150 instead, 150 < 200 and 20 < 100, so it is still accepted.
			if (sumVOffset >= sumHOffset) {
				// Each sum must stay strictly below its edge. Offsets that add up to the full edge
				// leave no drawing area and throw.
				if ((sumVOffset >= mediaLongEdge)
						|| (sumHOffset >= mediaShortEdge)) {
			    	throw new IllegalArgumentException("Invalid Drawing Area");
				}
			} else {
				if ((sumVOffset >= mediaShortEdge)
						|| (sumHOffset >= mediaLongEdge)) {
			    	throw new IllegalArgumentException("Invalid Drawing Area");
				}
			}			
		}
	}

	/**
	 * Verify DpiOfPrintSize
	 *
	 * @param  dpiOfPrintSize		Output resolution (I)
	 *
	 * @exception IllegalArgumentException
	 */
	private void loadDpiOfPrintSize(int dpiOfPrintSize) {
		// The dpi-only constructors call this after the chained constructor has run, so the size
		// checks happen first.
		if(validListDpiOfPrintSize_.contains(dpiOfPrintSize)) {
			dpiOfPrintSize_= dpiOfPrintSize;
		} else {
			throw new IllegalArgumentException("Invalid dpi of print size");
		}
	}
}
