/*
 * Holds one process-wide theme: a single instance keeps the active style setter and forwards every
 * styling call to it. The first time getInstance finds no setter, it builds one from the stored
 * style preference. setStyleType replaces the setter at any later point. Views styled afterwards
 * take the new theme, while views already styled keep their old resources. The chosen style number
 * is also kept in a static field for getCurrentType.
 */
package com.calvotro.imoney.presenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.presenter.StyleControl.BaseStyleSetter;
import com.calvotro.imoney.presenter.StyleControl.GaryStyleSetter;
import com.calvotro.imoney.presenter.StyleControl.PinkStyleSetter;
import com.calvotro.imoney.presenter.StyleControl.WhiteStyleSetter;
import com.calvotro.imoney.utils.SharedPreferencesHelper;

public class StyleController {

    private BaseStyleSetter styleSetter;

    /**
     * Static and shared with the single instance, this is set by createStyleSetter or
     * setCurrentType. It can disagree with the active setter if setCurrentType is called on its
     * own.
     */
    private static int currentType;

    private Context context;

    /**
     * The nested holder creates the instance when first used, and class initialisation makes that
     * creation happen exactly once, even across threads.
     */
    private static class ControllerHolder {
        private static final StyleController instance = new StyleController();
    }

    // 0 = gray, 1 = white, 2 = pink; anything else falls back to gray
    private static BaseStyleSetter createStyleSetter(Context context, int style) {
        // Runs on every theme switch, before currentType and the setter change.
        ViewHelper.removeSystemBrightnessListener(context);
        // Records the raw requested value, so an unknown style such as 5 is stored as 5 even
        // though the gray setter is returned.
        currentType = style;
        switch (style) {
            case 0:
            default:
                return new GaryStyleSetter(context);

            case 1:
                return new WhiteStyleSetter(context);

            case 2:
                return new PinkStyleSetter(context);
        }
    }


    /**
     * Every call replaces the held context, but the setter is built only when none exists. After
     * that, a changed preference takes effect only through setStyleType.
     */
    public static StyleController getInstance(Context context) {
        ControllerHolder.instance.setContext(context);
        BaseStyleSetter styleSetter = ControllerHolder.instance.getStyleSetter();
        if (styleSetter == null) {
            setStyleType(context, SharedPreferencesHelper.getStyleType(context));
        }
        return ControllerHolder.instance;
    }


    public static void setStyleType(Context context, int styleType) {
        // The setter gets the application context, so the long-lived instance does not keep an
        // Activity alive. This call does not write the style preference.
        BaseStyleSetter styleSetter = createStyleSetter(context.getApplicationContext(), styleType);
        ControllerHolder.instance.setStyleSetter(styleSetter);
    }

    /**
     * Each forwarding method returns 0 or does nothing while no setter is set. After getInstance,
     * that happens only if setStyleSetter(null) was called.
     */
    public int getImageResByType(int imageType) {
        if (styleSetter != null) {
            return styleSetter.getImageResByType(imageType);
        }

        return 0;
    }

    public int getLayoutResByType(int layoutType) {
        if (styleSetter != null) {
            return styleSetter.getLayoutResByType(layoutType);
        }

        return 0;
    }

    public int getColorResByType(int colorType) {
        if (styleSetter != null) {
            return styleSetter.getColorResByType(colorType);
        }
        return 0;
    }

    public void setViewBackground(View view, int background) {
        if (styleSetter != null) {
            styleSetter.setViewBackground(view, background);
        }
    }

    public void setToolBarStyle(Toolbar toolbar, int toolBarType) {
        if (styleSetter != null) {
            styleSetter.setToolBarStyle(toolbar, toolBarType);
        }
    }

    public void setButtonStyle(TextView tv, int type) {
        if (styleSetter != null) {
            styleSetter.setButtonStyle(tv, type);
        }
    }

    public void setTextStyle(TextView tv, int type) {
        if (styleSetter != null) {
            styleSetter.setTextStyle(tv, type);
        }
    }


    public Context getContext() {
        return context;
    }

    /**
     * Stores the application context, so a null argument throws a NullPointerException here.
     */
    public StyleController setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public StyleController setStyleSetter(BaseStyleSetter styleSetter) {
        this.styleSetter = styleSetter;
        return this;
    }

    public BaseStyleSetter getStyleSetter() {
        return styleSetter;
    }

    /**
     * Changes only the number getCurrentType reports; the active setter stays the same.
     */
    public StyleController setCurrentType(int type) {
        StyleController.currentType = type;
        return this;
    }

    public int getCurrentType() {
        return currentType;
    }
}
