/*
 * Applies and looks up white-theme resources by integer type code. setViewBackground,
 * setButtonStyle and setTextStyle change the given view at once, loading colours and drawables
 * through the stored context. getImageResByType, getLayoutResByType and getColorResByType only
 * return a resource id and leave loading to the caller. setToolBarStyle reuses setViewBackground
 * with code 4 before it picks the back icon. None of these methods keeps state of its own, so they
 * can be called in any order.
 */
package com.calvotro.imoney.presenter.StyleControl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.calvotro.imoney.R;

/**
 * Used for style code 1. Same type codes as the gray and pink styles, white-theme resources.
 * Where the two other styles share an id (button shape, images 1 and 2), this style shares it
 * too.
 */
public class WhiteStyleSetter extends BaseStyleSetter {


    /**
     * The context goes into the field from BaseStyleSetter and is used for every resource lookup
     * below.
     */
    public WhiteStyleSetter(Context context) {
        this.context = context;
    }

    @Override
    public void setViewBackground(View view, int type) {
        // Codes without a case, such as 17, leave the background unchanged.
        switch (type) {
            case 0:
                // no custom image in this style either
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(R.color.white_main_bg);
                } else {
                    // Other views take the same colour as their background, while an ImageView
                    // gets it as its image content instead.
                    view.setBackgroundResource(R.color.white_main_bg);
                }
                break;
            // Types 1, 8, 11 and 15 use drawables; the others use plain colours.
            case 1:
                view.setBackgroundResource(R.drawable.white_select_item_bg);
                break;
            case 2:
                view.setBackgroundResource(R.color.white_select_section_bg);
                break;
            case 3:
                // Changing only the card colour keeps CardView's own rounded background, which
                // setBackgroundResource would replace.
                if (view instanceof CardView) {
                    ((CardView) view).setCardBackgroundColor(context.getResources().getColor(R.color.white_select_card_bg));
                } else {
                    view.setBackgroundResource(R.color.white_select_card_bg);
                }
                break;
            case 4:
                view.setBackgroundResource(R.color.white_toolbar_bg);
                break;
            case 5:
                view.setBackgroundResource(R.color.white_convert_bg);
                break;
            case 6:
                view.setBackgroundResource(R.color.white_selecter_bg);
                break;
            case 7:
                view.setBackgroundResource(R.color.white_style_select_bg);
                break;
            case 8:
                view.setBackgroundResource(R.drawable.white_search_bg);
                break;
            case 9:
                view.setBackgroundResource(R.color.white_keyboard_bg);
                break;
            case 10:
                view.setBackgroundResource(R.color.white_page_bg);
                break;
            case 11:
                view.setBackgroundResource(R.drawable.white_convert_divider);
                break;
            case 12:
                view.setBackgroundResource(R.color.white_rates_top_bg);
                break;
            case 13:
                // Same resource as case 6, as in the gray style.
                view.setBackgroundResource(R.color.white_selecter_bg);
                break;
            case 14:
                // Same resource as case 0, as in the gray style.
                view.setBackgroundResource(R.color.white_main_bg);
                break;
            case 15:
                // The same drawable also backs button types 6 and 7 in setButtonStyle.
                view.setBackgroundResource(R.drawable.white_rates_item_bg);
                break;
            case 16:
                view.setBackgroundResource(R.color.white_rates_section_bg);
                break;
        }
    }

    @Override
    public void setToolBarStyle(Toolbar toolbar, int toolbarType) {
        // Every toolbar gets the type 4 background first, whatever icon follows.
        setViewBackground(toolbar, 4);

        // Types other than 1 keep the navigation icon the toolbar already has.
        switch (toolbarType) {
            case 1:
                // own back icon: the shared one is drawn for dark toolbars
                toolbar.setNavigationIcon(R.drawable.white_ic_back);
                break;

        }
    }


    @Override
    public void setButtonStyle(final TextView tv, int type) {
        // Types 1 and 4 fill the shape, 6 and 7 set a background with an icon, and 2 and 3 only
        // change the text colour. Any other type leaves the view untouched.
        switch (type) {
            case 1:
                // The shape is shared with the other styles, so it is mutated before it is filled.
                GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                // The toolbar colour makes this button match toolbars styled through
                // setToolBarStyle.
                drawable.setColor(context.getResources().getColor(R.color.white_toolbar_bg));
                tv.setBackgroundDrawable(drawable);
                tv.setTextColor(context.getResources().getColor(R.color.white_button_text));
                break;

            case 4:
                GradientDrawable drawable2 = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                // Same steps as type 1, but filled with the changer colour.
                drawable2.setColor(context.getResources().getColor(R.color.white_changer_bg));
                tv.setBackgroundDrawable(drawable2);
                tv.setTextColor(context.getResources().getColor(R.color.white_button_text));
                break;

            // Types 6 and 7 differ only in the left compound drawable.
            case 6:
                tv.setBackgroundResource(R.drawable.white_rates_item_bg);
                // The icon goes on the left at its own size, and the other three sides are
                // cleared.
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.white_ic_custom), null, null, null);
                tv.setTextColor(context.getResources().getColor(R.color.white_rates_button_text));
                break;
            case 7:
                tv.setBackgroundResource(R.drawable.white_rates_item_bg);
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.white_ic_favorite), null, null, null);
                tv.setTextColor(context.getResources().getColor(R.color.white_rates_button_text));
                break;

            case 2:
                // The background and drawables stay as the view had them.
                tv.setTextColor(context.getResources().getColor(R.color.white_button_text));
                break;

            case 3:
                tv.setTextColor(context.getResources().getColor(R.color.white_button_text));
                break;
        }
    }

    @Override
    public void setTextStyle(TextView tv, int type) {
        // 0, 2, 6 and 7 share one colour, and 3 and 5 share another, as in the other styles.
        switch (type) {
            case 0:
                // Unknown types hit the default and keep the current text colour.
                tv.setTextColor(context.getResources().getColor(R.color.white_text));
                break;
            case 1:
                // Type 1 alone uses the section text colour.
                tv.setTextColor(context.getResources().getColor(R.color.white_section_text));
                break;
            case 2:
                tv.setTextColor(context.getResources().getColor(R.color.white_text));
                break;
            case 3:
                tv.setTextColor(context.getResources().getColor(R.color.white_text_hint));
                break;
            case 4:
                // Type 4 uses the rates hint colour, not the general hint colour of types 3 and 5.
                tv.setTextColor(context.getResources().getColor(R.color.white_rates_hint_text));
                break;
            case 5:
                tv.setTextColor(context.getResources().getColor(R.color.white_text_hint));
                break;
            case 6:
                tv.setTextColor(context.getResources().getColor(R.color.white_text));
                break;
            case 7:
                tv.setTextColor(context.getResources().getColor(R.color.white_text));
                break;
            default:
                break;
        }
    }

    @Override
    public int getImageResByType(int imageType) {
        // Types 1 and 2 return the same ids as the gray and pink styles. Unknown types give 0.
        switch (imageType) {
            case 1:
                return 2131230941;
            case 2:
                return 2131230942;
            case 3:
                // A colour resource, unlike the drawables returned for types 4 to 14.
                return R.color.white_convert_row_bg;
            case 4:
                return R.drawable.white_image_4;
            case 5:
                return R.drawable.white_image_5;
            case 6:
                return R.drawable.white_image_6;
            case 7:
                return R.drawable.white_ic_search;
            case 8:
                return R.drawable.white_star;
            case 9:
                return R.drawable.white_arrow_top;
            case 10:
                return R.drawable.white_arrow_bottom;
            case 11:
                return R.drawable.white_arrow_right;
            case 12:
                return R.drawable.white_chart_fill;
            case 13:
                return R.drawable.white_chart_header;
            case 14:
                return R.drawable.white_ic_top;
            default:
                // 0 is never a valid Android resource id, so it marks an unknown type.
                return 0;
        }
    }

    @Override
    public int getLayoutResByType(int layoutType) {
        // 1 = keyboard layout (root CustomKeyboardView), 2 = keyboard xml
        switch (layoutType) {
            case 1:
                return R.layout.keyboard_white;

            case 2:
                // Taken from res/xml rather than res/layout, so it is read as XML, not inflated as
                // a layout.
                return R.xml.keyboard_white;

            default:
                return 0;
        }
    }

    @Override
    public int getColorResByType(int colorType) {
        // Types 3 and 5 return the toolbar colour, and 4 the hint colour, as in the gray style.
        switch (colorType) {
            // These are colour resource ids, not colour values; the caller still resolves them
            // through Resources.
            case 1:
                return R.color.white_index_text;
            case 2:
                return R.color.white_primary_dark;
            case 3:
                return R.color.white_toolbar_bg;
            case 4:
                return R.color.white_text_hint;
            case 5:
                return R.color.white_toolbar_bg;
            case 6:
                // The same colour that setViewBackground type 3 gives cards.
                return R.color.white_select_card_bg;
            case 7:
                return R.color.white_chart_grid_bg;
            case 8:
                return R.color.white_chart_border;
            case 9:
                return R.color.white_chart_axis_text;
            case 10:
                return R.color.white_chart_line;
            case 11:
                return R.color.white_rates_section_text;
            default:
                // Unknown types give 0.
                return 0;
        }
    }


}
