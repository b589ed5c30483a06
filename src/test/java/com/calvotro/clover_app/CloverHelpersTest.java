/*
 * Checks several helpers under Robolectric: UnLockCheckController's unlock rule, PackageHelper's
 * links, the install token, HonoredView's sections built from HONORED, RecommendView's card popup,
 * CSPopupWindow's dim, CSVideoView's controls and CSRotatableTextView's drawing. The unlock tests'
 * inputs are the honored JSON stored under "clover_app" and the packages registered by install.
 * loadImagesAtOnce swaps in an image loader that answers synchronously, so views that wait for
 * pictures can be checked without idling.
 */
package com.calvotro.clover_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.views.CSRotatableTextView;
import com.calvotro.clover_common.PackageHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The unlock rule, the recommended-app links and HonoredView's four section types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloverHelpersTest {
    /**
     * Two apps keyed by hnd_id 1 and 2; four grids of types 0 to 3 that either point at apps by
     * those ids or carry goodies; and two themes, one with lock 0 and one with lock 2 tied to
     * com.example.days. Only app 1 has a url, and only app 2 has a price.
     */
    private static final String HONORED = "{\"apps\":["
            + "{\"hnd_id\":1,\"name_grid\":\"Days\",\"desc_grid\":\"Countdown\",\"desc\":\"Count days\",\"is_new\":1,\"schemes\":\"com.example.days\",\"url\":\"https://apps.example/days\"},"
            + "{\"hnd_id\":2,\"name_grid\":\"Notes\",\"desc_grid\":\"Write\",\"desc\":\"Notes\",\"schemes\":\"com.example.notes\",\"price\":\"$1\"}],"
            + "\"grids\":[{\"title\":\"Featured\",\"type\":0,\"apps\":[1]},{\"title\":\"More\",\"type\":1,\"apps\":[1,2]},"
            + "{\"type\":2,\"goodies\":[{\"pic_2x\":\"https://img.example/b.png\",\"url\":\"https://apps.example/b\"}]},"
            + "{\"type\":3,\"goodies\":[{\"pic_2x\":\"l\",\"url\":\"https://l.example\"},{\"pic_2x\":\"r\",\"url\":\"https://r.example\"}]}],"
            + "\"themes\":[{\"name\":\"black\",\"lock\":0},{\"name\":\"pink\",\"lock\":2,\"bundle_id\":\"com.example.days\",\"bundle_name\":\"Days\",\"url\":\"https://apps.example/days\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();

    private void storeHonoredJson(String json) {
        // commit writes synchronously, so the controller sees the JSON on its very next call.
        app.getSharedPreferences("clover_app", Context.MODE_PRIVATE).edit().putString("honored_json", json).commit();
    }

    /**
     * Registers the package and a MAIN/LAUNCHER activity for it, so both an installed-package
     * lookup and a launch intent for that package resolve.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".MainActivity";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    @Test
    public void lockedUntilShared() {
        assertFalse(UnLockCheckController.isAppUnLocked(app));
        UnLockCheckController.setAppUnLocked(app);
        assertTrue(UnLockCheckController.isAppUnLocked(app));
    }

    @Test
    public void downloadLockLiftsOnlyWhenThatAppIsInstalled() {
        // a style's own lock is not the app's: installing its app unlocks nothing
        storeHonoredJson(HONORED);
        // The only lock in HONORED belongs to the pink theme, so getLockEntity finds no lock for
        // the app.
        assertNull(UnLockCheckController.getLockEntity(app, new Gson().fromJson(HONORED, HonoredModel.class)));
        install("com.example.days");
        assertFalse(UnLockCheckController.isAppUnLocked(app));
        // Swaps the black theme for one named "app" with lock 2 on com.example.notes, which
        // getLockEntity then returns.
        String appLock = HONORED.replace("{\"name\":\"black\",\"lock\":0}", "{\"name\":\"app\",\"lock\":2,\"bundle_id\":\"com.example.notes\"}");
        storeHonoredJson(appLock);
        assertEquals("app", UnLockCheckController.getLockEntity(app, new Gson().fromJson(appLock, HonoredModel.class)).getName());
        assertNull(UnLockCheckController.getLockEntity(app, null));
        // The lock is stored and Days is installed, yet the app stays locked because Notes, the
        // bundle named by the lock, is not installed.
        assertFalse(UnLockCheckController.isAppUnLocked(app));
        install("com.example.notes");
        assertTrue(UnLockCheckController.isAppUnLocked(app));
    }

    @Test
    public void recommendOpensUrlThenStore() {
        // With a URL, the started intent opens that URL; with null, it opens a market details link
        // for the package.
        PackageHelper.getRecommendApp(app, "com.example.days", "https://apps.example/days");
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("https://apps.example/days", intent.getDataString());
        PackageHelper.getRecommendApp(app, "com.example.days", null);
        intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.days", intent.getDataString());
    }

    @Test
    public void installTokenIsKept() {
        String token = CSAppSharedPreferencesHelper.getInstallToken(app);
        // A second call must return the same token rather than create a new one.
        assertEquals(token, CSAppSharedPreferencesHelper.getInstallToken(app));
    }

    /** Every image comes at once, as from a memory cache. */
    private static void loadImagesAtOnce() {
        // A 4x2 bitmap, so a view that keeps the picture's aspect ratio ends up half as tall as it
        // is wide.
        final Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        CSAppImageLoader.init(new CSAppImageLoader() {
            @Override public void displayImage(ImageView imageView, String url) {
                imageView.setImageBitmap(bitmap);
            }

            // Calls back before returning, so loading never waits on the looper.
            @Override public void loadImageAsync(String url, ImageLoadingListener listener) {
                listener.onLoadingComplete(url, null, bitmap);
            }

            // Returns null, so callers that try the memory cache first fall through to the other
            // methods.
            @Override public Bitmap loadImageFromMemoryCache(String uri) {
                return null;
            }

            @Override public void putImageToMemoryCache(String uri, Bitmap b) {
            }

            @Override public Bitmap getImageFromCacheOrDownload(String url) {
                return bitmap;
            }
        });
    }

    @Test
    public void honoredViewShowsEverySection() {
        loadImagesAtOnce();
        // Days is installed, so its big card's button is expected to read cs_open.
        install("com.example.days");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        HonoredView view = new HonoredView(activity);
        root.addView(view);
        activity.setContentView(root);
        // Measured and laid out at 1080x1920 before setData, so section sizes come from a known
        // width.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        view.setData(new Gson().fromJson(HONORED, HonoredModel.class));

        // title, big app, title, grid, banner, image pair
        assertEquals(6, view.getChildCount());
        TextView bigName = view.getChildAt(1).findViewById(R.id.text_name);
        // The name joins name_grid and desc_grid with a space: "Days" + " " + "Countdown".
        assertEquals("Days Countdown", bigName.getText().toString());
        TextView open = view.getChildAt(1).findViewById(R.id.text_download);
        assertEquals(app.getString(R.string.cs_open), open.getText().toString());
        GridLayout grid = (GridLayout) view.getChildAt(3);
        assertEquals(2, grid.getChildCount());
        // Notes is not installed and has a price, so its cell is expected to show "$1".
        assertEquals("$1", ((TextView) grid.getChildAt(1).findViewById(R.id.text_download)).getText().toString());
        assertEquals(View.VISIBLE, view.getChildAt(4).getVisibility());
        // The banner is 32% of the width: 1080 * 0.32 = 345.6, truncated to 345.
        assertEquals((int) (1080 * 0.32), view.getChildAt(4).getLayoutParams().height);

        view.getChildAt(1).performClick();
        // Clicking the big card must start an activity in the installed Days package.
        assertEquals("com.example.days", Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void honoredViewFilledBeforeItsLayout() {
        loadImagesAtOnce();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives Notes a longer description and removes the left picture from the two-picture
        // goodie.
        String json = HONORED.replace("\"desc\":\"Notes\"", "\"desc\":\"Notes in lists, folders and tags, kept in sync on every device\"")
                .replace("{\"pic_2x\":\"l\",\"url\":\"https://l.example\"},", "");
        HonoredView laidOut = new HonoredView(activity);
        activity.setContentView(laidOut);
        // Lays out laidOut before its data arrives; this is the case the early view must match.
        ShadowLooper.idleMainLooper();
        laidOut.setData(new Gson().fromJson(json, HonoredModel.class));
        // Never attached or laid out, so its sizes must come from the screen width.
        HonoredView early = new HonoredView(activity);
        early.setData(new Gson().fromJson(json, HonoredModel.class));

        // an image pair with one picture is left out
        assertEquals(5, early.getChildCount());
        // grid cells get the height they have at the screen's width
        int height = ((GridLayout) laidOut.getChildAt(3)).getChildAt(1).getLayoutParams().height;
        assertEquals(height, ((GridLayout) early.getChildAt(3)).getChildAt(1).getLayoutParams().height);
    }

    @Test
    public void cardWithoutAlertTimesShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The card has no alert_times and is expected to show anyway.
        RecommendView.tryToShow(activity, new Gson().fromJson("{\"banner_alert\":[{\"style\":2,\"bundle_id\":\"com.example.notes\"}]}",
                HonoredModel.class), activity.findViewById(android.R.id.content), "test");
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void popupDimGoesWithThePopup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // Dismissing a popup that was never shown must leave the decor untouched.
        new CSPopupWindow(activity).dismiss();
        CSPopupWindow popup = new CSPopupWindow(activity);
        popup.setContentView(new TextView(activity));
        popup.showAtLocation(decor, Gravity.CENTER, 0, 0);
        // Two shows and one dismiss must still leave no dim behind: after a second of idling, both
        // the decor child count and a window alpha of 1 are checked.
        popup.showAtLocation(decor, Gravity.CENTER, 0, 0);
        popup.dismiss();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(children, decor.getChildCount());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void videoViewWithoutAPlayTypeHasNoControls() {
        CSVideoView video = new CSVideoView(Robolectric.setupActivity(Activity.class));
        video.setLayoutType(CSVideoView.CSLayoutType.PART);
        // The PART layout adds the control view, found by its tag, and NONE takes it out again.
        assertNotNull(video.findViewWithTag("CONTROLVIEWTAG"));
        video.setLayoutType(CSVideoView.CSLayoutType.NONE);
        assertNull(video.findViewWithTag("CONTROLVIEWTAG"));
    }

    @Test
    public void cardShowsAPictureThatCameBeforeItsLayout() {
        loadImagesAtOnce();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendView.tryToShow(activity, new Gson().fromJson("{\"banner_alert\":[{\"style\":2,\"alert_times\":1,"
                + "\"bundle_id\":\"com.example.notes\",\"card_pic\":\"https://img.example/c.png\"}]}", HonoredModel.class),
                activity.findViewById(android.R.id.content), "test");
        ShadowLooper.idleMainLooper();
        View logo = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.image_logo);
        // The width comes from layout after the synchronous picture arrives, and the height is
        // half of it, matching the 4x2 bitmap.
        assertTrue(logo.getWidth() > 0);
        assertEquals(logo.getWidth() / 2, logo.getHeight());
    }

    @Test
    public void rotatableTextDrawsTwiceAndAfterSetText() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CSRotatableTextView view = new CSRotatableTextView(activity, null);
        // Auto-size text combined with a 90 degree rotation in a 100x400 view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        view.setText("USD");
        view.setCustomRotation(90f);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 400));
        ShadowLooper.idleMainLooper();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Drawing twice in a row, then again after setText, must not throw, and the inner TextView
        // must then hold the new text.
        view.draw(canvas);
        view.setText("EUR");
        view.draw(canvas);
        assertEquals("EUR", view.getInnerTextView().getText().toString());
    }
}
