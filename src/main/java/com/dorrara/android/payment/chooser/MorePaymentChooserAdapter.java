/*
 * Supplies the rows of a ListView from a list of PaymentOption objects, showing each option's
 * display name in a single text row built in code rather than from a layout. Rows are recycled: a
 * row is built only when the list offers none, and every later fill just replaces its text.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MorePaymentChooserAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<PaymentOption> morelist;

	public MorePaymentChooserAdapter(Activity activity,
			ArrayList<PaymentOption> morelist) {
		this.activity = activity;
		this.morelist = morelist;
	}

	/**
	 * Multiplies by the screen density and truncates, so 64 dp at density 1.5 gives 96 px, while 1
	 * dp at density 0.75 gives 0.
	 */
	public int dp2px(int dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	public int getCount() {
		return morelist.size();
	}

	/**
	 * Returns the position itself, not the PaymentOption, so callers that need the option index
	 * the list directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (null == convertView) {

			AbsListView.LayoutParams viewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, dp2px(64));

			LinearLayout frameLayout = new LinearLayout(activity);
			frameLayout.setLayoutParams(viewLayoutParams);

			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			TextView textView = new TextView(activity);
			textView.setLayoutParams(textViewLayoutParams);
			textView.setPadding(dp2px(8), dp2px(8), dp2px(8), dp2px(8));
			textView.setTextColor(Color.parseColor("#cccccc"));
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// The fixed id 2 is how findViewById below locates the TextView again in a recycled
			// row.
			textView.setId(2);
			frameLayout.addView(textView);
			convertView = frameLayout;

		}

		TextView listRowDescription = (TextView) convertView
				.findViewById(2);

		listRowDescription.setText(morelist.get(position).getDisplayName());

		return convertView;
	}
}
