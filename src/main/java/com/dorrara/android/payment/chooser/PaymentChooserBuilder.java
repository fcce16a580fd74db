/*
 * Builds a payment-method dialog: a dark panel with a title showing the user identity, a divider,
 * and a ListView with one ListButton per entry of the JSON array followed by two fixed entries.
 * Tapping a row runs that button's callback and then closes the dialog, while cancelling forwards
 * to the listener's onCancel. The view is built in the constructor, but the dialog field is set
 * only in show(), which the click handler relies on to close it.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.Dorrara;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentChooserBuilder extends AlertDialog.Builder {
	private Activity mActivity;
	private AlertDialog dialog;
	private View shareDialogView;
	private ListView buttonList;
	private Dorrara mDorrara;
	private ArrayList<ListButton> items;
	private Dorrara.DialogListener listener;
	private String userIdentity;
	private boolean consumable;

	public PaymentChooserBuilder(Activity act, Dorrara dorrara,
			JSONArray availablePaymentType, String userIdentity, String itemId,
			boolean consumable, Dorrara.DialogListener listener)
			throws JSONException {
		super(act);

		this.mActivity = act;
		// A valid session's player id takes precedence over the passed identity; this must run
		// before makeDialogView, whose title reads userIdentity.
		this.userIdentity = dorrara.isSessionValid() ? dorrara.getPlayerId()
				: userIdentity;

		// makeDialogView also creates buttonList, which the adapter and click listener below need.
		this.shareDialogView = makeDialogView();
		this.setView(shareDialogView);
		this.mDorrara = dorrara;
		this.listener = listener;
		this.consumable = consumable;

		items = new ArrayList<ListButton>();

		// One row per array entry, in array order; an empty array leaves only the two fixed rows.
		for (int i = 0; i < availablePaymentType.length(); i++) {
			items.add(new ListButton(mActivity, mDorrara, availablePaymentType
					.getString(i), this.userIdentity, itemId, this.consumable,
					listener));
		}
		// The fixed entries always come last: with three payment types they sit at positions 3 and
		// 4.
		items.add(new ListButton(mActivity, mDorrara,
				"unfinishTransaction", this.userIdentity, itemId, this.consumable,
				listener));
		items.add(new ListButton(mActivity, mDorrara, "cs", this.userIdentity,
				itemId, this.consumable, listener));
		ChooserAdapter adapter = new ChooserAdapter(mActivity, items);
		buttonList.setAdapter(adapter);

		buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes items directly because the adapter was built from this same
				// list in the same order.
				items.get(position).callback();
				dialog.hide();
				dialog.dismiss();
			}
		});
	}

	private View makeDialogView() {
		LinearLayout dialogChoiceListContainer = new LinearLayout(mActivity);
		dialogChoiceListContainer.setOrientation(LinearLayout.VERTICAL);
		dialogChoiceListContainer.setBackgroundColor(Color
				.parseColor("#333333"));

		// title
		TextView title = new TextView(mActivity);
		title.setText(MText.getText("UserId:") + " " + userIdentity + "\n\n"
				+ MText.getText("Pay via:"));
		title.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		title.setTextColor(Color.parseColor("#cccccc"));
		title.setTextSize(20);

		// title divider
		RelativeLayout.LayoutParams titleDividerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(2));
		View titleDivider = new View(mActivity);
		titleDivider.setLayoutParams(titleDividerLayoutParams);
		titleDivider.setBackgroundColor(Color.parseColor("#cccccc"));

		// buttonList
		buttonList = new ListView(mActivity);
		ColorDrawable deviderColor = new ColorDrawable(
				Color.parseColor("#666666"));
		buttonList.setDivider(deviderColor);
		buttonList.setDividerHeight(dp2px(1));
		// A zero cache color hint keeps the list from painting a default background over the dark
		// panel while scrolling.
		buttonList.setCacheColorHint(0);

		// add
		dialogChoiceListContainer.addView(title);
		dialogChoiceListContainer.addView(titleDivider);
		dialogChoiceListContainer.addView(buttonList);

		return dialogChoiceListContainer;
	}

	// dp2px
	public int dp2px(int dp) {
		// Truncates like the adapter's copy: at density 2.0, 16dp gives 32px, and the 2dp divider
		// 4px.
		float scale = mActivity.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	@Override
	public AlertDialog show() {
		// super.show() creates and displays the dialog; keeping it lets the row click handler
		// close it.
		dialog = super.show();
		// The cancel listener goes on the shown dialog; afterwards the padding of the custom
		// view's parent container is zeroed so the dark panel reaches the edges, which needs the
		// view attached by super.show().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		((ViewGroup) shareDialogView.getParent()).setPadding(0, 0, 0, 0);
		return dialog;
	}
}
