/*
 * Holds one message's resource fields, filled from a JSON object by parseExtras and delivered by
 * starting a DownloadThread in display. The thread reads type, openType, multiple, silent, url and
 * items to decide whether to fetch and cache content, then writes localPath back. Missing JSON
 * keys fall back to empty strings and zero, so an empty object gives type 0, multiple true and
 * silent false.
 */
package cn.jpush.android.message;

import android.content.Context;

import cn.jpush.android.a.c;

import cn.jpush.android.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ResourceInfo extends c
{
  private static final String[] strings;
  
  static 
  {
    strings = new String[] {
      decode("\"\012\\y"), // type
      decode("#\001@"), // url
      decode("0\032@yE"), // files
      decode("%\032B{Z3"), // single
      decode("3\013XnW"), // extra
      decode("5\034BhS8\007"), // content
      decode("9\003Iri\"\012\\y"), // open_type
      decode("%\032@yX\"") // silent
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
          mask = 86;
          break;
        case 1:
          mask = 115;
          break;
        case 2:
          mask = 44;
          break;
        case 3:
          mask = 28;
          break;
        default:
          mask = 54;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }
  
  public int type;
  public String url;
  public String extra = "";
  public String localPath;
  public boolean multiple;
  public ArrayList items = new ArrayList();
  public String openType = "";
  public boolean silent;
  public String content = "";
  
  public ResourceInfo()
  {
    this.m = 0;
  }
  
  @Override
  public final boolean parseExtras(Context context, JSONObject jsonObject)
  {
    // Trimming keeps surrounding whitespace out of UrlUtils.isValidUrl and out of the base-URL
    // split in DownloadThread.
    this.url = jsonObject.optString(strings[1], "").trim();
    this.type = jsonObject.optInt(strings[0], 0);
    // multiple is true when the key at index 3 is absent or 0; any other value turns it off. Only
    // then is the file list parsed; otherwise items keeps its empty initial list.
    this.multiple = jsonObject.optInt(strings[3], 0) == 0;
    if (this.multiple)
      this.items = JsonUtils.toList(jsonObject.optJSONArray(strings[2]));
    this.content = jsonObject.optString(strings[5], "");
    this.extra = jsonObject.optString(strings[4], "");
    this.openType = jsonObject.optString(strings[6], "");
    // Any positive value turns silent on, while 0, a negative value or a missing key leaves it
    // off.
    this.silent = jsonObject.optInt(strings[7], 0) > 0;
    // Returns true even when every key is missing.
    return true;
  }
  
  @Override
  public final void display(Context context)
  {
    // This object is passed as both owner and info, so the thread reads the flags from it and
    // writes localPath back into it.
    new DownloadThread(this, context, this).start();
  }
}
