/*
 * Moves the gallery one image forward when the next arrow is tapped. With count 3 at position 2,
 * the target 3 exceeds 2 and the tap does nothing.
 */
package cn.jpush.android.message;

import android.view.View;

final class NextClickListener implements View.OnClickListener
{
  final GalleryDialogView host;
  final PreviewGallery gallery;
  
  NextClickListener(GalleryDialogView hostObj, PreviewGallery galleryObj)
  {
    this.host = hostObj;
    this.gallery = galleryObj;
  }
  
  @Override
  public final void onClick(View view)
  {
    int position;
    if ((position = this.host.position + 1) <= this.host.count - 1)
      this.gallery.setSelection(position);
  }
}
