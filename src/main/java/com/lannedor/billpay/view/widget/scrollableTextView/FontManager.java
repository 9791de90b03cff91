/*
 * Caches typefaces loaded from the app's "fonts/" asset folder, keyed by the trimmed file name, in
 * one shared instance. initialize must run first to supply the Context; until then load returns
 * null and isStyleMatch returns false. The three lists are index-aligned, so entry i of fontNames,
 * typefaces and styles all describe the same font, and the typefaces list also serves as the lock
 * for all three.
 */
package com.lannedor.billpay.view.widget.scrollableTextView;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
    public static final int FontStyle_Default = 0;
    public static final int FontStyle_FStyle = 1;

    static FontManager instance = new FontManager();
    public static FontManager getInstance() {
        return instance;
    }

    Context ctx;
    List<String> fontNames = new ArrayList<String>();
    final List<Typeface> typefaces = new ArrayList<Typeface>();
    List<Integer> styles = new ArrayList<Integer>();


    public void initialize(Context context) {
        ctx = context;
    }

    public Typeface load(String fontname) {
        return load(fontname, false);
    }

    public Typeface load(String fontname, boolean F_Style) {
        synchronized (typefaces) {
            if (ctx == null)
                return null;
            if (fontname == null)
                return null;

            String fn = fontname.trim();
            if (fn.length() == 0)
                return null;

            // A name loaded before returns the cached typeface without reading the asset, and the
            // style flag from that first load stands even if F_Style now differs.
            int idx = fontNames.indexOf(fn);
            if (idx >= 0) {
                return typefaces.get(idx);
            }

            String path = "fonts/" + fn;
            Typeface tf = Typeface.createFromAsset(ctx.getAssets(), path);
            fontNames.add(fn);
            typefaces.add(tf);
            if (F_Style)
                styles.add(FontStyle_FStyle);
            else
                styles.add(FontStyle_Default);
            return tf;
        }
    }

    public boolean isStyleMatch(String fontname, int fontstyle) {
        if (ctx == null)
            return false;
        if (fontname == null)
            return false;

        synchronized (typefaces) {
            int idx = fontNames.indexOf(fontname);
            if (idx >= 0) {
                return styles.get(idx) == fontstyle;
            } else {
                return false;
            }
        }
    }

}
