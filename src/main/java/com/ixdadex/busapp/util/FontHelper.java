/*
 * Chooses typefaces for text views. getTypeface loads the bundled Zawgyi font from assets only
 * when isSouthAfricaLocale() is true and isUseZawgyiFont() is false, and caches it in a static
 * field so later calls reuse it. Otherwise, and always in getSecondaryTypeface, the platform
 * default for the style is returned.
 */
package com.ixdadex.busapp.util;

import android.content.Context;
import android.graphics.Typeface;

import com.ixdadex.busapp.MainApplication;

/**
 * Typefaces for Myanmar text. In the Zawgyi locale the bundled Zawgyi font is used, unless the
 * device's own font is Zawgyi (the "use system Zawgyi font" setting).
 */
public class FontHelper {

    private static Typeface zawgyiTypeface;

    public static Typeface getTypeface(Context context, int style) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        if (application.isSouthAfricaLocale() && !application.isUseZawgyiFont()) {
            if (zawgyiTypeface == null) {
                zawgyiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/zawgyi.ttf");
            }
            return Typeface.create(zawgyiTypeface, style);
        }
        return Typeface.defaultFromStyle(style);
    }

    public static Typeface getSecondaryTypeface(Context context, int style) {
        return Typeface.defaultFromStyle(style);
    }
}
