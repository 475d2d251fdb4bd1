/*
 * Fills navigation drawer rows from a list of DrawerItem objects. Each row shows the item's icon
 * and title, and the item's enabled flag decides the text colour and whether the row responds to
 * clicks. Rows are recycled through a ViewHolder stored in the view's tag, so the two child views
 * are looked up only when a row is first inflated.
 */
package cz.jalleria.mobile_id.ui.adapters.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalleria.mobile_id.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	private static final String TAG = DrawerAdapter.class.getSimpleName();

	private Context context;

	private int layoutResId;

	private List<DrawerItem> items;



	/**
	 * The context must be an Activity, because getView casts it to get the layout inflater.
	 */
	public DrawerAdapter(Context context, int layoutResourceId, List<DrawerItem> items)
	{
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is attached as the tag.
		if (convertView == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();

			holder = new ViewHolder();
			convertView = inflater.inflate(layoutResId, parent, false);
			holder.setIconView(convertView.findViewById(R.id.drawer_item_icon));
			holder.setTextView(convertView.findViewById(R.id.drawer_item_text));
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// The item is read from the list passed to the constructor, so position must lie within
		// that list.
		DrawerItem item = items.get(position);

		holder.getIconView().setImageResource(item.getIconRes());
		holder.getTextView().setText(item.getTitle());

		if (item.isEnabled())
		{
			holder.getTextView().setTextColor(ContextCompat.getColor(context, android.R.color.black));
			convertView.setOnClickListener(item.getClickListener());
		}
		else
		{
			holder.getTextView().setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
			// Clearing the listener matters because a recycled row may still carry an enabled
			// item's listener.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	

	private class ViewHolder
	{
		private ImageView iconView;
		private TextView textView;



		public ImageView getIconView()
		{
			return iconView;
		}

		public void setIconView(ImageView iconView)
		{
			this.iconView = iconView;
		}

		public TextView getTextView()
		{
			return textView;
		}

		public void setTextView(TextView textView)
		{
			this.textView = textView;
		}
	}
	
}
