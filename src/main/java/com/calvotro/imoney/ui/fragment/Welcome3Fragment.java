/*
 * Lets the user pick one of three visual styles on the last welcome page and confirm the choice.
 * onCreateView inflates once and runs initViews, which wires the three slide tiles to set
 * selectedStyle and call refreshThemes. getLockInfo loads the theme list from stored JSON or a
 * built-in default and then also calls refreshThemes. refreshThemes updates the lock icons once
 * and gives the confirm button the text and listener for the selected style, with startFrom
 * choosing between a recommend action and a plain locked button.
 */
package com.calvotro.imoney.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.helpers.CSAppSharedPreferencesHelper;
import com.calvotro.clover_app.models.HonoredModel;
import com.calvotro.clover_common.PackageHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.presenter.StyleController;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Welcome3Fragment extends BaseFragment {
    @BindView(R.id.slide_piggy)
    ImageView mImageWarpper1;
    @BindView(R.id.slide_fraud)
    ImageView mImageWarpper2;
    @BindView(R.id.slide_clover)
    ImageView mImageWarpper3;
    @BindView(R.id.confirm)
    Button mButtonConfirm;
    @BindView(R.id.lock_slide_piggy)
    ImageView mImageLock1;
    @BindView(R.id.lock_slide_fraud)
    ImageView mImageLock2;
    @BindView(R.id.lock_slide_clover)
    ImageView mImageLock3;

    @BindView(R.id.slide_1)
    ViewGroup mSlide1;
    @BindView(R.id.slide_2)
    ViewGroup mSlide2;
    @BindView(R.id.slide_3)
    ViewGroup mSlide3;


    /**
     * Created once in initViews and attached to the button by refreshThemes whenever the selected
     * theme permits it.
     */
    View.OnClickListener recommendClickListener;
    View.OnClickListener confirmClickListener;
    ViewGroup rootView;
    /**
     * Null until getLockInfo runs; refreshThemes returns at once while it is null.
     */
    List<HonoredModel.ThemesEntity> themes;
    /**
     * Indexes styleNames and is compared with the slide index that refreshThemes derives from each
     * theme name.
     */
    int selectedStyle;
    /**
     * Set after the first pass with a non-null list, so the lock icons are changed only on that
     * pass.
     */
    boolean locksChecked = false;
    /**
     * Only the value 1 changes behaviour: refreshThemes then offers the recommend action instead
     * of a button with no listener.
     */
    int startFrom = 0;
    /**
     * Written by refreshThemes for the selected lock-2 theme and read by recommendClickListener
     * when the button is tapped.
     */
    String recommendUrl;
    String recommendBundleId;
    String[] styleNames;

    /**
     * Returns this so the call can be chained after construction. It affects the button only if it
     * is set before refreshThemes runs.
     */
    public Welcome3Fragment setStartFrom(int startFrom) {
        this.startFrom = startFrom;
        return this;
    }

    /**
     * Maps each theme name to a slide index; any name other than the three known ones keeps index
     * 0 and so acts on the first slide. The loop does not stop at a match, so a later entry with
     * the same index overwrites the button set by an earlier one.
     */
    private void refreshThemes() {
        if (null == themes) {
            return;
        }
        for (HonoredModel.ThemesEntity theme : themes) {
            String themeName = theme.getName();
            int usedIndex = 0;
            switch (themeName) {
                case "black":
                    usedIndex = 0;
                    break;
                case "white":
                    usedIndex = 1;
                    break;
                case "pink":
                    usedIndex = 2;
                    break;
            }

            // Applies only to lock-2 themes on the first pass. If that theme's package is
            // installed, all three lock icons are hidden; otherwise only the icon of its own slide
            // is shown.
            if (!locksChecked && theme.getLock() == 2) {
                if (PackageHelper.isAppInstalled(getContext(), theme.getBundle_id())) {
                    mImageLock1.setVisibility(View.INVISIBLE);
                    mImageLock2.setVisibility(View.INVISIBLE);
                    mImageLock3.setVisibility(View.INVISIBLE);
                } else {
                    switch (usedIndex) {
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
                }
            }

            if (selectedStyle == usedIndex) {
                // Lock 0 and 1 behave alike: the style name is formatted into the button and
                // confirm is enabled. Lock 2 depends on whether the theme's package is installed
                // and on startFrom. Any other lock value leaves the button unchanged.
                switch (theme.getLock()) {
                    case 0:
                    case 1:
                        mButtonConfirm.setOnClickListener(confirmClickListener);
                        mButtonConfirm.setText(String.format(getContext().getString(R.string.onboard_v5_page3_button_title_text), styleNames[selectedStyle]));
                        break;
                    case 2:
                        recommendBundleId = theme.getBundle_id();
                        if (!PackageHelper.isAppInstalled(getContext(), recommendBundleId)) {
                            recommendUrl = theme.getUrl();
                            if (startFrom == 1) {
                                mButtonConfirm.setText(String.format(getContext().getString(R.string.onboard_v5_page3_button_title_recommend_text), theme.getBundle_name()));
                                mButtonConfirm.setOnClickListener(recommendClickListener);
                            } else {
                                mButtonConfirm.setText(String.format(getContext().getString(R.string.onboard_v5_page3_button_title_locked_text), theme.getBundle_name()));
                                // With the listener cleared, the button shows the locked text but
                                // does nothing when tapped.
                                mButtonConfirm.setOnClickListener(null);
                            }

                        } else {
                            mButtonConfirm.setOnClickListener(confirmClickListener);
                            mButtonConfirm.setText(String.format(getContext().getString(R.string.onboard_v5_page3_button_title_text), styleNames[selectedStyle]));
                        }
                        break;
                }
            }
        }
        locksChecked = true;
    }

    /**
     * Needs bound views and a context, so it runs from onCreateView right after ButterKnife.bind.
     * The listeners built here must exist before refreshThemes hands them to the button.
     */
    private void initViews() {
        //init text styles
        styleNames = getContext().getResources().getStringArray(R.array.style_command_words);
        // Tints the button's background with colorPrimary. The cast assumes the drawable resource
        // inflates to a GradientDrawable.
        GradientDrawable d = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.ic_btn_style_bg);
        d.setColor(getContext().getResources().getColor(R.color.colorPrimary));
        mButtonConfirm.setBackground(d);
        //init click listener
        confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the chosen style, applies it through StyleController, posts the
                // change through Presenter, and then finishes the activity with RESULT_OK.
                SharedPreferencesHelper.setStyleType(getContext(), selectedStyle);
                StyleController.setStyleType(getContext(), selectedStyle);
                Presenter.postStyleChangeMessage();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        };

        recommendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageHelper.getRecommendApp(getContext(), recommendBundleId, recommendUrl);
            }
        };
        // The stored style indexes styleNames directly, so a value beyond the array throws. Values
        // outside 0–2 also match no slide in the switch at the end.
        selectedStyle = SharedPreferencesHelper.getStyleType(getContext());
        mImageWarpper1.setVisibility(View.VISIBLE);
        mButtonConfirm.setText(String.format(getContext().getString(R.string.onboard_v5_page3_button_title_text), styleNames[selectedStyle]));

        mSlide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageWarpper1.setVisibility(View.VISIBLE);
                mImageWarpper2.setVisibility(View.GONE);
                mImageWarpper3.setVisibility(View.GONE);
                selectedStyle = 0;
                refreshThemes();
            }
        });

        mSlide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageWarpper1.setVisibility(View.GONE);
                mImageWarpper2.setVisibility(View.VISIBLE);
                mImageWarpper3.setVisibility(View.GONE);
                selectedStyle = 1;
                refreshThemes();
            }
        });

        mSlide3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageWarpper1.setVisibility(View.GONE);
                mImageWarpper2.setVisibility(View.GONE);
                mImageWarpper3.setVisibility(View.VISIBLE);
                selectedStyle = 2;
                refreshThemes();
            }
        });

        // Replays the saved choice through the tile's own listener, so visibility and
        // selectedStyle stay consistent. If getLockInfo has not run yet, themes is null and
        // refreshThemes returns at once.
        switch (selectedStyle) {
            case 0:
                mSlide1.callOnClick();
                break;
            case 1:
                mSlide2.callOnClick();
                break;
            case 2:
                mSlide3.callOnClick();
                break;
        }
    }

    /**
     * Returns without effect when the fragment has no context. Otherwise it needs the views
     * already bound, because refreshThemes writes to the lock icons and the button.
     */
    public void getLockInfo() {
        if (getContext() == null) {
            return;
        }
        String lockJson = CSAppSharedPreferencesHelper.getHonoredJson(getContext());
        if (lockJson != null) {
            HonoredModel lockModel = null;
            try {
                // Malformed JSON is swallowed, which leaves lockModel null and falls through to
                // the built-in list below. A model whose theme list is null does the same.
                lockModel = new Gson().fromJson(lockJson, HonoredModel.class);
            }catch (JsonSyntaxException e){

            }

            if (null != lockModel) {
                themes = lockModel.getThemes();
            }

        }

        //fall back to the built-in theme list
        if(null==themes){
            // The built-in list has black and white with lock 0 and pink with lock 2, tied to
            // another app's package. It is used only when themes is still null, so a repeat call
            // with nothing stored keeps the earlier list.
            final Type listType = new TypeToken<ArrayList<HonoredModel.ThemesEntity>>() {
            }.getType();
            themes = new Gson().fromJson("[{\"name\":\"black\",\"lock\":0},{\"name\":\"white\",\"lock\":0},{\"name\":\"pink\",\"lock\":2,\"url\":\"http:\\/\\/apps.example\\/android\",\"bundle_id\":\"com.clover.daysmatter\",\"bundle_name\":\"倒数日\"}]", listType);
        }
        refreshThemes();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated and wired only once. A repeat call returns the same view after detaching it
            // from its previous parent, because re-adding a view that still has a parent throws.
            rootView = (ViewGroup) inflater.inflate(R.layout.pager_item_3_v5, container, false);
            ButterKnife.bind(this, rootView);
            initViews();

        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public int getStartFrom() {
        return startFrom;
    }
}
