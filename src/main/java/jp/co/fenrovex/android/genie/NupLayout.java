package jp.co.fenrovex.android.genie;

import jp.co.fenrovex.android.genie.GenieDefine.NupOrder;
import jp.co.fenrovex.android.genie.GenieDefine.OutputOrientation;

/*
 *  			Nup layout class
 */

public class NupLayout {
	/**
	 *  Number of selected pages layout
	 */
	private int nup_;
	
	/**
	 *  Layout order of page when number of the selection pages layout was 2 or 4
	 */
	private NupOrder order_;
	
	/**
	 *  Top/Bottom/Left/Right margin between pages of layout selected
	 */ 
	private CenterMargin centerMargin_;

	/**
	 * Get Number of selected pages layout
	 * 
	 * @return number of selected pages layout
	 */
	public int getNup() {
		return nup_;
	}

	/**
	 * Get layout order of page when number of the selection pages layout was 2 or 4
	 * 
	 * @return layout order of page when number of the selection pages layout was 2 or 4
	 */
	public NupOrder getOrder() {
		return order_;
	}

	/**
	 * Get center margin between pages of layout selected
	 * 
	 * @return CenterMargin
	 */
	public CenterMargin getCenterMargin() {
		return centerMargin_;
	}

	/**
	 * Constructor
	 * 
	 * @param  nup				Number of selected pages layout (I)
	 * @param  nupOrder			Layout order of page when number of the selection pages layout was 2 or 4 (I)
	 * @param  centerMargin		Center margin between pages of layout selected (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public NupLayout(int nup, NupOrder nupOrder, CenterMargin centerMargin) {
		// Only 2-up and 4-up are accepted. renderPDF sends nup 1 when no NupLayout exists.
		if ((nup == 2) || (nup == 4)) {
		} else {
			throw new IllegalArgumentException("Invalid nup");
		}
		// The order must be non-null and belong to the nup: a 2UP order for 2, a NUP order for 4.
		// For example, nup 4 with ORDER_2UP_TOP_TO_BOTTOM is rejected.
		if ((nupOrder != null) && ((nup != 2)
				|| ((nupOrder == NupOrder.ORDER_2UP_TOP_TO_BOTTOM)
				|| (nupOrder == NupOrder.ORDER_2UP_BOTTOM_TO_TOP)
				|| (nupOrder == NupOrder.ORDER_2UP_RIGHT_TO_LEFT)
				|| (nupOrder == NupOrder.ORDER_2UP_LEFT_TO_RIGHT)))
				&& ((nup != 4)
				|| ((nupOrder == NupOrder.ORDER_NUP_LEFTTOP_TO_RIGHT)
				|| (nupOrder == NupOrder.ORDER_NUP_LEFTTOP_TO_BOTTOM)
				|| (nupOrder == NupOrder.ORDER_NUP_RIGHTTOP_TO_LEFT)
				|| (nupOrder == NupOrder.ORDER_NUP_RIGHTTOP_TO_BOTTOM)))) {
		} else {
			throw new IllegalArgumentException("Invalid order");
		}
		
		nup_ = nup;
		order_ = nupOrder;
		centerMargin_ = centerMargin;
	}
	
	/**
	 * Check nup conflict
	 * 
	 * @param  outputOrientation	OutputOrientation to check conflict (I)
	 *
	 * @exception IllegalArgumentException
	 */
	public void CheckNupConflict(OutputOrientation outputOrientation) {
		// The constructor only stores 2 or 4, so same-as-input orientation is always rejected.
		if ((nup_ == 2) || (nup_ == 4)) {
			if (outputOrientation == OutputOrientation.ORIENTATION_SAME_AS_INPUT) {
				throw new IllegalArgumentException("Conflict Nup & Orientation Same as Input");
			}
			
		}
		// Landscape rejects the top/bottom 2-up orders and portrait rejects the left/right ones.
		// The 4-up orders pass both checks.
		if ((outputOrientation == OutputOrientation.ORIENTATION_LANDSCAPE)
				&& ((order_ == NupOrder.ORDER_2UP_TOP_TO_BOTTOM) || (order_ == NupOrder.ORDER_2UP_BOTTOM_TO_TOP))) {
			throw new IllegalArgumentException("Conflict NupOrder & Orientation Landscape");
		}
		
		if ((outputOrientation == OutputOrientation.ORIENTATION_PORTRAIT)
				&& ((order_ == NupOrder.ORDER_2UP_RIGHT_TO_LEFT) || (order_ == NupOrder.ORDER_2UP_LEFT_TO_RIGHT))) {
			throw new IllegalArgumentException("Conflict NupOrder & Orientation Portrait");
		}
		
		// This runs only after all conflict checks pass. centerMargin_ must be non-null here,
		// because the constructor accepts null.
		centerMargin_.ResetCenterMargin(nup_, outputOrientation);
	}
}
