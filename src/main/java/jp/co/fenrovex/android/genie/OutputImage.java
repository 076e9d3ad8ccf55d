package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.GenieDefine.OutputFormat;
import jp.co.fenrovex.android.genie.GenieDefine.OutputFormatUtil;

/*
 *  			class of storage to set information of rendering result
 */

public class OutputImage {
	/**
	 *  Image format of rendering result
	 */
	private OutputFormat outputImageFormat;
	
	/**
	 * Width of rendering result
	 */
	private int outputImageWidth;
	
	/**
	 *  Height of rendering result
	 */
	private int outputImageHeight;
	
	/**
	 *  Size of one line (raster) of rendering result (unit: byte)
	 */
	private int outputImageBytesPerLine;
	
	/**
	 *  Image Bits per pixel of rendering result
	 */
	private int outputImageDepth;
	
	/**
	 * Number of bits of rendering result
	 */
	private int outputImageBitCount;
	
	/**
	 *  Rendering start position of all rendering results
	 */
	private int outputImageStartY;
	
	/**
	 *  Rendering end position of all rendering results
	 */
	private int outputImageEndY;

	/**
	 * Constructor
	 * 
	 * @param formatCode				Image format of rendering result (I)
	 * @param outputImageWidth			Width of rendering result (I)
	 * @param outputImageHeight			Height of rendering result (I)
	 * @param outputImageBytesPerLine	Size of one line (raster) of rendering result (I)
	 * @param outputImageDepth			Image Bits per pixel of rendering result (I)
	 * @param outputImageBitCount		Number of bits of rendering result (I)
	 * @param outputImageStartY			Rendering start position of all rendering results (I)
	 * @param outputImageEndY			Rendering end position of all rendering results (I)
	 */
	@SuppressWarnings("unused")
    private OutputImage(int formatCode, int outputImageWidth, int outputImageHeight,
			int outputImageBytesPerLine, int outputImageDepth, int outputImageBitCount,
			int outputImageStartY, int outputImageEndY) {
		
		// The format code is checked before enumOf below, which depends on the code being a known
		// one.
		if (OutputFormatUtil.containsValue(formatCode)) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageFormat");
		}
		// Width, height, bytes per line, depth and bit count must each be at least 1. A zero or
		// negative value throws.
		if (outputImageWidth > 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageWidth");
		}
		if (outputImageHeight > 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageHeight");
		}
		if (outputImageBytesPerLine > 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageBytesPerLine");
		}
		if (outputImageDepth > 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageDepth");
		}
		if (outputImageBitCount > 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageBitCount");
		}
		// Start and end rows only need to be non-negative, so startY 0 with endY 0 is accepted.
		if (outputImageStartY >= 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageStartY");
		}
		if (outputImageEndY >= 0) {
		} else {
			throw new IllegalArgumentException("Invalid outputImageEndY");
		}

		// The int code becomes its OutputFormat here, and getOutputFormat returns this enum, not
		// the code.
		this.outputImageFormat = OutputFormatUtil.enumOf(formatCode);
		this.outputImageWidth = outputImageWidth;
		this.outputImageHeight = outputImageHeight;
		this.outputImageBytesPerLine = outputImageBytesPerLine;
		this.outputImageDepth = outputImageDepth;
		this.outputImageBitCount = outputImageBitCount;
		this.outputImageStartY = outputImageStartY;
		this.outputImageEndY = outputImageEndY;
	}
	
	/**
	 * Get image format of rendering result (I)
	 * 
	 * @return OutputFormat
	 */
	public OutputFormat getOutputFormat() {
		return outputImageFormat;
	}
	
	/**
	 * Get width of rendering result (I)
	 * 
	 * @return width of rendering result
	 */
	public int getOutputImageWidth() {
		return outputImageWidth;
	}
	
	/**
	 * Get height of rendering result (I)
	 * 
	 * @return height of rendering result
	 */
	public int getOutputImageHeight() {
		return outputImageHeight;
	}
	
	/**
	 * Get size of one line (raster) of rendering result (I)
	 * 
	 * @return Size of one line (raster) of rendering result
	 */
	public int getOutputImageBytesPerLine() {
		return outputImageBytesPerLine;
	}
	
	/**
	 * Get Image Bits per pixel of rendering result (I)
	 * 
	 * @return Image Bits per pixel of rendering result
	 */
	public int getOutputImageDepth() {
		return outputImageDepth;
	}
	
	/**
	 * Get Number of bits of rendering result (I)
	 * 
	 * @return Number of bits of rendering result
	 */
	public int getOutputImageBitCount() {
		return outputImageBitCount;
	}
	
	/**
	 * Get Rendering start position of all rendering results (I)
	 * 
	 * @return Rendering start position of all rendering results
	 */
	public int getOutputImageStartY() {
		return outputImageStartY;
	}
	
	/**
	 * Get Rendering end position of all rendering results (I)
	 * 
	 * @return Rendering end position of all rendering results
	 */
	public int getOutputImageEndY() {
		return outputImageEndY;
	}
}
