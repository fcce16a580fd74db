/*
 * Adapter that turns a list of ShareListItem objects into list rows built in code. Each row is a
 * horizontal LinearLayout, 64dp tall, holding a 48dp icon and a label. getView reuses recycled
 * rows through a ViewHolder stored as the view tag. It then fills in the item's name and loads its
 * icon as a drawable from the activity's assets.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShareListAdaper  extends BaseAdapter
{
	private Activity activity;
	
	private Object[] shareListItem;
	
	public ShareListAdaper(Activity _act, ArrayList<ShareListItem> _shareArrayList)
	{
		activity = _act;
		
		// Copies the list into an array once, so items added to the list later are not shown.
		shareListItem = _shareArrayList.toArray();
	}
	
	/**
	 * Scales by screen density and truncates, e.g. 64 at density 1.5 gives 96, and 8 at 0.75 gives
	 * 6.
	 */
	public int dp2px(int value)
	{
		DisplayMetrics dm;
		dm = activity.getResources().getDisplayMetrics();
		return (int) (value * dm.density);
	}
	
	@Override
	public int getCount() 
	{
		return shareListItem.length;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the boxed position index, not the ShareListItem itself.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		// Reuses a view only if it carries this adapter's holder; otherwise a new row is built and
		// tagged.
		if (convertView != null && convertView.getTag() instanceof ViewHolder)
		{
			holder = (ViewHolder)convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, dp2px(64));
			LinearLayout row = new LinearLayout(activity);
			row.setLayoutParams(params);
			
			LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(dp2px(48), dp2px(48));
			paramsIcon.setMargins(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
			ImageView iv = new ImageView(activity);
			iv.setLayoutParams(paramsIcon);
			iv.setId(1);
			
			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tv = new TextView(activity);
			tv.setLayoutParams(paramsText);
			tv.setPadding(dp2px(8),dp2px(8),dp2px(8),dp2px(8));
			tv.setTextColor(Color.parseColor("#cccccc"));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setId(2);
						
			row.addView(iv);
			row.addView(tv);
			convertView = row;
			
			holder.iv = iv;
			holder.tv = tv;
			
			convertView.setTag(holder);
		}
		
		ShareListItem sitem = (ShareListItem)shareListItem[position];
		
		holder.tv.setText(sitem.getName());
		
		// Keeps the icon's asset path on the holder; an empty path clears the image so a recycled
		// row does not keep the previous item's icon.
		holder.image = sitem.getIcon();
		
		try
		{
			if (!holder.image.equals("")) {
				InputStream icon = activity.getAssets().open(holder.image);
				holder.iv.setImageDrawable(Drawable.createFromStream(icon, null));
				icon.close();
			} else
				holder.iv.setImageDrawable(null);
		} 
		catch (IOException e)
		{
			// If the asset cannot be opened, the failure is only printed and the row keeps
			// whatever drawable it already had.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private class ViewHolder
	{
		TextView tv;
		ImageView iv;
		String image;
	}

}
