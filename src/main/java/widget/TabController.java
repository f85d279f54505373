/*
 * Contract for a tab strip that creates its view, selects tabs and adjusts indicator height, text
 * size and divider color.
 */
package widget;

import android.content.Context;
import android.view.View;

public interface TabController{

	public View createTabView(Context context);


	public void selectTab(int id);

	public void setIndicatorHeight(int id);

	public void setTabTextSize(int id);

	public void setDividerColor(int color);


}
