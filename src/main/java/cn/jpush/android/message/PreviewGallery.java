/*
 * A Gallery that keeps a reference to the GalleryDialogView hosting it, set once at construction.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.widget.Gallery;

final class PreviewGallery extends Gallery
{
  final GalleryDialogView host;

  PreviewGallery(GalleryDialogView hostObj, Context context)
  {
    super(context);
    this.host = hostObj;
  }
}
