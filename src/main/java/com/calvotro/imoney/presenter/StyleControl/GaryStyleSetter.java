/*
 * Supplies the gray theme by mapping small integer type codes to resource ids. The setters apply
 * those ids to the passed view directly: backgrounds, toolbar icons, button drawables and text
 * colours. The getters instead return the ids for the caller to use. Setters leave the view
 * unchanged for codes they do not list, and getters return 0 for them. The only asynchronous path
 * is the full background, which may load a user-chosen image through the shared ImageLoader and
 * fill the view when loading ends.
 */
package com.calvotro.imoney.presenter.StyleControl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GaryStyleSetter extends BaseStyleSetter {


    /**
     * When StyleController builds this setter, the context is the application context, so the
     * setter can outlive any single screen.
     */
    public GaryStyleSetter(Context context) {
        this.context = context;
    }

    @Override
    public void setViewBackground(final View view, int type) {
        // Codes not listed below, such as 17 or -1, fall through without touching the view.
        switch (type) {
            case 0:
                // full background: a user-chosen image if one is set, else the default one
                if (view instanceof ImageView) {
                    // A null path means no custom image is stored, and the default resource is
                    // used straight away.
                    String customImgPath = SharedPreferencesHelper.getCustomBackgroundFile(context);
                    if (customImgPath != null) {
                        // loadImage returns at once and reports through the listener later, so the
                        // view keeps its old content until loading ends. IN_SAMPLE_INT lets the
                        // loader shrink the image by a whole-number factor while decoding.
                        ImageLoader.getInstance().loadImage(customImgPath, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View v) {

                            }

                            // A failed load, such as a missing or unreadable file, falls back to
                            // the same default resource as the path with no custom image.
                            @Override
                            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                                ((ImageView) view).setImageResource(2131230938);
                            }

                            // Writes to the outer view captured from the method parameter, which
                            // is why that parameter is final. It does not use the callback's v
                            // argument.
                            @Override
                            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View v) {

                            }
                        });
                    } else {
                        ((ImageView) view).setImageResource(2131230938);

                    }


                } else {
                    // A view that is not an ImageView gets the default as its background and never
                    // the custom image.
                    view.setBackgroundResource(2131230938);
                }
                break;
            case 1:
                view.setBackgroundResource(2131230952);
                break;
            case 2:
                view.setBackgroundResource(2131099796);
                break;
            case 3:
                // A CardView keeps its own card background and only has its fill colour changed.
                // Other views get the colour resource as a plain background.
                if(view instanceof CardView){
                    ((CardView)view).setCardBackgroundColor(context.getResources().getColor(2131099787));
                }else {
                    view.setBackgroundResource(2131099787);
                }

                break;
            case 4:
                view.setBackgroundResource(2131099701);
                break;
            case 5:
                view.setBackgroundResource(2131099775);
                break;
            case 6:
                view.setBackgroundResource(2131099776);
                break;
            case 7:
                view.setBackgroundResource(2131099777);
                break;
            case 8:
                view.setBackgroundResource(2131230936);
                break;
            case 9:
                view.setBackgroundResource(2131099778);
                break;
            case 10:
                view.setBackgroundResource(2131099774);
                break;
            case 11:
                view.setBackgroundResource(2131230933);
                break;
            case 12:
                view.setBackgroundResource(2131099793);
                break;
            // Code 13 applies the same id as code 6, and code 14 the same id as the default of
            // code 0. Changing one of these ids leaves its partner as it was.
            case 13:
                view.setBackgroundResource(2131099776);
                break;
            case 14:
                view.setBackgroundResource(2131230938);
                break;
            case 15:
                // Code 15 shares its id with the background of button types 6 and 7 in
                // setButtonStyle.
                view.setBackgroundResource(2131230932);
                break;
            case 16:
                view.setBackgroundResource(2131099789);
                break;
        }
    }

    @Override
    public void setToolBarStyle(Toolbar toolbar, int toolbarType) {
        // Every toolbar first gets background code 4, whatever toolbarType is.
        setViewBackground(toolbar, 4);

        // Only type 1 sets a navigation icon; other types leave the current icon in place.
        switch (toolbarType) {
            case 1:
                toolbar.setNavigationIcon(2131230962);
                break;

        }
    }


    /**
     * Unlisted types, including 0 and 5, leave the view unchanged.
     */
    @Override
    public void setButtonStyle(final TextView tv, int type) {
        switch (type) {
            case 1:
                // Types 1 and 4 share this shape drawable and text colour, and differ only in fill
                // colour, so each fills its own copy.
                GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                // The mutate() above keeps this setColor from changing the colour of every other
                // view that uses the same drawable resource.
                drawable.setColor(context.getResources().getColor(2131099701));
                // The fill colour id matches background code 4 and colour codes 3 and 5, so this
                // button shares the toolbar's colour.
                tv.setBackgroundDrawable(drawable);
                tv.setTextColor(context.getResources().getColor(2131099800));
                break;

            case 4:
                GradientDrawable drawable2 = (GradientDrawable) context.getResources().getDrawable(2131230826).mutate();
                drawable2.setColor(context.getResources().getColor(2131099783));
                tv.setBackgroundDrawable(drawable2);
                tv.setTextColor(context.getResources().getColor(2131099800));

                break;


            case 6:
                // Types 6 and 7 share background and text colour and differ only in the icon.
                // setCompoundDrawablesWithIntrinsicBounds places that icon at its own size on the
                // left of the text.
                tv.setBackgroundResource(2131230932);
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131230944), null, null, null);
                tv.setTextColor(context.getResources().getColor(2131099792));
                break;
            case 7:
                tv.setBackgroundResource(2131230932);
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(2131230946), null, null, null);
                tv.setTextColor(context.getResources().getColor(2131099792));
                break;

            // Types 2 and 3 only recolour the text, by delegating to text style 0, so their
            // background stays as it is.
            case 2:
                setTextStyle(tv, 0);
                break;

            case 3:
                setTextStyle(tv, 0);
                break;
        }
    }

    /**
     * Only the text colour changes. Types 0, 2, 6 and 7 share one colour id, as do 3 and 5. The id
     * for type 0 is also the text colour of button types 1 and 4. Other types, including
     * negatives, change nothing.
     */
    @Override
    public void setTextStyle(TextView tv, int type) {
        switch (type) {
            case 0:
                tv.setTextColor(context.getResources().getColor(2131099800));
                break;
            case 1:
                tv.setTextColor(context.getResources().getColor(2131099799));
                break;
            case 2:
                tv.setTextColor(context.getResources().getColor(2131099800));
                break;
            case 3:
                tv.setTextColor(context.getResources().getColor(2131099802));
                break;
            case 4:
                tv.setTextColor(context.getResources().getColor(2131099801));
                break;
            case 5:
                tv.setTextColor(context.getResources().getColor(2131099802));
                break;
            case 6:
                tv.setTextColor(context.getResources().getColor(2131099800));
                break;
            case 7:
                tv.setTextColor(context.getResources().getColor(2131099800));
                break;
            default:
                break;
        }
    }

    /**
     * Returns a resource id for the caller to load, not a loaded image. Any code outside 1 to 14
     * gives 0, which callers must treat as no resource, since 0 is never a valid id.
     */
    @Override
    public int getImageResByType(int imageType) {
        switch (imageType) {
            // Codes 1 and 2 return the same ids as in the pink style, so those images do not
            // change with the theme.
            case 1:
                return 2131230941;
            case 2:
                return 2131230942;
            case 3:
                return 2131099788;
            case 4:
                return 2131230935;
            case 5:
                return 2131230934;
            case 6:
                return 2131230953;
            case 7:
                return 2131230947;
            case 8:
                return 2131230948;
            case 9:
                return 2131230931;
            case 10:
                return 2131230929;
            case 11:
                return 2131230930;
            case 12:
                return 2131230927;
            case 13:
                return 2131230813;
            case 14:
                return 2131230980;
            default:
                return 0;
        }


    }

    /**
     * Only codes 1 and 2 are mapped; anything else returns 0.
     */
    @Override
    public int getLayoutResByType(int layoutType) {
        switch (layoutType) {
            case 1:
                return 2131492971;

            case 2:
                return 2132017154;

            default:
                return 0;

        }
    }

    /**
     * Returns a colour resource id, not a colour value, so callers still resolve it, for example
     * with getResources().getColor. Codes 3 and 5 give the same id, and code 1's id is the one the
     * pink style uses for button text. Codes outside 1 to 11 return 0.
     */
    @Override
    public int getColorResByType(int colorType) {
        switch (colorType) {
            case 1:
                return 2131099960;
            case 2:
                return 2131099702;
            case 3:
                return 2131099701;
            case 4:
                return 2131099802;
            case 5:
                return 2131099701;
            case 6:
                return 2131099787;
            case 7:
                return 2131099791;
            case 8:
                return 2131099784;
            case 9:
                return 2131099798;
            case 10:
                return 2131099786;
            case 11:
                return 2131099790;
            default:
                return 0;
        }

    }


}
