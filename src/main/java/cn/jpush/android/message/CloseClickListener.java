/*
 * Handles a tap on the gallery's close icon: it calls onClose on the host's callback when one is
 * set, then always dismisses the host's dialog.
 */
package cn.jpush.android.message;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
  final GalleryDialogView host;
  CloseClickListener(GalleryDialogView hostObj)
  {
    this.host = hostObj;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.host.callback != null)
    {
      this.host.callback.onClose();
    }
    this.host.dialog.dismiss();
  }
}
