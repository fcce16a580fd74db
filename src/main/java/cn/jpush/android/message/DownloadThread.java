/*
 * Delivers a ResourceInfo message on a background thread. Based on the owner's type, openType and
 * multiple flag, it either hands the message straight to c.b, or first fetches the page at
 * info.url, caches the listed files and writes the page to local storage before handing it over.
 * Each path ends in a ServiceInterface.reportStatus call with a numeric code: 995 on each path
 * that reaches c.b, 1014 when fetching, silent caching or writing fails, and 996 when the URL is
 * rejected. info supplies the message id, URL and file list and receives localPath, while owner
 * supplies the flags.
 */
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.a.c;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpHelper;
import cn.jpush.android.util.PathUtils;
import cn.jpush.android.util.ReportUtils;

final class DownloadThread extends Thread
{
  final ResourceInfo info;
  final Context context;
  final ResourceInfo owner;
  private static final String[] strings;
  
  static 
  {
    strings = new String[] {
      decode("FZt4*\017\034"), // file://
      decode("U]s?\177W]8%iPV\"q") // unknown type: 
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
          mask = 32;
          break;
        case 1:
          mask = 51;
          break;
        case 2:
          mask = 24;
          break;
        case 3:
          mask = 81;
          break;
        default:
          mask = 16;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }
  
  DownloadThread(ResourceInfo owner, Context context, ResourceInfo info)
  {
    this.owner = owner;
    this.context = context;
    this.info = info;
  }
  
  @Override
  public final void run()
  {
    // Type 1 skips all other checks and hands the owner on at once.
    if (this.owner.type == 1)
    {
      ServiceInterface.reportStatus(this.owner.c, 995, this.context);
      c.b(this.context, this.owner);
      return;
    }
    else if (this.owner.openType.equals("") || this.owner.openType.length() > 1)
    {
      return;
    }
    else if (this.owner.type != 0)
    {
      return;
    }
    String msgId = this.info.c;
    String url = this.info.url;
    // With multiple false, nothing is fetched and the message is handed on unchanged.
    if (!this.owner.multiple)
    {
      ServiceInterface.reportStatus(msgId, 995, this.context);
      c.b(this.context, this.info);
    }
    else if (UrlUtils.isValidUrl(url))
    {
      String page = null;
      boolean downloadFailed = true;
      int loop = 0;
      // Up to four attempts; stop at the first usable response
      while (loop < 4)
      {
        // The attempts run back to back with no pause between them.
        page = HttpHelper.fetch(url, 5, 5000L);
        if (!HttpHelper.isFailure(page))
        {
          downloadFailed = false;
          break;
        }
        loop++;
      }
      // After four failed attempts, two reports go out: the status code and a detail built from
      // the URL.
      if (downloadFailed)
      {
        ServiceInterface.reportStatus(msgId, 1014, this.context);
        ServiceInterface.reportStatusDetail(msgId, 1021, ReportUtils.getDetail(this.context, url), this.context);
        return;
      }
      String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);
      boolean cached = c.cacheFiles(this.info.items, this.context, baseUrl, msgId);
      // Only silent mode stops on a failed cache; otherwise the page is still written.
      if (this.owner.silent && !cached)
      {
        ServiceInterface.reportStatus(msgId, 1014, this.context);
        return;
      }
      // The page is saved under the message id, inside the directory PathUtils returns for that
      // id.
      String targetPath = PathUtils.getDirectory(this.context, msgId) + msgId;
      if (FileUtils.writeFile(targetPath, page, this.context))
      {
        // localPath is set before the hand-off, so c.b receives info with the local copy's
        // address.
        this.info.localPath = strings[0] + targetPath;
        ServiceInterface.reportStatus(msgId, 995, this.context);
        c.b(this.context, this.info);
      }
      else
      {
        ServiceInterface.reportStatus(msgId, 1014, this.context);
      }
    }
    else
    {
      // The URL failed UrlUtils.isValidUrl, so it is reported with 996 and nothing is fetched.
      ServiceInterface.reportStatus(msgId, 996, this.context);
    }
  }
}
