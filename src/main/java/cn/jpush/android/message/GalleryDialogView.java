/*
 * Builds a full-screen dialog that pages through local image files in a gallery, with previous and
 * next arrows laid over it, plus an optional close icon and an optional action button. The
 * listener classes it creates share its fields: SelectionListener writes position and toggles the
 * arrows, the arrow listeners read position and count to move the gallery, and the click listeners
 * call the optional PreviewCallback and dismiss the dialog. The constructor builds everything,
 * including the Dialog, but nothing appears until show is called. Listeners read callback only
 * when they fire, so setCallback can be called any time before a tap.
 */
package cn.jpush.android.message;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GalleryDialogView extends RelativeLayout 
{
  /**
   * Created at the end of the constructor. The close and action listeners dismiss it, and
   * ItemClickListener passes it to the callback.
   */
  Dialog dialog = null;
  /**
   * May stay null; each listener checks it before calling.
   */
  PreviewCallback callback;
  /**
   * Index of the selected image, kept up to date by SelectionListener and read by both arrow
   * listeners.
   */
  int position = 0;
  /**
   * Set once from paths.size(); ImageAdapter reports it as its item count.
   */
  int count = 0;
  Button prevButton;
  Button nextButton;
  private static final String[] strings;
  
  static 
  {
    strings = new String[] {
      decode("760\030"), // View
      decode("\013/ \034E>/'\012[O/;\010"), // jpush_prev.png
      decode("\013/ \034E><9\000^\004q%\001J"), // jpush_close.png
      decode("\013/ \034E>10\027YO/;\010"), // jpush_next.png
      decode("\013/ \034E>= \033Y\0161{\037C\006") // jpush_button.png
    };
  }
  
  // Strings are stored XOR-masked with a five-value key and unmasked on class load
  private static String decode(String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0:
          mask = 97;
          break;
        case 1:
          mask = 95;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 111;
          break;
        default:
          mask = 45;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }
  
  /**
   * Throws IOException when any asset image can't be opened. Each entry in paths must be a file
   * path String, because ImageAdapter casts it.
   */
  public GalleryDialogView(Context context, ArrayList paths, boolean closeable, boolean hasCallback) throws IOException
  {
    super(context);
    this.count = paths.size();
    // 15 dp in pixels, used as padding on three sides of each arrow; the side facing the screen
    // edge gets zero.
    int padding = dpToPx(context, 15.0f);
    RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The gallery is added first so that every view added later draws above it.
    PreviewGallery gallery = new PreviewGallery(this, context);
    gallery.setOnItemSelectedListener(new SelectionListener(this));
    gallery.setOnItemClickListener(new ItemClickListener(this, hasCallback));
    gallery.setAdapter(new ImageAdapter(this, context, paths));
    gallery.setSpacing(dpToPx(context, 20.0f));
    this.addView(gallery, galleryParams);
    if (closeable)
    {
      ImageView closeButton = new ImageView(context);
      InputStream closeImage = context.getResources().getAssets().open(strings[2]);
      closeButton.setImageDrawable(new BitmapDrawable(closeImage));
      // Each asset stream is closed as soon as its drawable is built, since BitmapDrawable decodes
      // the stream in its constructor.
      closeImage.close();
      closeButton.setOnClickListener(new CloseClickListener(this));
      // A 40 dp square in the top-right corner with 8 dp margins; at density 2.0 that is 80 px
      // with 16 px margins.
      RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(context, 40.0f), dpToPx(context, 40.0f));
      closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      closeParams.topMargin = dpToPx(context, 8.0f);
      closeParams.rightMargin = dpToPx(context, 8.0f);
      this.addView(closeButton, closeParams);
    }
    // The same hasCallback flag also goes to ItemClickListener, which passes it on to the
    // callback.
    if (hasCallback)
    {
      Button callbackButton = new Button(context);
      callbackButton.setText(strings[0]);
      callbackButton.setTextColor(Color.WHITE);
      InputStream bgImage = context.getResources().getAssets().open(strings[4]);
      callbackButton.setBackgroundDrawable(new BitmapDrawable(bgImage));
      bgImage.close();
      callbackButton.setOnClickListener(new ActionClickListener(this));
      RelativeLayout.LayoutParams callbackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      callbackParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      callbackParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      callbackParams.bottomMargin = dpToPx(context, 8.0f);
      this.addView(callbackButton, callbackParams);
    }
    this.prevButton = new Button(context);
    this.prevButton.setPadding(0, padding, padding, padding);
    InputStream prevImage = context.getResources().getAssets().open(strings[1]);
    this.prevButton.setBackgroundDrawable(new BitmapDrawable(prevImage));
    prevImage.close();
    // Both arrows are 30 dp square and centred vertically against their edge.
    RelativeLayout.LayoutParams prevButtonParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
    prevButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    prevButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    this.prevButton.setOnClickListener(new PrevClickListener(this, gallery));
    this.addView(this.prevButton, prevButtonParams);
    this.nextButton = new Button(context);
    this.nextButton.setPadding(padding, padding, 0, padding);
    InputStream nextImage = context.getResources().getAssets().open(strings[3]);
    this.nextButton.setBackgroundDrawable(new BitmapDrawable(nextImage));
    nextImage.close();
    RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
    nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    nextButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    this.nextButton.setOnClickListener(new NextClickListener(this, gallery));
    this.addView(this.nextButton, nextButtonParams);
    this.dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    Window window = dialog.getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // TYPE_SYSTEM_ALERT lets the dialog open from a context that is not an activity. On Android
    // this window type needs the SYSTEM_ALERT_WINDOW permission.
    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    window.setFormat(PixelFormat.OPAQUE);
  }
  
  public final void show()
  {
    // The dialog is shown first, then given this layout as its full-size content.
    this.dialog.show();
    this.dialog.setContentView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }
  
  public final void setCallback(PreviewCallback callback)
  {
    this.callback = callback;
  }
  
  private static int dpToPx(Context context, float dpFloat)
  {
    // The cast truncates instead of rounding, so 15 dp at density 1.5 gives 22.5 and becomes 22
    // px.
    return (int) (context.getResources().getDisplayMetrics().density * dpFloat);
  }
}
