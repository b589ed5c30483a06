/*
 * Supplies the pink theme: the same type codes as the gray style map to a different set of
 * resource ids. These ids are either applied to the passed view or returned to the caller, with 0
 * returned for codes this style does not map. Unlike the gray style, there is no custom background
 * image. Code 0 always uses a fixed resource, so nothing here runs asynchronously and no
 * preference is read.
 */
package com.calvotro.imoney.presenter.StyleControl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

/**
 * Methods read resources through the base class's context, which the constructor sets and nothing
 * here changes afterwards.
 */
public class PinkStyleSetter extends BaseStyleSetter {


    public PinkStyleSetter(Context context) {
        this.context = context;
    }

    @Override
    public void setViewBackground(View view, int type) {
        // Unlisted codes leave the view untouched, since there is no default branch.
        switch (type) {
            case 0:
                // An ImageView gets the resource as its image content and any other view gets it
                // as its background; both use the same id.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(2131099909);
                } else {
                    view.setBackgroundResource(2131099909);
                }
                break;
            case 1:
                view.setBackgroundResource(2131231073);
                break;
            case 2:
                view.setBackgroundResource(2131099916);
                break;
            case 3:
                // A CardView only has its card fill colour changed, which keeps its card
                // background. Other views get the colour resource as a plain background.
                if(view instanceof CardView){
                    ((CardView)view).setCardBackgroundColor(context.getResources().getColor(2131099903));
                }else {
                    view.setBackgroundResource(2131099903);
                }

                break;
            case 4:
                view.setBackgroundResource(2131099925);
                break;
            case 5:
                view.setBackgroundResource(2131099891);
                break;
            case 6:
                view.setBackgroundResource(2131099892);
                break;
            case 7:
                view.setBackgroundResource(2131099893);
                break;
            case 8:
                view.setBackgroundResource(2131231065);
                break;
            case 9:
                view.setBackgroundResource(2131099894);
                break;
            case 10:
                view.setBackgroundResource(2131099890);
                break;
            case 11:
                view.setBackgroundResource(2131231062);
                break;
            case 12:
                view.setBackgroundResource(2131099913);
                break;
            case 13:
                view.setBackgroundResource(2131099911);
                break;
            case 14:
                view.setBackgroundResource(2131099917);
                break;
            // Code 15's id is also the background of button types 6 and 7.
            case 15:
                view.setBackgroundResource(2131231061);
                break;
            case 16:
                view.setBackgroundResource(2131099905);
                break;
        }
    }

    @Override
    public void setToolBarStyle(Toolbar toolbar, int toolbarType) {
        // Background code 4 is applied whatever toolbarType is. Only type 1 then sets a navigation
        // icon, using the same icon id as the gray style.
        setViewBackground(toolbar, 4);

        switch (toolbarType) {
            case 1:
                toolbar.setNavigationIcon(2131230962);
                break;

        }
    }


    /**
     * Types not listed, such as 0 or 5, leave the view as it was.
     */
    @Override
    public void setButtonStyle(final TextView tv, int type) {
        switch (type) {
            case 1:
                // Uses the same shape drawable id as the gray style, each button filling its own
                // copy with this style's colours.
                GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                // Without the mutate() above, this colour would be written into the drawable's
                // shared state. It would then show on every other view using that resource,
                // including button type 4.
                drawable.setColor(context.getResources().getColor(2131099918));
                tv.setBackgroundDrawable(drawable);
                // Button types 1 to 4 all use this text colour id, which is also colour code 1 in
                // the gray style.
                tv.setTextColor(context.getResources().getColor(2131099960));
                break;

            case 4:
                GradientDrawable drawable2 = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                drawable2.setColor(context.getResources().getColor(2131099899));
                tv.setBackgroundDrawable(drawable2);
                tv.setTextColor(context.getResources().getColor(2131099960));

                break;


            case 6:
                tv.setBackgroundResource(2131231061);
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231066), null, null, null);
                tv.setTextColor(context.getResources().getColor(2131099912));
                break;
            case 7:
                tv.setBackgroundResource(2131231061);
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131231067), null, null, null);
                tv.setTextColor(context.getResources().getColor(2131099912));
                break;

            // Unlike the gray style, types 2 and 3 set their colour directly rather than through
            // setTextStyle. That colour also differs from text style 0.
            case 2:
                tv.setTextColor(context.getResources().getColor(2131099960));
                break;

            case 3:
                tv.setTextColor(context.getResources().getColor(2131099960));
                break;
        }
    }

    /**
     * Only the text colour changes. Types 0, 2, 6 and 7 share one id and 3 and 5 share another,
     * while any other type does nothing.
     */
    @Override
    public void setTextStyle(TextView tv, int type) {
        switch (type) {
            case 0:
                tv.setTextColor(context.getResources().getColor(2131099922));
                break;
            case 1:
                tv.setTextColor(context.getResources().getColor(2131099921));
                break;
            case 2:
                tv.setTextColor(context.getResources().getColor(2131099922));
                break;
            case 3:
                tv.setTextColor(context.getResources().getColor(2131099924));
                break;

            case 4:
                tv.setTextColor(context.getResources().getColor(2131099923));
                break;

            case 5:
                tv.setTextColor(context.getResources().getColor(2131099924));
                break;
            case 6:
                tv.setTextColor(context.getResources().getColor(2131099922));
                break;

            case 7:
                tv.setTextColor(context.getResources().getColor(2131099922));
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1 and 2 return the same ids as the gray style, and the rest differ from the gray ids.
     * Anything outside 1 to 14 gives 0.
     */
    @Override
    public int getImageResByType(int imageType) {
        switch (imageType) {
            case 1:
                return 2131230941;
            case 2:
                return 2131230942;
            case 3:
                return 2131099904;
            case 4:
                return 2131231064;
            case 5:
                return 2131231063;
            case 6:
                return 2131231074;
            case 7:
                return 2131231068;
            case 8:
                return 2131231069;
            case 9:
                return 2131231060;
            case 10:
                return 2131231058;
            case 11:
                return 2131231059;
            case 12:
                return 2131230928;
            case 13:
                return 2131230814;
            case 14:
                return 2131230981;
            default:
                return 0;
        }


    }

    /**
     * Only codes 1 and 2 map to an id; any other code returns 0.
     */
    @Override
    public int getLayoutResByType(int layoutType) {
        switch (layoutType) {
            case 1:
                return 2131492977;

            case 2:
                return 2132017156;
            default:
                return 0;
        }
    }

    /**
     * Returns an id the caller must resolve into a colour. Codes 1 and 4 share an id, which is
     * also text styles 3 and 5. Code 2 is the fill of button type 1, and code 3 is the toolbar
     * background.
     */
    @Override
    public int getColorResByType(int colorType) {
        switch (colorType) {
            case 1:
                return 2131099924;
            case 2:
                return 2131099918;
            case 3:
                return 2131099925;
            case 4:
                return 2131099924;
            case 5:
                return 2131099908;
            case 6:
                return 2131099910;
            case 7:
                return 2131099907;
            case 8:
                return 2131099900;
            case 9:
                return 2131099919;
            case 10:
                return 2131099902;
            case 11:
                return 2131099906;
        }

        // Reached for any code outside 1 to 11, since the switch has no default.
        return 0;
    }


}
