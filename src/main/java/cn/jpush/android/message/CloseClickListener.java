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
      PreviewCallback callback = this.host.callback;
      int position = this.host.position;
      callback.onClose();
    }
    this.host.dialog.dismiss();
  }
}
