// Stand-in for the ZBar symbol types (the ZBar Android scanner library is not served by any
// registry): the symbology codes the app asks the scanner for.
package net.sourceforge.zbar;

public class Symbol {

	public static final int QRCODE = 64;
}
