package cn.jpush.android.message;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GalleryDialogView extends RelativeLayout 
{
  Dialog dialog = null;
  PreviewCallback callback;
  int position = 0;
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
  
  public GalleryDialogView(Context context, ArrayList paths, boolean closeable, boolean hasCallback) throws IOException
  {
    super(context);
    this.count = paths.size();
    int padding = dpToPx(context, 15.0f);
    RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(-1, -1);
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
      closeImage.close();
      closeButton.setOnClickListener(new CloseClickListener(this));
      RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(context, 40.0f), dpToPx(context, 40.0f));
      closeParams.addRule(10, -1);
      closeParams.addRule(11, -1);
      closeParams.topMargin = dpToPx(context, 8.0f);
      closeParams.rightMargin = dpToPx(context, 8.0f);
      this.addView(closeButton, closeParams);
    }
    if (hasCallback)
    {
      Button callbackButton = new Button(context);
      callbackButton.setText(strings[0]);
      callbackButton.setTextColor(-1);
      InputStream bgImage = context.getResources().getAssets().open(strings[4]);
      callbackButton.setBackgroundDrawable(new BitmapDrawable(bgImage));
      bgImage.close();
      callbackButton.setOnClickListener(new ActionClickListener(this));
      RelativeLayout.LayoutParams callbackParams = new RelativeLayout.LayoutParams(-2, -2);
      callbackParams.addRule(12, -1);
      callbackParams.addRule(14, -1);
      callbackParams.bottomMargin = dpToPx(context, 8.0f);
      this.addView(callbackButton, callbackParams);
    }
    BitmapDrawable bgDrawable1;
    this.prevButton = new Button(context);
    this.prevButton.setPadding(0, padding, padding, padding);
    InputStream inputStream1 = context.getResources().getAssets().open(strings[1]);
    bgDrawable1 = new BitmapDrawable(inputStream1);
    this.prevButton.setBackgroundDrawable(bgDrawable1);
    inputStream1.close();
    RelativeLayout.LayoutParams prevButtonParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
    prevButtonParams.addRule(9, -1);
    prevButtonParams.addRule(15, -1);
    this.prevButton.setOnClickListener(new PrevClickListener(this, gallery));
    this.addView(this.prevButton, prevButtonParams);
    this.nextButton = new Button(context);
    this.nextButton.setPadding(padding, padding, 0, padding);
    InputStream inputStream2 = context.getResources().getAssets().open(strings[3]);
    BitmapDrawable bgDrawable2 = new BitmapDrawable(inputStream2);
    this.nextButton.setBackgroundDrawable(bgDrawable2);
    inputStream2.close();
    RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(dpToPx(context, 30.0f), dpToPx(context, 30.0f));
    nextButtonParams.addRule(11, -1);
    nextButtonParams.addRule(15, -1);
    this.nextButton.setOnClickListener(new NextClickListener(this, gallery));
    this.addView(this.nextButton, nextButtonParams);
    this.dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    Window window = dialog.getWindow();
    window.addFlags(1024);
    window.setType(2003);
    window.setFormat(-1);
  }
  
  public final void show()
  {
    this.dialog.show();
    this.dialog.setContentView(this, new RelativeLayout.LayoutParams(-1, -1));
  }
  
  public final void setCallback(PreviewCallback callback)
  {
    this.callback = callback;
  }
  
  private static int dpToPx(Context context, float dpFloat)
  {
    return (int) (context.getResources().getDisplayMetrics().density * dpFloat);
  }
}
