/*
 * Supplies a ListView with one row per ListButton: each row is a horizontal LinearLayout built in
 * code, holding a 48dp icon read from the app's assets and the button's name. The constructor
 * copies the list into an array, and getView either reuses a recycled row through the ViewHolder
 * kept as its tag or builds a new one, then binds the item at that position.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class ChooserAdapter extends BaseAdapter {

	private Activity activity;
	private Object[] shareButton;

	public ChooserAdapter(Activity activity, ArrayList<ListButton> item) // item is payment list item
	{
		this.activity = activity;
		// Copied once into an Object array, so later changes to the passed list are not seen;
		// getView casts each element back to ListButton.
		this.shareButton = item.toArray();
	}

	/**
	 * Scales by screen density and truncates: at density 1.5, 8dp gives 12px and 1dp gives 1px.
	 */
	public int dp2px(int dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	public int getCount() {
		return shareButton.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		String imagePath;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A recycled view is reused only when its tag is our holder; otherwise a fresh row is
		// built.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			// The fixed 64dp row height fits the 48dp icon plus its 8dp top and bottom margins.
			AbsListView.LayoutParams viewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, dp2px(64));

			LinearLayout frameLayout = new LinearLayout(activity);
			frameLayout.setLayoutParams(viewLayoutParams);

			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
					dp2px(48), dp2px(48));
			imageViewLayoutParams.setMargins(dp2px(8), dp2px(8), dp2px(8),
					dp2px(8));
			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(imageViewLayoutParams);
			imageView.setId(1);

			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(activity);
			textView.setLayoutParams(textViewLayoutParams);
			textView.setPadding(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
			textView.setTextColor(Color.parseColor("#cccccc"));
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setId(2);

			frameLayout.addView(imageView);
			frameLayout.addView(textView);
			convertView = frameLayout;

			viewHolder.imageView = imageView;
			viewHolder.textView = textView;
			convertView.setTag(viewHolder);
		}

		ListButton shareButtonList = (ListButton) shareButton[position];
		viewHolder.textView.setText(shareButtonList.getName());

		// An empty icon path clears the image, so a recycled row does not keep the previous item's
		// icon.
		viewHolder.imagePath = shareButtonList.getIcon();
		try {
			if (!viewHolder.imagePath
					.equals("")) {
				InputStream icon = activity.getAssets().open(viewHolder.imagePath);
				viewHolder.imageView.setImageDrawable(Drawable.createFromStream(
						icon,
						null));
				icon.close();
			} else
				viewHolder.imageView.setImageDrawable(null);
		} catch (IOException e) {
			// If the asset cannot be opened, the row keeps whatever image it already showed.
			e.printStackTrace();
		}

		return convertView;
	}

}
