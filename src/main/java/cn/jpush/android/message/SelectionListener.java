/*
 * Stores the gallery's selected index in the host and shows or hides each arrow so that neither
 * points past an end. With count 1, position 0 is both first and last, so both arrows are hidden.
 */
package cn.jpush.android.message;

import android.view.View;
import android.widget.AdapterView;

final class SelectionListener implements AdapterView.OnItemSelectedListener
{
  final GalleryDialogView host;
  
  SelectionListener(GalleryDialogView hostObj)
  {
    this.host = hostObj;
  }
  
  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    this.host.position = position;
    // The previous arrow is hidden on the first image.
    if (position <= 0)
    {
      this.host.prevButton.setVisibility(View.GONE);
    }
    else
    {
      this.host.prevButton.setVisibility(View.VISIBLE);
    }
    // With count 5, position 4 hides the next arrow and position 3 shows it.
    if (position >= this.host.count - 1)
    {
      this.host.nextButton.setVisibility(View.GONE);
    }
    else
    {
      this.host.nextButton.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Left empty, so position and both arrows keep their last state.
   */
  @Override
  public final void onNothingSelected(AdapterView parent)
  {
  }
}
