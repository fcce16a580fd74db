/*
 * Handles a tap on the gallery's action button: it calls onAction on the host's callback when one
 * is set, then always dismisses the host's dialog.
 */
package cn.jpush.android.message;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
  final GalleryDialogView host;
  
  ActionClickListener(GalleryDialogView hostObj)
  {
    this.host = hostObj;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.host.callback != null)
    {
      this.host.callback.onAction();
    }
    this.host.dialog.dismiss();
  }
}
