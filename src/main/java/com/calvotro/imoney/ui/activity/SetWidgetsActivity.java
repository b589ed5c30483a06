/*
 * Lists the app's widget ids through SetWidgetsAdapter under an "add widget" toolbar title. When
 * there are no ids, it hides the list and shows an animated hint instead. The hint is an
 * ImageSwitcher that an endlessly repeating four-second ValueAnimator steps through three
 * drawables. imageSwitcher, animator and frameIndex keep that state between repeats, and onDestroy
 * cancels the animator.
 */
package com.calvotro.imoney.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.adapter.SetWidgetsAdapter;

import java.util.List;

public class SetWidgetsActivity extends SwipeBaseActivity {
    @BindView(R.id.list_widgets)
    ListView mWidgetList;
    @BindView(R.id.stub_empty)
    ViewStub mStubEmpty;
    SetWidgetsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_widgets);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.add_widget));
        initWidgets();
    }

    ViewGroup emptyView;

    private void initWidgets() {
        List<Integer> widgetIds = Presenter.getAllWidgetIds(this);
        adapter = new SetWidgetsAdapter(this, widgetIds);
        mWidgetList.setAdapter(adapter);
        // A null or empty id list still gets the adapter, but the list is hidden and the stub is
        // inflated. A ViewStub can be inflated only once, and this path does it once for each
        // onCreate.
        if(widgetIds == null || widgetIds.size() == 0){
            mWidgetList.setVisibility(View.GONE);
            emptyView = (ViewGroup) mStubEmpty.inflate();
            emptyView.setVisibility(View.VISIBLE);
            // The switcher needs a factory before setImageResource, which fills its next view with
            // an ImageView made here.
            ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    return new ImageView(SetWidgetsActivity.this);
                }
            };
            imageSwitcher = (ImageSwitcher)emptyView.findViewById(R.id.image_widget);
            imageSwitcher.setFactory(factory);
            imageSwitcher.setImageResource(R.drawable.img_widget_00);
            // Only the repeat callback acts on this animator, so it works as a 4000 ms timer that
            // never stops by itself.
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(4000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    // frameIndex starts at 0, so the shown frames run 00, then 02, 01 and 00
                    // again, while the index goes 0 to 1 to 2 and back to 0.
                    switch (frameIndex){
                        case 0:
                            imageSwitcher.setImageResource(R.drawable.img_widget_02);
                            frameIndex++;
                            break;
                        case 1:
                            imageSwitcher.setImageResource(R.drawable.img_widget_01);
                            frameIndex++;
                            break;
                        case 2:
                            imageSwitcher.setImageResource(R.drawable.img_widget_00);
                            frameIndex = 0;
                            break;
                        default:frameIndex = 0;break;
                    }
                }
            });
            animator.start();
        }
        // Styles the toolbar on both paths, whether the list is empty or not.
        styleController.setToolBarStyle(toolbar, 1);
    }

    @Override
    protected void onDestroy() {
        // the hint repeats for good, so it ends with the screen
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
    }

    ImageSwitcher imageSwitcher;
    ValueAnimator animator;
    /**
     * Frame counter for the hint; only the repeat listener reads and changes it.
     */
    int frameIndex;
}
