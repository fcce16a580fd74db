/*
 * Moves the gallery one image back, animated, when the previous arrow is tapped. At position 0 the
 * target -1 is dropped.
 */
package cn.jpush.android.message;

import android.view.View;

final class PrevClickListener implements View.OnClickListener
{
  final GalleryDialogView host;
  final PreviewGallery gallery;
  
  PrevClickListener(GalleryDialogView hostObj, PreviewGallery galleryObj)
  {
    this.host = hostObj;
    this.gallery = galleryObj;
  }
  
  @Override
  public final void onClick(View view)
  {
    int position;
    if ((position = this.host.position - 1) >= 0)
      this.gallery.setSelection(position, true);
  }
}
