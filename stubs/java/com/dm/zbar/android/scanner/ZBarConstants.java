// Stand-in for the ZBar Android scanner library (not served by any registry): the intent
// extra names of the scanner activity.
package com.dm.zbar.android.scanner;

public interface ZBarConstants {

	/** int[] of net.sourceforge.zbar.Symbol types to decode. */
	String SCAN_MODES = "SCAN_MODES";
	/** String extra of the result intent: the decoded text. */
	String SCAN_RESULT = "SCAN_RESULT";
}
