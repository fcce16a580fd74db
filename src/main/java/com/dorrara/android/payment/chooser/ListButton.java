/*
 * Describes one payment-method entry: the constructor turns a payment type string into a localized
 * label and an icon asset name, and callback starts the purchase for that type. Google Wallet
 * purchases go through GooglePlayInAppBillingHelper. Every other type, including unknown ones, is
 * handed to the Dorrara payment call with the same user, item and listener.
 */
package com.dorrara.android.payment.chooser;

import android.app.Activity;

import com.dorrara.android.Dorrara;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.GooglePlayInAppBillingHelper;

public class ListButton {
	private static final String TAG = "ListButton";
	private String paymentType;
	private boolean consumable;
	private String name = "";
	private String icon = "";
	private Dorrara mDorrara;
	private Dorrara.DialogListener listener;
	private String itemId;
	private String userIdentity;
	private Activity mActivity;

	public ListButton(Activity act, Dorrara dorrara, String type,
			String userIdentity, String itemId, boolean consumable,
			Dorrara.DialogListener listener) {
		this.paymentType = type;

		this.itemId = itemId;
		this.mDorrara = dorrara;
		this.listener = listener;
		this.consumable = consumable;
		this.userIdentity = userIdentity;
		this.mActivity = act;

		// Type strings are compared exactly and case-sensitively, and a null type throws
		// NullPointerException here. Labels go through MText.getText so they appear in the active
		// language.
		if (this.paymentType.equals("googlewallet")) {
			this.name = MText.getText("Google Wallet");
			this.icon = "googleWallet_80X80.png";
		} else if (this.paymentType.equals("paypal")) {
			this.name = MText.getText("Paypal");
			this.icon = "paypal_80X80.png";
		} else if (this.paymentType.equals("mycard")) {
			this.name = MText.getText("MyCard PrePaid Card");
			this.icon = "mycard_80X80.png";
		} else if (this.paymentType.equals("ecard")) {
			this.name = MText.getText("Ecard");
			this.icon = "ecard_80X80.png";
		} else if (this.paymentType.equals("memorikicode")) {
			this.name = MText.getText("Dorrara Code");
			this.icon = "";
		} else if (this.paymentType.equals("mycardbilling")) {
			this.name = MText.getText("MyCard Billing");
			this.icon = "mobile_80X80.png";
		} else if (this.paymentType.equals("mycardmember")) {
			this.name = MText.getText("MyCard Member");
			this.icon = "mycard_80X80.png";
		} else if (this.paymentType.equals("mol")) {
			this.name = MText.getText("MOL");
			this.icon = "mol_80X80.png";
		} else if (this.paymentType.equals("gash")) {
			this.name = MText.getText("Gash");
			this.icon = "gash_80X80.png";
		} else if (this.paymentType.equals("unfinishTransaction")) {
			this.name = MText.getText("Check unfinish transaction");
			this.icon = "pending_80X80.png";
		} else if (this.paymentType.equals("cs")) {
			this.name = MText.getText("Customer Service");
			this.icon = "cs_80X80.png";
		} else {
			this.name = this.paymentType;
			this.icon = "";
		}
	}

	public void callback() {
		// The type strings here must match the constructor's. The DialogListener is handed to the
		// helper, and the finish callback given to startFlow does nothing.
		if (paymentType.equals("googlewallet")) {
			GooglePlayInAppBillingHelper payment = new GooglePlayInAppBillingHelper(
					mDorrara, userIdentity, listener);

			payment.startFlow(itemId,
					new GooglePlayInAppBillingHelper.OnFinishedListener() {
						public void onFinished() {
						}
					});
		} else {
			mDorrara.payment(userIdentity, paymentType, itemId, listener);
		}
	}

	public String getIcon() {
		return this.icon;
	}

	public String getName() {
		return this.name;
	}

}
