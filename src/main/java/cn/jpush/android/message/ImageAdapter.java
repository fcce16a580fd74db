/*
 * Supplies the gallery with one ImageView per image path, decoding the file from disk when a new
 * view is needed. The item count comes from the host's count, which the host sets from the size of
 * the same path list.
 */
package cn.jpush.android.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

final class ImageAdapter extends BaseAdapter
{
  private Context context;
  private ArrayList paths;
  final GalleryDialogView host;
  
  public ImageAdapter(GalleryDialogView hostObj, Context contextObj, ArrayList pathsArray)
  {
    this.host = hostObj;
    this.context = contextObj;
    this.paths = pathsArray;
  }
  
  @Override
  public final int getCount()
  {
    return this.host.count;
  }
  
  @Override
  public final Object getItem(int position)
  {
    // getItem and getItemId return fixed values, so the gallery and its listeners rely only on
    // position.
    return null;
  }
  
  @Override
  public final long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public final View getView(int position, View view, ViewGroup parent)
  {
    // A view passed back by the gallery is returned as is and no file is decoded; only a null view
    // leads to a decode for this position.
    if (view == null)
    {
      // decodeFile returns null when the file can't be decoded, and the ImageView is then returned
      // with no image.
      Bitmap bitmap = BitmapFactory.decodeFile((String) this.paths.get(position));
      ImageView imageView = new ImageView(this.context);
      view = imageView;
      // CENTER_CROP fills the cell while keeping the aspect ratio and crops whatever overflows.
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
      if (bitmap != null)
        imageView.setImageBitmap(bitmap);
    }
    return view;
  }
}
