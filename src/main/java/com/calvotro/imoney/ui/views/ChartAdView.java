/*
 * Shows a chart ad banner with a title and an image over a parent view, and slides it away when
 * the close button is pressed. show() checks the ad's locale, device, variant and time rules. If
 * all pass, it builds the view, pads its top by the status bar height and adds it to the parent.
 * initViews() inflates the layout, fills in the title and starts loading the picture without
 * blocking. It also prepares a 500 ms animator that the close button starts; the animator moves
 * the view up and removes it from its parent when it ends.
 */
package com.calvotro.imoney.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.imoney.R;
import com.calvotro.imoney.models.RatesInfoModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

public class ChartAdView extends FrameLayout {

    FrameLayout rootLayout;

    TextView titleView;
    ImageButton closeButton;
    ImageView chartImage;
    LayoutInflater inflater;

    /**
     * Runs from 0 to 1. Each frame moves the view up by that fraction of its own height.
     */
    ValueAnimator animator;

    RatesInfoModel.ChartAd ad;

    String picUrl;

    private void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Returns true only when the view was added. It returns false for a null parent or when any
     * rule rejects the ad. ad must not be null, because its lists are read before any check.
     */
    public static boolean show(RatesInfoModel.ChartAd ad, final ViewGroup parentView) {


        if (parentView == null)
            return false;

        // Gives a three-letter ISO 639-2 code such as "eng", which must appear in the ad's locale
        // list.
        final String ISO3Language = parentView.getContext().getResources().getConfiguration().locale.getISO3Language();

        // An empty locale or device list means no restriction. A non-empty one must contain the
        // current language or "android".
        if (ad.getOnLocales().size() > 0)
            if (!ad.getOnLocales().contains(ISO3Language))
                return false;

        if (ad.getOnDevices().size() > 0)
            if (!ad.getOnDevices().contains("android"))
                return false;

        // Any non-empty variant list rejects the ad on this device.
        if (ad.getOnVariants().size() > 0)
            return false;

        // time2d and time2h are treated as seconds and scaled to milliseconds to compare with the
        // clock. For example, 1000 s becomes 1,000,000 ms. The window includes both of its ends.
        double startAd = ad.getTime2d() * 1000.0;
        double endAd = ad.getTime2h() * 1000.0;
        double currentTimestamp = Calendar.getInstance().getTimeInMillis();

        if (currentTimestamp < startAd || currentTimestamp > endAd)
            return false;

        final ChartAdView chartAdView = new ChartAdView(parentView.getContext(), ad);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        Rect rectangle = new Rect();
        parentView.getWindowVisibleDisplayFrame(rectangle);
        // When the visible frame's top is 0 or less, a fixed 70-pixel padding is used instead.
        int statusBarHeight = rectangle.top > 0 ? rectangle.top : 70;
        chartAdView.setPadding(0, statusBarHeight, 0, 0);
        chartAdView.setLayoutParams(params);
        parentView.addView(chartAdView);

        return true;
    }

    /**
     * Without an ad, the title and image stay empty, but the close button still slides the view
     * away.
     */
    public ChartAdView(Context context) {
        super(context);
        initViews();
    }

    public ChartAdView(Context context, RatesInfoModel.ChartAd ad) {
        super(context);
        this.ad = ad;

        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());

        // Inflated without a parent, then added as this frame's only child at the end of
        // initViews().
        rootLayout = (FrameLayout) inflater.inflate(R.layout.chart_ad, null);

        titleView = (TextView)rootLayout.findViewById(R.id.chart_title);
        closeButton = (ImageButton)rootLayout.findViewById(R.id.close);
        chartImage = (ImageView)rootLayout.findViewById(R.id.chart);

        if (ad != null) {
            titleView.setText(ad.getWebsiteTitle());

            final String link = ad.getLink();

            picUrl = ad.getPic().getUrl();
            int picHeight = (int) ad.getPic().getHeight();
            int picWidth = (int) ad.getPic().getWidth();

            if (picUrl != null) {
                // Loading happens in the background. Only a completed load sets the bitmap, so a
                // failed or cancelled load leaves the image empty.
                ImageLoader.getInstance().loadImage(picUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        chartImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

            }


        }

        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();

                // At value 1, the view has moved up by its full height.
                setTranslationY(-getHeight() * value);

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ((ViewGroup) getParent()).removeView(ChartAdView.this);
            }
        });


        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnimation();
            }
        });

        this.addView(rootLayout);


    }
}
