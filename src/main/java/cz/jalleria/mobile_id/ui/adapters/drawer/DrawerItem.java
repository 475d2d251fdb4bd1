/*
 * Holds the icon resource, title, enabled flag and click listener for one drawer row;
 * DrawerAdapter reads them on each getView, and only the enabled flag can change after
 * construction.
 */
package cz.jalleria.mobile_id.ui.adapters.drawer;

import android.view.View;

public class DrawerItem
{
	int iconRes;
	
	String title;
	
	boolean enabled;
	
	View.OnClickListener clickListener;



	public DrawerItem(int iconRes, String title, boolean enabled, View.OnClickListener clickListener)
	{
		this.iconRes = iconRes;
		this.title = title;
		this.enabled = enabled;
		this.clickListener = clickListener;
	}



	public int getIconRes()
	{
		return iconRes;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public View.OnClickListener getClickListener()
	{
		return clickListener;
	}
	
}
