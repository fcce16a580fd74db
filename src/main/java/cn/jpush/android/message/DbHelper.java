/*
 * Keeps one shared SQLiteOpenHelper for a local database with two tables and offers static insert,
 * query and delete helpers over them. Every helper goes through getInstance, opens a writable
 * database and turns any exception into false or null. One table takes two text columns, written
 * by insertPair and read by queryEntries. The other takes one text column, written by insertText
 * and read by queryTexts. Deletes pick a row by appending the numeric id to a fixed where-clause
 * prefix.
 */
package cn.jpush.android.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbHelper extends SQLiteOpenHelper
{
  /**
   * Built on the first getInstance call and reused afterwards, so the context of that first caller
   * is the one handed to the super constructor.
   */
  private static DbHelper instance;
  /**
   * Filled once in the static block. The indices 0 to 13 used below are fixed, so reordering the
   * array changes which table, column or statement each call uses.
   */
  private static final String[] strings;
  
  static 
  {
    strings = new String[] {
      decode("\004J)\177"), // text
      decode("\004J)\177f"), // texts
      decode("/F5"), // _id
      decode("P[>+"), //  to 
      decode("%_6yt\024F?l5\024N%jw\021\\4+s\002@<+c\025]\"bz\036\017"), // Upgrading database from version 
      decode("4}\036[5$n\023GPPf\027+P(f\002_FP[4sa\003"), // DROP TABLE IF EXISTS texts
      decode("4}\036[5$n\023GPPf\027+P(f\002_FPJ?\177g\031J\""), // DROP TABLE IF EXISTS entries
      decode("/F56"), // _id=
      decode("\025A%y|\025\\"), // entries
      decode("\032_$x}/B4xf\021H4%q\022"), // jpush_message.db
      decode("\005]="), // url
      decode("\004F%gp"), // title
      decode("3}\024JA5\017\005JW<jqn{\004]8nfP\007\016bqPf\037_P7j\003+E\"f\034JG)\017\032NLPn\004_Z9a\022YP=j\037_9P[8\177y\025\017\005NM$\003q~g\034\017\005NM$\006"), // CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)
      decode("3}\024JA5\017\005JW<jq\177p\010[\"+=/F5+\\>{\024LP\"\017\001Y\\=n\003R5;j\010+T%{\036B[3}\024FP>{}+a\025W%+A5w\005\"") // CREATE TABLE texts (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT)
    };
  }
  
  // Strings are stored XOR-masked with a five-value key and unmasked on class load
  private static String decode(String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      // The key repeats every five characters, so character i uses the mask picked by i % 5; for
      // example, i = 7 gives 7 % 5 = 2 and mask 81.
      switch (i % 5)
      {
        case 0:
          mask = 112;
          break;
        case 1:
          mask = 47;
          break;
        case 2:
          mask = 81;
          break;
        case 3:
          mask = 11;
          break;
        default:
          mask = 21;
          break;
      }
      chars[i] = (char) (mask ^ chars[i]);
    }
    return new String(chars).intern();
  }
  
  private DbHelper(Context context)
  {
    // The file name comes from index 9 and the schema version is 3. Raising that number makes
    // SQLiteOpenHelper call onUpgrade, which drops both tables.
    super(context, strings[9], null, 3);
  }
  
  /**
   * Only the static helpers below call this, so all of them work on the same helper and database.
   */
  private static DbHelper getInstance(Context context)
  {
    if (instance == null)
      instance = new DbHelper(context);
    return instance;
  }
  
  public static boolean insertPair(Context context, String title, String url)
  {
    try
    {
      // The first getWritableDatabase call creates or opens the file and runs onCreate or
      // onUpgrade as needed.
      SQLiteDatabase writableDatabase = getInstance(context).getWritableDatabase();
      ContentValues contentValues = new ContentValues();
      contentValues.put(strings[11], title);
      contentValues.put(strings[10], url);
      // insert returns the new row id, or -1 on failure, so > 0 turns it into a success flag. The
      // column at index 2 is passed as the null-column hack.
      return writableDatabase.insert(strings[8], strings[2], contentValues) > 0;
    }
    catch (Exception e)
    {
    }
    // Reached only after an exception was swallowed above.
    return false;
  }
  
  public static Cursor queryEntries(Context context)
  {
    try
    {
      SQLiteDatabase writableDatabase = getInstance(context).getWritableDatabase();
      // Returns every row with the columns at indices 2, 10 and 11, ordered by the column at index
      // 2. The caller receives the cursor and is responsible for closing it.
      return writableDatabase.query(strings[8], new String[] { strings[2], strings[10], strings[11] }, null, null, null, null, strings[2]);
    }
    catch (Exception e)
    {
    }
    // null means opening or querying failed; an empty table still yields a non-null cursor.
    return null;
  }
  
  public static Cursor queryTexts(Context context)
  {
    try
    {
      SQLiteDatabase writableDatabase = getInstance(context).getWritableDatabase();
      // Same pattern as queryEntries, but over the table at index 1 with the columns at indices 2
      // and 0.
      return writableDatabase.query(strings[1], new String[] { strings[2], strings[0] }, null, null, null, null, strings[2]);
    }
    catch (Exception e)
    {
    }
    return null;
  }
  
  public static boolean insertText(Context context, String text)
  {
    try
    {
      SQLiteDatabase writableDatabase = getInstance(context).getWritableDatabase();
      ContentValues contentValues = new ContentValues();
      contentValues.put(strings[0], text);
      return writableDatabase.insert(strings[1], strings[2], contentValues) > 0;
    }
    catch (Exception e)
    {
    }
    return false;
  }
  
  public static boolean deleteById(Context context, int id)
  {
    try
    {
      // The where clause is the prefix at index 7 followed by the int, for example id 42 appends
      // "42". delete returns the number of rows removed, so false means no row matched or an error
      // was swallowed.
      return getInstance(context).getWritableDatabase().delete(strings[8], strings[7] + id, null) > 0;
    }
    catch (Exception e)
    {
    }
    return false;
  }
  
  public static boolean deleteTextById(Context context, int id)
  {
    try
    {
      // Same as deleteById, but on the table at index 1.
      return getInstance(context).getWritableDatabase().delete(strings[1], strings[7] + id, null) > 0;
    }
    catch (Exception e)
    {
    }
    return false;
  }
  
  @Override
  public final void onCreate(SQLiteDatabase sqLiteDatabase)
  {
    // Runs the two statements at indices 12 and 13. onUpgrade also relies on this method to
    // rebuild both tables.
    sqLiteDatabase.execSQL(strings[12]);
    sqLiteDatabase.execSQL(strings[13]);
  }
  
  @Override
  public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
  {
    // Every stored row is lost on upgrade: both tables are dropped whatever oldVersion and
    // newVersion are, then rebuilt through onCreate.
    sqLiteDatabase.execSQL(strings[6]);
    sqLiteDatabase.execSQL(strings[5]);
    this.onCreate(sqLiteDatabase);
  }
}
