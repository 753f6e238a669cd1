// Stand-in for the ZBar Android scanner library (not served by any registry): a scanner screen
// without a camera decoder. It shows an empty view and returns no scan by itself; a scan
// reaches the caller as this activity's result intent (extra ZBarConstants.SCAN_RESULT)
// delivered by the host.
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		setResult(RESULT_CANCELED);
	}
}
