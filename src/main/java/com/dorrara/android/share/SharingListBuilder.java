/*
 * Builds a dark dialog that lists share targets. The constructor lays out a title, a divider and a
 * ListView, and picks a share list by locale. It also makes a tapped item send its message and
 * dismiss the dialog. Open it through this class's show, which stores the dialog that the click
 * handler dismisses and attaches the cancel callback.
 */
package com.dorrara.android.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.Dorrara;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

public class SharingListBuilder extends AlertDialog.Builder {
	private Context context;
	private AlertDialog dialog;
	private ListView buttonList;
	private Dorrara.DialogListener listener;
	private ArrayList<ShareListItem> items;

	public SharingListBuilder(Context context, Dorrara dorrara,
			Dorrara.DialogListener listener, Bundle params) {
		super(context);
		this.context = context;
		this.listener = listener;
		// makeDialogView must run before the list setup below, because it is what creates
		// buttonList.
		this.setView(makeDialogView());

		String locale = MText.getLocaleStr();
		ShareArrayList list;
		// zh_CN, zh_TW and zh_HK all get the Chinese list and ko_KR the Korean one; every other
		// locale, e.g. en_US or ja_JP, gets the Japanese list.
		if (locale.equals("zh_CN") || locale.equals("zh_TW") || locale.equals("zh_HK")) {
			list = new CNShareArrayList(context, dorrara, params, listener);
		} else if (locale.equals("ko_KR")) {
			list = new KRShareArrayList(context, dorrara, params, listener);
		} else {
			list = new JPShareArrayList(context, dorrara, params, listener);
		}
		items = list.getShareArrayList();
		// The adapter is given an Activity, so the context passed in must be one, or this cast
		// throws ClassCastException.
		buttonList.setAdapter(new ShareListAdaper((Activity) context, items));

		buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes items directly, because the adapter was built from the same
				// list.
				items.get(position).sendMessage();
				dialog.dismiss();
			}
		});
	}

	private View makeDialogView() {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.parseColor("#333333"));

		// title
		TextView title = new TextView(context);
		title.setText(MText.getText("Please select:"));
		title.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		title.setTextColor(Color.parseColor("#cccccc"));
		title.setTextSize(20);

		// title divider
		View titleDivider = new View(context);
		// The divider fills the width and is 2 dp tall.
		titleDivider.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(2)));
		titleDivider.setBackgroundColor(Color.parseColor("#cccccc"));

		// buttonList
		buttonList = new ListView(context);
		buttonList.setDivider(new ColorDrawable(Color.parseColor("#666666")));
		buttonList.setDividerHeight(dp2px(1));
		// A zero cache colour hint keeps the list from painting a default background over the dark
		// container while scrolling.
		buttonList.setCacheColorHint(0);

		container.addView(title);
		container.addView(titleDivider);
		container.addView(buttonList);
		return container;
	}

	public int dp2px(int dp) {
		// Converts dp to pixels by screen density and truncates the result; e.g. 16 dp at density
		// 1.5 gives 24 px, and at 2.625 gives 42 px.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	@Override
	public AlertDialog show() {
		dialog = super.show();
		// Back key or an outside touch reports onCancel; picking an item only dismisses, and
		// dismissing does not fire this listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		return dialog;
	}
}
