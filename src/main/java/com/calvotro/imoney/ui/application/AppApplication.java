/*
 * Sets up app-wide services when the process starts and holds reference data that the whole
 * process shares. onCreate starts crash reporting, reads lock symbols from resources, configures
 * the image loader and wraps it behind CSAppImageLoader, then registers the user guide and privacy
 * flows with CSPresentationManager. After that it creates the analytics instance and asks
 * Presenter to load currency and country data. Country data, currency data and lock symbols live
 * in static fields behind static getters and setters. The badge flag and stamp are per-instance
 * fields with chained setters. switchLanguage changes the locale of the application's resources in
 * place.
 */
package com.calvotro.imoney.ui.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.helpers.presentation.CSPresentationManager;
import com.calvotro.clover_app.helpers.presentation.CSUserGuidePresentationController;
import com.calvotro.clover_app.helpers.presentation.CSUserPrivacyPresentationController;
import com.calvotro.clover_app.helpers.presentation.DefaultPresentationConfig;
import com.calvotro.clover_app.models.presentaion.CSAppStateInfoModel;
import com.calvotro.imoney.models.CountriesData;
import com.calvotro.imoney.models.CurrenciesData;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.WebViewActivity;
import com.calvotro.imoney.ui.activity.WelcomeActivity;
import com.calvotro.imoney.utils.LogHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AppApplication extends Application {

    /**
     * Set in onCreate and null before that.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Static reference data shared by the whole process, set through the static setters. It stays
     * null until one of them is called.
     */
    private static CountriesData countriesData;
    private static List<CurrenciesData> currenciesDatas;
    private static String[] lockSymbols;
    /**
     * Badge state is held only in memory with chained setters, and nothing in this class saves it.
     */
    boolean showBadge;
    long badgeStamp;

    /**
     * Builds an app state model with three false flags and the default locale, then hands
     * CSPresentationManager the controllers for the user guide and the privacy prompt, plus a URL
     * opener.
     */
    private void initPresentation() {
        CSAppStateInfoModel appStateInfoModel =
                CSAppStateInfoModel.Companion.generateModel(false,
                        false, false,
                        Locale.getDefault());

        CSPresentationManager.Companion.init(this, 13, appStateInfoModel, new DefaultPresentationConfig() {
            @Override
            public CSUserGuidePresentationController generateUserGuidePresentationController() {
                return new CSUserGuidePresentationController(AppApplication.this) {
                    @Override
                    public void showUserGuideActivity(Function0<Unit> onFinish) {
                        // The finish callback is stored in the static field before the activity
                        // starts, so WelcomeActivity can call it when the guide ends.
                        WelcomeActivity.onUserGuideFinish = onFinish;
                        WelcomeActivity.start(AppApplication.this);
                    }
                };
            }

            @Override
            public CSUserPrivacyPresentationController generateUserPrivacyPresentationController() {
                return new CSUserPrivacyPresentationController(AppApplication.this) {

                    @Override
                    public void openUserAgent(View view, Activity activity) {
                        // Both links open their URL from NetController in WebViewActivity, on top
                        // of the activity that showed the prompt.
                        WebViewActivity.start(activity, NetController.getInstance(activity).getUserAgentUrl());
                    }

                    @Override
                    public void openPrivacy(View view, Activity activity) {
                        WebViewActivity.start(activity, NetController.getInstance(activity).getPrivacyUrl());
                    }

                    @Override
                    public void onCancel(View view, Activity activity) {
                        // Declining the privacy prompt ends the whole process.
                        System.exit(0);
                    }

                    @Override
                    public void onConfirm(View view, Activity activity) {

                    }
                };
            }

        }, this::openUrl);


    }


    /**
     * Used as the URL opener given to CSPresentationManager. It starts WebViewActivity from the
     * application context with the given URL.
     */
    private Unit openUrl(String s) {
        WebViewActivity.start(this, s);
        return null;
    }

    public static CountriesData getCountriesData() {
        return countriesData;
    }

    public static List<CurrenciesData> getCurrenciesDatas() {
        return currenciesDatas;
    }

    public static String[] getLockSymbols() {
        return lockSymbols;
    }

    public static void setCountriesData(
            CountriesData countriesData) {
        AppApplication.countriesData = countriesData;
    }

    public static void setCurrenciesDatas(List<CurrenciesData> currenciesDatas) {
        AppApplication.currenciesDatas = currenciesDatas;
    }

    public static void setLockSymbols(String[] lockSymbols) {
        AppApplication.lockSymbols = lockSymbols;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public long getBadgeStamp() {
        return badgeStamp;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is started first in onCreate, so the later setup steps already run with
        // it active.
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET",
                Crashes.class);

        // Fills the static lock symbols from a string array resource.
        lockSymbols = getResources().getStringArray(2130903048);

        // Sets up the shared ImageLoader with a pool of 20 threads. Later calls to
        // ImageLoader.getInstance rely on this init having run.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(20)
                .build();
        ImageLoader.getInstance().init(config);

        /** imageloader */
        CSAppImageLoader.init(new CSAppImageLoader() {
            @Override
            public void displayImage(ImageView imageView, String url) {
                ImageLoader.getInstance().displayImage(url, imageView);
            }

            @Override
            public void loadImageAsync(String url,
                                       final ImageLoadingListener imageListener) {
                ImageLoader.getInstance().loadImage(url,
                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                if (imageListener != null) {
                                    imageListener.onLoadingFailed(s, view);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (imageListener != null) {
                                    imageListener.onLoadingComplete(s, view, bitmap);
                                }
                            }

                            // A cancelled load is reported to the listener as a failure. A null
                            // listener is allowed for every callback.
                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                if (imageListener != null) {
                                    imageListener.onLoadingFailed(s, view);
                                }
                            }
                        });
            }

            @Override
            public Bitmap loadImageFromMemoryCache(String uri) {
                return ImageLoader.getInstance().getMemoryCache().get(uri);
            }

            @Override
            public void putImageToMemoryCache(String uri, Bitmap bitmap) {
                ImageLoader.getInstance().getMemoryCache().put(uri, bitmap);
            }

            @Override
            public Bitmap getImageFromCacheOrDownload(final String url) {
                return null;
            }
        });

        initPresentation();

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The two data loads run between a "start" stamp and an "end" stamp.
        LogHelper.stamp("start ");
        Presenter.loadCurrenciesData(this);
        Presenter.loadCountriesData(this);
        LogHelper.stamp("end   ");
    }

    public AppApplication setBadgeStamp(long badgeStamp) {
        this.badgeStamp = badgeStamp;
        return this;
    }

    public AppApplication setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    /**
     * Changes the locale on the shared Configuration and pushes it back into this application's
     * Resources. Views already inflated keep their old text until they are created again.
     */
    public void switchLanguage(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
    }
}
