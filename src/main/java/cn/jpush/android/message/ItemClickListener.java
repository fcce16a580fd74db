/*
 * Forwards a tap on any gallery image to the host's callback, along with the dialog and the
 * hasCallback flag fixed at construction. The tapped position is not used, and nothing happens
 * when no callback is set.
 */
package cn.jpush.android.message;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
  final GalleryDialogView host;
  final boolean hasCallback;
  ItemClickListener(GalleryDialogView hostObj, boolean hasCallback)
  {
    this.host = hostObj;
    this.hasCallback = hasCallback;
  }
  
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    if (this.host.callback != null)
      this.host.callback.onImageClick(this.host.dialog, this.hasCallback);
  }
}
