/*
 * Builds a screen with settings, feedback and share actions and a picker for three visual styles,
 * where a style can be locked until another app is installed. onCreateView inflates and binds the
 * layout once and reuses it after that. initViews wires the buttons and adds an HonoredView, and
 * initStyleSlides restores the stored style by clicking its slide. onViewCreated then loads the
 * theme list from saved JSON, or from a built-in default, and updateThemeLocks shows lock icons
 * and records what the unlock dialog needs. Between onStart and onStop the fragment receives
 * sticky EventBus messages that refresh the HonoredView, the share-now button and the toolbar
 * style, and the share hook from the base class can mark the app unlocked.
 */
package com.calvotro.imoney.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.BadgeController;
import com.calvotro.clover_app.HonoredView;
import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_app.models.MessageHonored;
import com.calvotro.clover_common.PackageHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleController;
import com.calvotro.imoney.ui.activity.MainActivity;
import com.calvotro.imoney.ui.activity.SettingActivity;
import com.calvotro.imoney.ui.activity.WebViewActivity;
import com.calvotro.imoney.ui.application.AppApplication;
import com.calvotro.imoney.utils.AnalyticsHelper;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseShareUnlockFragment {
   @BindView(R.id.more_toolbar) Toolbar mToolbar;
   @BindView(R.id.more_button_settings) TextView mButtonSetting;
   @BindView(R.id.more_button_feedback) TextView mButtonFeedback;
   @BindView(R.id.more_button_share) TextView mButtonShare;
   @BindView(R.id.more_button_share_now) TextView mButtonShareNow;
   @BindView(R.id.more_warpper) LinearLayout mWarpper;
   @BindView(R.id.more_share_area) ViewGroup mViewShare;
   @BindView(R.id.more_image_warpper_1) ImageView mImageWarpper1;
   @BindView(R.id.more_image_warpper_2) ImageView mImageWarpper2;
   @BindView(R.id.more_image_warpper_3) ImageView mImageWarpper3;
   @BindView(R.id.more_image_lock_1) ImageView mImageLock1;
   @BindView(R.id.more_image_lock_2) ImageView mImageLock2;
   @BindView(R.id.more_image_lock_3) ImageView mImageLock3;
   @BindView(R.id.slide_block_1) ViewGroup mSlide1;
   @BindView(R.id.slide_block_2) ViewGroup mSlide2;
   @BindView(R.id.slide_block_3) ViewGroup mSlide3;

   HonoredView honoredView;
   HonoredModel honoredModel;
   ViewGroup rootView;

   /**
    * Selected style, 0 to 2. It matches slides 1 to 3 and, in updateThemeLocks, the theme names
    * black, white and pink.
    */
   int styleIndex;
   View.OnClickListener shareClickListener, shareUnlockClickListener;
   /**
    * Set after the first pass of updateThemeLocks over a non-null list, so lock icons are set at
    * most once per fragment instance; later passes only refresh the unlock fields.
    */
   boolean locksApplied = false;
   /**
    * Theme entries from the saved JSON or the built-in default. Null until getLockInfo runs, and
    * updateThemeLocks does nothing while it is null.
    */
   List<HonoredModel.ThemesEntity> themes;
   boolean firstVisible = true;
   /**
    * Guards registEvent, because EventBus rejects registering the same subscriber twice; onStop
    * resets it.
    */
   boolean eventRegistered = false;
   /**
    * True when the share was started from the share-to-unlock button. onShareUnlocked unlocks the
    * app only in that case.
    */
   boolean shareUnlocks = false;
   /**
    * Filled by updateThemeLocks for the selected locked theme and read by showUnlockDialog.
    * unlockUrl is only assigned while that theme's app is not installed; otherwise it keeps its
    * previous value.
    */
   String unlockUrl;
   String unlockBundleId;
   String unlockBundleName;
   public MoreFragment() {
      // Required empty public constructor
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      if (rootView == null) {
         rootView = (ViewGroup) inflater.inflate(R.layout.fragment_more, container, false);
         ButterKnife.bind(this, rootView);
         initViews(inflater, container, rootView);
         initStyleSlides();
      } else {
         // On reuse the cached view may still be attached to its old container, and Android
         // refuses to add a view that already has a parent, so it is detached first.
         ViewGroup parent = (ViewGroup) rootView.getParent();
         if (parent != null) {
            parent.removeView(rootView);
         }
      }
      return rootView;
   }
   /**
    * Each slide listener sets styleIndex and refreshes the lock data. If that slide's lock icon is
    * visible, it opens the unlock dialog. Otherwise it shows only that slide's marker, stores the
    * style in SharedPreferencesHelper and StyleController, and posts a style change.
    */
   private void initStyleSlides() {
      styleIndex = SharedPreferencesHelper.getStyleType(getContext());
      // Marker 1 starts visible; a later unlocked click on slide 2 or 3 hides it again.
      mImageWarpper1.setVisibility(View.VISIBLE);
      mSlide1.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            styleIndex = 0;
            // Must run before the lock check, because it sets unlockBundleId, unlockBundleName and
            // unlockUrl for a locked theme at styleIndex, and showUnlockDialog reads those.
            updateThemeLocks();
            if (mImageLock1.getVisibility() == View.VISIBLE) {//Lock, unable to select
               showUnlockDialog();
            } else {// store the selected style and notify the other screens
               mImageWarpper1.setVisibility(View.VISIBLE);
               mImageWarpper2.setVisibility(View.GONE);
               mImageWarpper3.setVisibility(View.GONE);
               SharedPreferencesHelper.setStyleType(MoreFragment.this.getContext(), styleIndex);
               StyleController.setStyleType(MoreFragment.this.getContext(), styleIndex);
               Presenter.postStyleChangeMessage();
            }
         }
      });
      mSlide2.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            styleIndex = 1;
            updateThemeLocks();
            if (mImageLock2.getVisibility() == View.VISIBLE) {//Lock, unable to select
               showUnlockDialog();
            } else {
               mImageWarpper1.setVisibility(View.GONE);
               mImageWarpper2.setVisibility(View.VISIBLE);
               mImageWarpper3.setVisibility(View.GONE);
               SharedPreferencesHelper.setStyleType(MoreFragment.this.getContext(), styleIndex);
               StyleController.setStyleType(MoreFragment.this.getContext(), styleIndex);
               Presenter.postStyleChangeMessage();
            }
         }
      });
      mSlide3.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            styleIndex = 2;
            updateThemeLocks();
            if (mImageLock3.getVisibility() == View.VISIBLE) {//Lock, unable to select
               showUnlockDialog();
            } else {
               mImageWarpper1.setVisibility(View.GONE);
               mImageWarpper2.setVisibility(View.GONE);
               mImageWarpper3.setVisibility(View.VISIBLE);
               SharedPreferencesHelper.setStyleType(MoreFragment.this.getContext(), styleIndex);
               StyleController.setStyleType(MoreFragment.this.getContext(), styleIndex);
               Presenter.postStyleChangeMessage();
            }
         }
      });
      // Applies the stored style by clicking its slide; a stored value outside 0 to 2 matches no
      // case, so nothing is selected. On first creation this runs inside onCreateView, before
      // getLockInfo fills themes, so updateThemeLocks does nothing and this class has not set any
      // lock icon yet.
      switch (styleIndex) {
         case 0: mSlide1.callOnClick(); break;
         case 1: mSlide2.callOnClick(); break;
         case 2: mSlide3.callOnClick(); break;
      }
   }
   /**
    * Runs after ButterKnife.bind because it uses the bound views. The casts to MainActivity assume
    * that activity hosts this fragment.
    */
   private void initViews(LayoutInflater inflater, ViewGroup container, ViewGroup rootView) {
      initToolbar(inflater);
      mButtonSetting.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(getContext(), SettingActivity.class);
            // Started through the activity rather than the fragment, so the result goes to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, 3);
            AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "Setting");
         }
      });
      mButtonFeedback.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("ARG_URL", NetController.getInstance(getContext()).getFeedBackUrl("0.2.1"));
            intent.putExtra("ARG_TITLE", getContext().getString(R.string.title_activity_feedback));
            getContext().startActivity(intent);
            AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "Feedback");
         }
      });
      // The two share listeners differ only in shareUnlocks, which onShareUnlocked reads later to
      // decide whether the share unlocks the app.
      shareClickListener = new View.OnClickListener() {
         @Override public void onClick(View v) {
            shareUnlocks = false;
            shareApp();
            AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "Share");
         }
      };
      shareUnlockClickListener = new View.OnClickListener() {
         @Override public void onClick(View v) {
            shareUnlocks = true;
            shareApp();
            AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "ShareUnLock");
         }
      };
      mButtonShare.setOnClickListener(shareClickListener);

      honoredModel = ((MainActivity) getActivity()).getHonoredModel();
      // Must come after both share listeners exist, since updateUnlockButton may hand
      // shareUnlockClickListener to the share-now button.
      updateUnlockButton(honoredModel);
      honoredView = new HonoredView(getActivity());
      honoredView.setImageLoader(CSAppImageLoader.getInstance());
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      honoredView.setLayoutParams(layoutParams);
      mWarpper.addView(honoredView);
      rootView.setBackgroundResource(R.color.icon_more_bg);
      // The same toolbar style call is repeated in onMessageStyleChange whenever a style change
      // message arrives.
      styleController.setToolBarStyle(mToolbar, 1);
   }
   /**
    * Puts the custom title layout into the toolbar's frame, adds a right-aligned red dot while the
    * first-share flag is set, and wires the share menu item and the navigation button.
    */
   private void initToolbar(LayoutInflater inflater) {
      FrameLayout frameLayout = (FrameLayout) mToolbar.findViewById(R.id.toolbar_custom_layout);
      frameLayout.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
      View layout_title = inflater.inflate(R.layout.toolbar_layout_more, mToolbar, false);
      frameLayout.addView(layout_title);
      // onShareUnlocked later hides the view with id reddot_tips and clears this flag.
      if (SharedPreferencesHelper.isFirstShare(getContext())) {
         View redspot = inflater.inflate(R.layout.toolbar_layout_reddot, mToolbar, false);
         FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
         params1.gravity = Gravity.RIGHT;
         frameLayout.addView(redspot, params1);
      }
      //Share button
      mToolbar.inflateMenu(R.menu.menu_fragment_more);
      mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
         @Override public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
               case R.id.action_share: {
                  // The menu share does not set shareUnlocks, so it keeps whatever value the last
                  // button share left.
                  shareApp();
                  AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickMenu", "Share");
                  return true;
               }
            }
            return false;
         }
      });
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            getActivity().onBackPressed();
         }
      });
   }

   /**
    * Chooses the share-now button's action. Once the app is unlocked, the whole share area is
    * hidden. If there is no lock entity, or its lock is anything but 2, the button shares to
    * unlock. With lock 2 it names the other app and opens its recommendation. Example: an entity
    * with lock 0 gets the share-to-unlock listener, and lock 2 gets the download listener.
    */
   private void updateUnlockButton(HonoredModel honoredModel) {
      if (UnLockCheckController.isAppUnLocked(getContext())) {
         if (mViewShare != null) {
            mViewShare.setVisibility(View.GONE);
         }
         return;
      }
      // Declared final so the download click listener below can capture it.
      final HonoredModel.ThemesEntity lockEntity = UnLockCheckController.getLockEntity(getContext(), honoredModel);
      if (lockEntity == null) {
         mButtonShareNow.setOnClickListener(shareUnlockClickListener);
         return;
      }
      if (lockEntity.getLock() != 2) {
         mButtonShareNow.setOnClickListener(shareUnlockClickListener);
         return;
      }
      mButtonShareNow.setText(String.format(getContext().getString(R.string.more_info_download_unlock), lockEntity.getBundle_name()));
      mButtonShareNow.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View view) {
            PackageHelper.getRecommendApp(getContext(), lockEntity.getBundle_id(), lockEntity.getUrl());
            AnalyticsHelper.logEvent(getClass().getName(), "Sections", "ClickButton", "DownLoadUnLock");
         }
      });
   }

   /**
    * Maps the names black, white and pink to indexes 0, 1 and 2; any other name keeps index 0,
    * which is the black slide. Example with the default list and the app not installed: black and
    * white have lock 0 and are skipped, and pink maps to 2 and shows mImageLock3.
    */
   private void updateThemeLocks() {
      if (themes != null) {
         for (HonoredModel.ThemesEntity themesEntity : themes) {
            int index = 0;
            String name1 = themesEntity.getName();
            switch (name1) {
               case "black":
                  index = 0;
                  break;
               case "white":
                  index = 1;
                  break;
               case "pink":
                  index = 2;
                  break;
            }
            // Only on the first pass, an entry with lock 2 shows its own lock icon when its app is
            // missing. When that app is installed, all three lock icons are hidden.
            if (!locksApplied && themesEntity.getLock() == 2) {
               if (!PackageHelper.isAppInstalled(getContext(), themesEntity.getBundle_id())) {
                  switch (index) {
                     case 0:
                        mImageLock1.setVisibility(View.VISIBLE);
                        break;
                     case 1:
                        mImageLock2.setVisibility(View.VISIBLE);
                        break;
                     case 2:
                        mImageLock3.setVisibility(View.VISIBLE);
                        break;
                  }
               } else {
                  mImageLock1.setVisibility(View.INVISIBLE);
                  mImageLock2.setVisibility(View.INVISIBLE);
                  mImageLock3.setVisibility(View.INVISIBLE);
               }
            }
            // On every pass, the locked entry at styleIndex supplies the bundle id and name for
            // the dialog. Its url is copied only while the app is missing.
            if (styleIndex == index && themesEntity.getLock() == 2) {
               unlockBundleId = themesEntity.getBundle_id();
               unlockBundleName = themesEntity.getBundle_name();
               if (!PackageHelper.isAppInstalled(getContext(), unlockBundleId)) {
                  unlockUrl = themesEntity.getUrl();
               }
            }
         }
         // Set only after a list was walked, so a null list leaves the first pass still pending.
         locksApplied = true;
      }
   }

   /**
    * The title, message and buttons come from the fields set by the updateThemeLocks call that
    * precedes this in each slide listener. The positive button passes the bundle id and url to
    * PackageHelper.getRecommendApp; the negative one only closes the dialog.
    */
   private void showUnlockDialog() {
      AlertDialog dialog = new AlertDialog.Builder(getContext())
          .setTitle(getContext().getString(R.string.more_info_download))
          .setMessage(String.format(getContext().getString(R.string.more_info_download_to_unlock), unlockBundleName))
          .setNegativeButton(R.string.more_info_download_cancel, new DialogInterface.OnClickListener() {
         @Override public void onClick(DialogInterface dialog, int which) {
            // nothing to do here
         }
      }).setPositiveButton(R.string.more_info_download, new DialogInterface.OnClickListener() {
         @Override public void onClick(DialogInterface dialog, int which) {
            PackageHelper.getRecommendApp(getContext(), unlockBundleId, unlockUrl);
         }
      }).create();
      dialog.show();

   }

   @Override public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Lock info is loaded once the view exists, because updateThemeLocks changes the bound lock
      // icons.
      getLockInfo();
   }
   private void getLockInfo() {
      // Returns early when detached, since the preference read and the package checks both need a
      // Context.
      if (getContext() == null) {
         return;
      }
      // A missing or malformed saved JSON, or one without themes, leaves themes as it was. On the
      // first call that means null, so the default below applies.
      String json = CSAppSharedPreferencesHelper.getHonoredJson(getContext());
      if (json != null) {
         HonoredModel honoredModel = null;
         try {
            honoredModel = new Gson().fromJson(json, HonoredModel.class);
         } catch (JsonSyntaxException e) {
         }
         if (honoredModel != null)
            themes = honoredModel.getThemes();
      }
      if (themes == null) {
         // The TypeToken keeps the generic element type, which Gson needs to build ThemesEntity
         // objects rather than plain maps.
         Type listType = new TypeToken<ArrayList<HonoredModel.ThemesEntity>>(){}.getType();
         // Built-in default: black and white with lock 0, and pink with lock 2 plus the url,
         // bundle id and name of the app that unlocks it.
         themes = new Gson().fromJson("[{\"name\":\"black\",\"lock\":0},{\"name\":\"white\",\"lock\":0},{\"name\":\"pink\",\"lock\":2,\"url\":\"http:\\/\\/apps.example\\/android\",\"bundle_id\":\"com.clover.daysmatter\",\"bundle_name\":\"倒数日\"}]", listType);
      }
      updateThemeLocks();
   }

   /**
    * Can be called repeatedly; the flag skips a second registration. On registration, EventBus
    * immediately delivers any sticky MessageHonored or MessageStyleChange posted earlier.
    */
   public void registEvent() {
      if (!eventRegistered) {
         EventBus.getDefault().register(this);
         eventRegistered = true;
      }
   }

   @Override public void onStart() {
      super.onStart();
      registEvent();
   }

   @Override public void onResume() {
      super.onResume();
      // Hides the share area when the app became unlocked while the fragment was not resumed. The
      // success hint shows only once, because the area stays hidden afterwards.
      if (mViewShare.getVisibility() == View.VISIBLE && UnLockCheckController.isAppUnLocked(getContext())) {
         mViewShare.setVisibility(View.GONE);
         UnLockCheckController.showSuccessHint(getContext());
      }
   }

   /**
    * Dereferences getActivity(), so it assumes the fragment is attached whenever this hint
    * changes. When the fragment becomes visible and the application shows a badge with a non-zero
    * stamp, the badge is cleared in MainActivity and in BadgeController.
    */
   @Override public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if (isVisibleToUser) {
         if (firstVisible) {
            firstVisible = false;
         }
         if (((AppApplication) ((getActivity().getApplication()))).isShowBadge() && ((AppApplication) ((getActivity().getApplication()))).getBadgeStamp() != 0) {
            ((MainActivity) getActivity()).clearBadge();
            BadgeController.clearCurrentBadge(getContext(), ((AppApplication) ((getActivity().getApplication()))).getBadgeStamp());
         }
      }
   }

   /**
    * Stores the model even before the view is built. The HonoredView and share-now button are
    * refreshed only once the HonoredView exists. The sticky copy is removed afterwards, so the
    * same message is not handled again after the next onStart.
    */
   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onMessageHonored(MessageHonored message) {
      HonoredModel honoredModel = message.getHonoredModel();
      this.honoredModel = honoredModel;
      if (honoredView != null) {
         honoredView.dealWithData(honoredModel);
         updateUnlockButton(this.honoredModel);
      }
      MessageHonored messageHonored = EventBus.getDefault().getStickyEvent(MessageHonored.class);
      if (messageHonored != null) {
         EventBus.getDefault().removeStickyEvent(message);
      }
   }
   /**
    * Reapplies the toolbar style, then removes the sticky message for the same reason as
    * onMessageHonored.
    */
   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onMessageStyleChange(MessageStyleChange styleChange) {
      styleController.setToolBarStyle(mToolbar, 1);
      MessageStyleChange messageStyleChange = EventBus.getDefault().getStickyEvent(MessageStyleChange.class);
      if (messageStyleChange != null) {
         EventBus.getDefault().removeStickyEvent(styleChange);
      }
   }

   /**
    * Pairs with registEvent in onStart. Clearing the flag lets the next onStart register again.
    */
   @Override public void onStop() {
      super.onStop();
      EventBus.getDefault().unregister(this);
      eventRegistered = false;
   }

   /**
    * Hook called by BaseShareUnlockFragment. It unlocks the app and posts MessageCustomChange only
    * for a share from the share-to-unlock button. Any share while the first-share flag is set
    * hides the toolbar red dot and clears the flag.
    */
   @Override protected void onShareUnlocked() {
      if (shareUnlocks) {
         UnLockCheckController.setAppUnLocked(getContext());
         // the custom currencies and the locked converter rows open at once
         EventBus.getDefault().post(new MessageCustomChange());
      }
      if (SharedPreferencesHelper.isFirstShare(getContext())) {
         // If no view carries this id, only the flag is cleared.
         View redSpot = mToolbar.findViewById(R.id.reddot_tips);
         if (redSpot != null) {
            redSpot.setVisibility(View.GONE);
         }
         SharedPreferencesHelper.setFirstShare(getContext(), false);
      }
   }
   @Override
   public void doShare() {
      super.doShare();
      String url = "drawable://" + R.drawable.download;
      Presenter.shareApp(getActivity(), getContext().getString(R.string.app_name), getContext().getString(R.string.about_content), url);
   }
}
