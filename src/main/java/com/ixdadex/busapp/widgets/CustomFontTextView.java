/*
 * Text view that replaces its typeface with FontHelper's once the layout attributes are applied.
 * It keeps the style read from the layout's typeface, or NORMAL when the layout set none.
 */
package com.ixdadex.busapp.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixdadex.busapp.util.FontHelper;

/**
 * A TextView that shows its text in FontHelper's typeface, keeping the style its layout gives.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = getTypeface();
        setTypeface(FontHelper.getTypeface(context, typeface != null ? typeface.getStyle() : Typeface.NORMAL));
    }
}
