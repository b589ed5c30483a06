/*
 * Builds a recommendation banner from a banner-alert entity in one of two forms: style 2 is a
 * centered card shown in a popup window, and any other style is a bar added to the top of a given
 * ViewGroup that slides up out of sight and then removes itself. tryToShow picks at most one
 * entity from a model to show. It uses the stored alert ids, a stored app-open counter, a stored
 * last-alert time and whether the target app is installed. showSimpleHint reuses the bar layout
 * for a plain hint. Confirm clicks open the recommended app through a helper and record the alert
 * id so later tryToShow calls skip it, while close only dismisses. The private constructor runs
 * initViews before showAtCenter or attachToGroup can be called, and both read the style and, for
 * the card, the popup window that initViews sets up.
 */
package com.calvotro.clover_app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;

import com.calvotro.clover_app.helpers.AppPackageHelper;
import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_common.CSThreadpoolExecutorHelper;
import com.calvotro.clover_app.models.HonoredModel;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

/**
 * A container with 1 child, which is an inflated xml view,
 * and which can be added to another container
 */
public class RecommendView extends FrameLayout {
    /**
     * The inflated layout, added as this view's only child; it stays null when the entity is null.
     */
    FrameLayout container;
    TextView titleView, subTitleView;
    Button confirmButton;
    ImageButton closeButton;
    ImageView logoView;
    LayoutInflater inflater;
    /**
     * The bar's click handlers open url, while the card's handlers open cardUrl; iconUrl feeds the
     * bar's logo and cardPicUrl the card's picture.
     */
    String url, cardUrl, iconUrl, cardPicUrl, bundleId, alertId;
    String from;
    /**
     * Only the value 2 selects the card; any other value, including 0, builds the bar.
     */
    int style; // 1 for small, 2 for big
    /**
     * Exists only for the bar; it is nulled once started, so a second dismiss during the slide-out
     * does nothing.
     */
    ValueAnimator animator;
    Activity activity;
    /**
     * Created only for style 2; the bar never uses it.
     */
    CSPopupWindow popupWindow;
    HonoredModel.BannerAlertEntity entity;

    View.OnClickListener onConfirmClickListener;

    /**
     * Creates the view for the given alert entity and inflates its layout
     */
    private RecommendView( Context context, HonoredModel.BannerAlertEntity entity, String from) {
        super(context);
        activity = (Activity) context;
        this.entity = entity;
        this.from = from;
        initViews();
    }

    /**
     * Dismiss the view and record its alert id
     */
    private void dismissAndRecord() {
        // The card closes its popup at once, while the bar starts the slide-out animation, whose
        // end listener removes this view from its parent.
        if(style == 2) {
            if(popupWindow != null) {
                popupWindow.dismiss();
            }
        }else if(animator != null) {
            animator.start();
            animator = null;
        }
        // Only the presence of the key matters to tryToShow, so the stored true value just marks
        // the alert as seen; an entity without an alert id is never recorded.
        if(alertId != null) {
            // record
            CSAppSharedPreferencesHelper.getAlertIdPreference(getContext())
                    .edit().putBoolean(alertId, true).apply();
        }
    }

    /**
     * Same dismissal as dismissAndRecord but without recording, so a closed alert can be offered
     * again by a later tryToShow.
     */
    private void dismissView() {
        if(style == 2) {
            if(popupWindow != null) {
                popupWindow.dismiss();
            }
        }else if(animator != null) {
            animator.start();
            animator = null;
        }
    }

    /**
     * Initialize views and link to UI layout
     */
    private void initViews(){
        inflater = LayoutInflater.from(getContext());
        // With a null entity nothing is inflated or added, leaving an empty view with a null
        // container.
        if(entity != null){
            style = entity.getStyle();
            url = entity.getUrl();
            cardUrl = entity.getCard_url();
            iconUrl = entity.getIcon_3x();
            cardPicUrl = entity.getCard_pic();
            bundleId = entity.getBundle_id();
            alertId = entity.getAlert_id();

            // The card takes its texts from the card_* fields, while the bar below uses name, desc
            // and alert_confirm.
            if(style == 2) {
                container = ( FrameLayout) inflater.inflate(R.layout.cs_view_recommend_big, null);
                titleView = ( TextView) container.findViewById(R.id.text_title);
                subTitleView = ( TextView) container.findViewById(R.id.text_sub_title);
                TextView confirmView = ( TextView) container.findViewById(R.id.text_confirm);
                closeButton = ( ImageButton) container.findViewById(R.id.button_close);
                logoView = ( ImageView) container.findViewById(R.id.image_logo);

                titleView.setText(entity.getCard_title());
                subTitleView.setText(entity.getCard_desc());
                confirmView.setText(entity.getCard_confirm());

                confirmView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // jump to url
                        AppPackageHelper.getRecommendApp(getContext(), bundleId, cardUrl, from);
                        dismissAndRecord();
                    }
                });

                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissView();
                    }
                });

                if(cardPicUrl != null) {
                    CSAppImageLoader imageLoader = CSAppImageLoader.getInstance();
                    if(imageLoader != null) {
                        imageLoader.loadImageAsync(cardPicUrl, new CSAppImageLoader.ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                Runnable runnable = () -> setLogo(loadedImage);
                                // The loader may call back on a worker thread, and views may only
                                // be touched on the main thread, so the update is handed to the
                                // main-thread executor unless it is already there.
                                if (CSThreadpoolExecutorHelper.isMainThread()) {
                                    runnable.run();
                                } else {
                                    CSThreadpoolExecutorHelper.getMainThreadInstance().execute(runnable);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {

                            }

                            private void setLogo(Bitmap loadedImage) {
                                // Keeps the image's aspect ratio at the logo's current width. For
                                // example, a 600x300 bitmap in a 900 px wide logo gets height 450.
                                // This cast requires the logo's parent in the big layout to be a
                                // LinearLayout.
                                // Before the card's first layout that width is 0: wait for it.
                                if (logoView.getWidth() == 0) {
                                    OneShotPreDrawListener.add(logoView, () -> setLogo(loadedImage));
                                    return;
                                }
                                float ratio = (float)loadedImage.getHeight()/loadedImage.getWidth();
                                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                                ((LinearLayout.LayoutParams)params).height = (int)(logoView.getWidth()*ratio);
                                logoView.setImageBitmap(loadedImage);
                            }
                        });
                    }
                    // Set whenever a card picture url exists, even if no loader instance is
                    // available to fill the logo.
                    logoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppPackageHelper.getRecommendApp(getContext(), bundleId, cardUrl, from);
                            dismissAndRecord();
                        }
                    });
                }
                // The popup shows this view, not the container. Not focusable and ignoring outside
                // touches, it stays up until confirm, logo or close is tapped.
                popupWindow = new CSPopupWindow(activity);
                popupWindow.setContentView(this);
                // For example, a 1080 px wide screen gives a 918 px wide card; the height wraps
                // its content.
                double width = getScreenWidth(AppPackageHelper.getActivityByView(this)) * 0.85;
                popupWindow.setWidth((int)width);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(false);
            }else {
                container = ( FrameLayout) inflater.inflate(R.layout.cs_view_recommend, null);
                titleView = ( TextView) container.findViewById(R.id.text_title);
                subTitleView = ( TextView) container.findViewById(R.id.text_sub_title);
                confirmButton = ( Button) container.findViewById(R.id.button_confirm);
                closeButton = ( ImageButton) container.findViewById(R.id.button_close);
                logoView = ( ImageView) container.findViewById(R.id.image_logo);

                titleView.setText(entity.getName());
                subTitleView.setText(entity.getDesc());
                confirmButton.setText(entity.getAlert_confirm());

                // Without an icon url the layout's own logo image is left as it is.
                if(iconUrl != null) {
                    CSAppImageLoader imageLoader = CSAppImageLoader.getInstance();
                    if(imageLoader != null) {
                        imageLoader.loadImageAsync(iconUrl, new CSAppImageLoader.ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                Runnable runnable = () -> setLogo(loadedImage);
                                if (CSThreadpoolExecutorHelper.isMainThread()) {
                                    runnable.run();
                                } else {
                                    CSThreadpoolExecutorHelper.getMainThreadInstance().execute(runnable);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {

                            }

                            private void setLogo(Bitmap loadedImage) {
                                logoView.setImageBitmap(loadedImage);
                            }
                        });
                    }
                }


                // Drives the bar's slide-out over 500 ms. The update listener sets translationY to
                // minus value times height, so a 200 px bar sits at -100 halfway and at -200,
                // fully above its own top, at the end.
                animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        setTranslationY(-(value * getHeight()));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((ViewGroup)getParent()).removeView(RecommendView.this);
                    }
                });

                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // jump to url
                        AppPackageHelper.getRecommendApp(getContext(), bundleId, url, from);
                        dismissAndRecord();
                    }
                });

                // Tapping anywhere on the bar acts like the confirm button.
                container.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPackageHelper.getRecommendApp(getContext(), bundleId, url, from);
                        dismissAndRecord();
                    }
                });

                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissView();
                    }
                });
            }
            // Done for both styles; for the card this view is also the popup's content.
            addView(container);
        }
    }

    /**
     * Does nothing for the bar. Posting to the anchor defers showAtLocation to a later turn of
     * that view's message queue instead of running it during the caller's own work.
     */
    private void showAtCenter(final View view) {
        if(style == 2) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
            });
        }
    }

    /**
     * The card is shown through its popup instead, so it is never added to the group.
     */
    private void attachToGroup(ViewGroup group) {
        if(style == 2) {
            return;
        }
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Rect r = new Rect();
        // The visible frame's top is the height taken above the app's window content, so the
        // padding pushes the bar's content below it. A top of 0 or less falls back to 70 px.
        group.getWindowVisibleDisplayFrame(r);
        int top = r.top;
        if(top <= 0) {
            top = 70;
        }
        setPadding(0, top, 0, 0);
        setLayoutParams(containerParams);
        group.addView(this);
    }

    /**
     * Width in raw pixels of the activity's default display.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public Activity getActivity() {
        return activity;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public View.OnClickListener getOnConfirmClickListener() {
        return onConfirmClickListener;
    }

    /**
     * Replaces the field only; the popup and click handlers built in initViews are unchanged.
     */
    public RecommendView setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Replaces the field only; the child added in initViews stays in place.
     */
    public RecommendView setContainer(FrameLayout container) {
        this.container = container;
        return this;
    }

    public void setOnConfirmClickListener(View.OnClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * A simple hint bar to show at the top
     * @param activity The activity to show it on
     * @param group The group to add the dialog
     * @param title The title text
     * @param desc The description text
     * @param confirmText The confirm button text, when it is invisible, pass null
     * @param iconUrl The icon url
     * @param showCancel Whether to show cancel button
     * @param duration Time in milliseconds after which the hint is dismissed, ignored when not positive
     */
    public static void showSimpleHint(Activity activity, ViewGroup group,
                                      String title, String desc, String confirmText, String iconUrl, boolean showCancel,
                                      long duration) {
        // A synthetic entity with style 1, so the hint is always the top bar. It has no alert id,
        // bundle id or url.
        final HonoredModel.BannerAlertEntity entity = new HonoredModel.BannerAlertEntity();
        entity.setName(title);
        entity.setDesc(desc);
        entity.setStyle(1);
        entity.setIcon_3x(iconUrl);

        final RecommendView recommendView = new RecommendView(activity, entity, null);
        ViewGroup container = recommendView.getContainer();
        if(container != null) {
            // Looked up as a TextView, which the bar's Button also is, so only its text and
            // visibility are changed.
            TextView sureText = (TextView) container.findViewById(R.id.button_confirm);
            ImageButton closeButton = ( ImageButton) container.findViewById(R.id.button_close);
            if(sureText != null) {
                if(confirmText != null) {
                    sureText.setText(confirmText);
                }else {
                    sureText.setVisibility(View.GONE);
                }
            }
            if(closeButton != null && !showCancel) {
                closeButton.setVisibility(View.GONE);
            }
        }
        // Auto-dismiss uses dismissView, so nothing is recorded; for example, a duration of 3000
        // slides the bar out after 3 seconds, unless a click started the animation first.
        if(duration > 0) {
            recommendView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(recommendView != null) {
                        recommendView.dismissView();
                    }
                }
            }, duration);
        }

        // Attached last, after the button and close changes, so the bar is added already
        // configured.
        recommendView.attachToGroup(group);
    }

    /**
     * Try to show the first banner alert that has not been recorded yet,
     * whose app is not installed and whose open-times and delay conditions are met
     */
    public static void tryToShow(Activity activity, HonoredModel honor, ViewGroup group, String from) {
        // A null group, a missing alert list or a null first entry returns without changing the
        // stored open counter.
        if(group == null) {
            return;
        }

        // check if honor data is available
        if (honor == null || honor.getBanner_alert() == null || honor.getBanner_alert().size() <= 0 || honor.getBanner_alert().get(0) == null) {
            return;
        }

        // read existing preference
        Map<String, ?> alerts = CSAppSharedPreferencesHelper.getAlertIdPreference(group.getContext()).getAll();

        // get open app times
        int times = CSAppSharedPreferencesHelper.getOpenTime(group.getContext());

        // to show or not to show
        for(HonoredModel.BannerAlertEntity entity : honor.getBanner_alert()) {
            // check if preference has record. If yes, skip to next alert
            boolean hasRecord = false;
            // An alert counts as seen if any stored preference key equals its alert id.
            for(String key : alerts.keySet()) {
                if(key != null && key.equals(entity.getAlert_id())) {
                    hasRecord = true;
                    break;
                }
            }

            // times is the open count stored before this call's increment. With alert_times 3,
            // only counts 0, 3, 6 and so on pass the check below; with 1 every count passes.
            if(!hasRecord) {
                // get alert times
                int alertTimes = entity.getAlert_times();
                // An alert without an alert-times value counts every open.
                if(alertTimes == 0) {
                    alertTimes = 1;
                }

                // check if the app is installed or times is not multiples of alertTimes
                if(AppPackageHelper.isAppInstalled(group.getContext(), entity.getBundle_id())
                        || times % alertTimes != 0) {
                    continue;
                }

                // The last alert time is one shared value, so a recently shown alert for any
                // entity delays all others.
                long lastAlertTime = CSAppSharedPreferencesHelper.getLastAlertTime(group.getContext());
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // alert_delay is in seconds: 30 gives 30000 ms. 1 or less, including 0, becomes
                // 60000 ms, so at least a minute separates two alerts.
                long alertDelayTime = entity.getAlert_delay()*1000L;
                if(alertDelayTime <= 1000) {
                    // if delay time is at most 1 second, we set it to 1 minute
                    alertDelayTime = 60*1000;
                }
                // When the delay has not passed, the loop moves on to the next entity, which faces
                // the same shared timestamp.
                if(currentTime - lastAlertTime >= alertDelayTime) {
                    // if delay later than alert delay time, we show an alert
                    CSAppSharedPreferencesHelper.setLastAlertTime(group.getContext(), currentTime);

                    // The new time is stored before the view is built, so a second call during
                    // this one's display sees the fresh timestamp.
                    RecommendView recommendView = new RecommendView(activity, entity, from);
                    if(entity.getStyle() == 2) {
                        recommendView.showAtCenter(group);
                    }else {
                        recommendView.attachToGroup(group);
                    }
                    // record current open times
                    CSAppSharedPreferencesHelper.setOpenTime(group.getContext(), times+1);
                    // At most one alert is shown per call, and its branch stores the incremented
                    // open count itself.
                    return;
                }
            }
        }

        // general increment
        if(times >= Integer.MAX_VALUE-100) {
            // reset times
            times = 1;
        }
        // Reached when no alert was shown. Near Integer.MAX_VALUE the count restarts, so the
        // stored value becomes 2 and times+1 cannot overflow.
        CSAppSharedPreferencesHelper.setOpenTime(group.getContext(), times+1);
    }

}
