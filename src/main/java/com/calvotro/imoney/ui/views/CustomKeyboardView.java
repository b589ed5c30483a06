/*
 * Draws a keyboard that paints coloured backgrounds behind certain key codes, chosen by a theme
 * number. When disabled, it hands its touches to an attached ViewGroup instead. onDraw() paints
 * the backgrounds first so the superclass draws the keys over them. onTouchEvent() either handles
 * touches normally or shifts them and forwards them. setEnable() and setViewGroup() return the
 * view so calls can be chained.
 */
package com.calvotro.imoney.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calvotro.imoney.R;

public class CustomKeyboardView extends KeyboardView {

    /**
     * Set to true by both constructors.
     */
    boolean enabled;
    ViewGroup viewGroup;
    /**
     * Theme 2 picks green and red for keys 101 and 102. Any other value picks blue and rose. The
     * third key group has its own mapping in onDraw().
     */
    int theme = 0;
    /**
     * True while a forwarded gesture is under way. It makes sure the synthetic down event is sent
     * only once per disabled stretch.
     */
    boolean dispatching = false;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableKeyboard();
    }

    public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableKeyboard();
    }

    private void enableKeyboard() {
        enabled = true;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public boolean isEnable() {
        return enabled;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Assumes a keyboard has been set before the first draw.
        Keyboard keyboard = getKeyboard();
        for (Keyboard.Key key: keyboard.getKeys()) {
            // Only the first code of each key chooses its background.
            switch (key.codes[0]) {
                case 101:
                    Drawable dr;

                    if (theme == 2) {
                        dr = getResources().getDrawable(R.drawable.key_out_green);
                    } else {
                        dr = getResources().getDrawable(R.drawable.key_out_blue);
                    }

                    // The background has the key's size but is moved down by 5 pixels.
                    dr.setBounds(key.x, key.y + 5, key.x + key.width, key.y + 5 + key.height);
                    dr.draw(canvas);
                    break;
                case 102:
                    if (theme == 2) {
                        dr = getResources().getDrawable(R.drawable.key_out_red);
                    } else {
                        dr = getResources().getDrawable(R.drawable.key_out_rose);
                    }

                    dr.setBounds(key.x, key.y + 5, key.x + key.width, key.y + 5 + key.height);
                    dr.draw(canvas);
                    break;
                case Keyboard.KEYCODE_DELETE: // delete
                case 203:
                case 401:
                case 402:
                case 403:
                case 404:

                    // Theme 0 uses key_out, theme 1 uses greenish, and any other theme uses
                    // blueish.
                    if (theme == 0) {
                        dr = getResources().getDrawable(R.drawable.key_out);
                    } else if (theme == 1){
                        dr = getResources().getDrawable(R.drawable.key_out_greenish);
                    } else {
                        dr = getResources().getDrawable(R.drawable.key_out_blueish);
                    }

                    dr.setBounds(key.x, key.y + 5, key.x + key.width, key.y + 5 + key.height);
                    dr.draw(canvas);
                    break;
                default:
                    break;
            }
        }



        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me)
    {
        if (!enabled)
        {
            if (viewGroup != null)
            {
                // The group's top offset is subtracted from y. With the group's top at 300, a
                // touch at y=350 is forwarded at y=50.
                int offset = viewGroup.getTop();
                me.setLocation(me.getX(), (int)(me.getY() - offset));
                // The first forwarded event is preceded by a copy marked ACTION_DOWN, so the group
                // sees a gesture start even if the touch began elsewhere.
                if (!dispatching)
                {
                    dispatching = true;
                    MotionEvent down = MotionEvent.obtain(me);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    viewGroup.dispatchTouchEvent(down);
                }
                viewGroup.dispatchTouchEvent(me);
            }
            // While disabled, the keyboard consumes every touch, even when no group is attached.
            return true;
        }
        else
        {
            // Reset here, so the next disabled stretch starts with a fresh down event.
            dispatching = false;
            return super.onTouchEvent(me);
        }
    }

    public CustomKeyboardView setEnable(boolean enable)
    {
        this.enabled = enable;
        return this;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public CustomKeyboardView setViewGroup(ViewGroup viewGroup)
    {
        this.viewGroup = viewGroup;
        return this;
    }
}
