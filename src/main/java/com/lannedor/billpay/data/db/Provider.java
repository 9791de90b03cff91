/*
 * Describes where a provider image comes from, as a Type code plus a Source string, and turns that
 * into a Bitmap on demand. getBitmap first checks a cache made of two parallel static lists shared
 * by every Provider instance, then loads from assets, a raw or drawable resource, or a file path
 * according to Type, and caches successful results. Load failures are logged and yield null, and
 * null results are not cached, so a failing source is retried on each call. Rows are read through
 * a DAO the caller passes in.
 */
package com.lannedor.billpay.data.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = Provider.TABLE_NAME)
public class Provider extends BaseDaoEnabled<Provider, Integer> {

    public static final String TABLE_NAME = "tbl_provider";
    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "type";
    public static final String COL_SOURCE = "source";

    /**
     * Type codes say what Source is: a raw resource name, an asset path, a file path or a drawable
     * name; TYPE_NULL and any other value reach the default branch and yield null.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_RAW = 1;
    public static final int TYPE_ASSETS = 2;
    public static final int TYPE_EXTERNAL = 3;
    public static final int TYPE_DRAWABLE = 4;

    @DatabaseField(generatedId = true, columnName = COL_ID)
    public int ID;

    @DatabaseField(canBeNull = false, columnName = COL_TYPE)
    public int Type = TYPE_DRAWABLE;

    @DatabaseField(canBeNull = true, columnName = COL_SOURCE)
    public String Source = null;

    public static List<Provider> all(RuntimeExceptionDao<Provider,Integer>dao){
        return dao.queryForAll();
    }


    /**
     * The same index in keys and bitmaps belongs to one entry, so both lists must always change
     * together.
     */
    public static final List<String> keys= new ArrayList<>();
    public static final List<Bitmap> bitmaps= new ArrayList<>();

    /**
     * Cache capacity; adding at capacity first drops the oldest entry.
     */
    public static final int CATCH_SIZE = 15;

    /**
     * Loads the image described by Type and Source as a Bitmap, keeping the
     * most recent results in a small cache.
     */
    public Bitmap getBitmap(Context context,boolean smaller) {
        smaller|=true;
        Bitmap bitmap = null;
        // Int and string concatenation, e.g. Type 4 and Source "logo" give the key "4logotrue".
        String key = Type + Source + smaller;
        int i = keys.indexOf(key);
        Bitmap tmp = (i < 0) ? null : bitmaps.get(i);
        if(tmp != null)
            return tmp;



        File imageFile = null;

        // Checked after the cache lookup; a null Source returns null without touching the cache.
        if (Source == null)
            return null;

        else switch (Type) {
            case TYPE_ASSETS:
                try {
                    InputStream ims = context.getAssets().open(Source);
                    bitmap = BitmapFactory.decodeStream(ims);
                    ims.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(context.getPackageName(), "asset load error", e);
                }

                break;
            case TYPE_RAW:
                try {
                    // The name is resolved to a resource id in the app's own package at run time.
                    int resId = context.getResources().getIdentifier(Source, "raw", context.getPackageName());
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(context.getPackageName(), "asset load error", e);
                }
                break;
            case TYPE_DRAWABLE:
                try {
                    int resId = context.getResources().getIdentifier(Source, "drawable", context.getPackageName());
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(context.getPackageName(), "asset load error", e);
                }
                break;
            case TYPE_EXTERNAL:
                // Source is used as a filesystem path here.
                imageFile = new File(Source);
                try {
                    InputStream in = new FileInputStream(imageFile);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(context.getPackageName(), "asset load error", e);
                }
                break;
            default:
                break;

        }

        if (bitmap != null) {

            if (!smaller)
                bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);

            // Eviction removes index 0, the oldest insertion; a cache hit does not move its entry,
            // so order is first-in first-out rather than least recently used.
            if(keys.size() >= CATCH_SIZE){
                keys.remove(0);
                bitmaps.remove(0);
            }
            keys.add(key);
            bitmaps.add(bitmap);
        }

        return bitmap;

    }





}
