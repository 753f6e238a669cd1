// Stand-in for the NavDrawerItem model of the androidhive sliding-menu sample (not a library
// any registry serves): one row of the navigation drawer.
package info.androidhive.slidingmenu.model;

public class NavDrawerItem {

	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
