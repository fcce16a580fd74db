/*
 * Builds the "Please select:" dialog of extra payment options: a title, a divider and a ListView
 * fed by MorePaymentChooserAdapter. Tapping a row opens that option's own dialog through
 * PaymentOption.showDialog and then closes this one. Cancelling the dialog reports to the
 * DialogListener. The dialog reference used for closing is captured only in show(), so the dialog
 * must be shown through that override.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrara.android.Dorrara;
import com.dorrara.android.language.MText;

import java.util.ArrayList;

public class MorePaymentListBuilder extends AlertDialog.Builder {
	private Context context;
	private ArrayList<PaymentOption> morelist;
	private AlertDialog dialog;
	private View shareDialogView;
	private ListView buttonList;
	private Dorrara.DialogListener listener;

	public MorePaymentListBuilder(Context context, Dorrara dorrara,
			ArrayList<PaymentOption> morelist, Dorrara.DialogListener listener) {
		super(context);
		this.context = context;
		// makeDialogView must run before the adapter and the click listener are set, because it is
		// what creates buttonList.
		this.shareDialogView = makeDialogView();
		this.setView(shareDialogView);
		this.listener = listener;
		this.morelist = morelist;
		// The Context passed in must be an Activity, otherwise this cast throws
		// ClassCastException.
		MorePaymentChooserAdapter adapter = new MorePaymentChooserAdapter(
				(Activity) this.context, morelist);
		buttonList.setAdapter(adapter);

		buttonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The option's dialog opens before this one is dismissed. The position indexes
				// morelist directly, because the adapter's getItem returns only the position.
				MorePaymentListBuilder.this.morelist.get(position).showDialog();
				dialog.hide();
				dialog.dismiss();
			}
		});

	}

	private View makeDialogView() {
		LinearLayout dialogChoiceListContainer = new LinearLayout(this.context);
		dialogChoiceListContainer.setOrientation(LinearLayout.VERTICAL);
		dialogChoiceListContainer.setBackgroundColor(Color
				.parseColor("#333333"));

		// title
		TextView title = new TextView(this.context);
		title.setText(MText.getText("Please select:"));
		title.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
		title.setTextColor(Color.parseColor("#cccccc"));
		title.setTextSize(20);

		// title divider
		RelativeLayout.LayoutParams titleDividerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(2));
		View titleDivider = new View(this.context);
		titleDivider.setLayoutParams(titleDividerLayoutParams);
		titleDivider.setBackgroundColor(Color.parseColor("#cccccc"));

		// buttonList
		this.buttonList = new ListView(this.context);
		ColorDrawable deviderColor = new ColorDrawable(Color.parseColor("#666666"));
		this.buttonList.setDivider(deviderColor);
		this.buttonList.setDividerHeight(dp2px(1));
		// A transparent cache colour hint lets the dark container background show through while
		// the list scrolls.
		this.buttonList.setCacheColorHint(0);

		// add
		dialogChoiceListContainer.addView(title);
		dialogChoiceListContainer.addView(titleDivider);
		dialogChoiceListContainer.addView(this.buttonList);

		return dialogChoiceListContainer;
	}

	// dp2px
	public int dp2px(int dp) {
		float scale = this.context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	@Override
	public AlertDialog show() {
		// Keeps the created dialog so the item click handler can dismiss it. The cancel listener
		// is attached after creation because it goes on the AlertDialog itself.
		this.dialog = super.show();
		this.dialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				});

		return this.dialog;
	}
}
