/*
 * A text view that, when inflated from XML, takes a font file path from a layout attribute and
 * loads that font from the app's assets.
 */
package com.evrenia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evrenia.R;

public class TypefacedTextView extends AppCompatTextView {
    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the preview shows the default typeface.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            // The attribute is an asset path; the string is read before recycle.
            String fontName = a.getString(R.styleable.TypefacedTextView_typeface);
            a.recycle();
            // With no attribute the default typeface stays; a path matching no asset makes
            // createFromAsset throw.
            if (fontName != null) {
                setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
            }
        }
    }
}
