/*
 * Defines what a colour theme must provide: integer type codes choose how backgrounds, toolbars,
 * buttons and text are styled, or which resource ids are returned.
 */
package com.calvotro.imoney.presenter.StyleControl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public abstract class BaseStyleSetter {

    /**
     * Each subclass shown sets this in its constructor, and every resource lookup reads it.
     */
    Context context;

    public abstract void setViewBackground(View v, int background);

    public abstract void setToolBarStyle(Toolbar toolbar, int toolbarType);

    public abstract void setButtonStyle(TextView tv, int type);

    public abstract void setTextStyle(TextView tv, int type);

    public abstract int getImageResByType(int imageType);

    public abstract int getLayoutResByType(int layoutType);

    public abstract int getColorResByType(int colorType);

    public static String getFlagUrlBySymbol(String symbol) {
        String url = null;
        if (symbol != null) {
            url = "assets://flags/" + symbol.toUpperCase() + ".png";
        }

        return url;
    }
}
