/*
 * Implemented by CNShareArrayList and KRShareArrayList to hand out their ordered lists of share
 * items.
 */
package com.dorrara.android.share;

import java.util.ArrayList;

public interface ShareArrayList
{
	public ArrayList<ShareListItem> getShareArrayList();
}
