/*
 * Callbacks for a preview dialog's action, close and image-click events.
 */
package cn.jpush.android.message;

import android.app.Dialog;

public interface PreviewCallback
{
  void onAction();

  void onClose();

  void onImageClick(Dialog dialog, boolean hasCallback);
}
