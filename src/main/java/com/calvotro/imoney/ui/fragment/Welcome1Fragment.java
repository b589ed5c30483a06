/*
 * Runs the first welcome page's looping animations and its close button. onCreateView inflates the
 * layout once, binds the views with ButterKnife and then calls initAnimations. initAnimations
 * builds four ValueAnimators that each run from 0 to 1 and map that value onto the translation,
 * scale or alpha of the bound images. Each animator restarts itself from its own end listener
 * after a pause, which is why onDestroy strips those listeners before cancelling. The close button
 * moves the host WelcomeActivity's pager to page 1.
 */
package com.calvotro.imoney.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.ui.activity.WelcomeActivity;

public class Welcome1Fragment extends BaseFragment {
    @BindView(R.id.page1_image_1_right)
    ImageView mImage1Right;
    @BindView(R.id.page1_image_1_left)
    ImageView mImage1Left;
    @BindView(R.id.page1_image_2_bottom)
    ImageView mImage2Bottom;
    @BindView(R.id.page1_image_2_top)
    ImageView mImage2Top;
    @BindView(R.id.page1_image_3_top)
    ImageView mImage3Top;
    @BindView(R.id.page1_image_4_top)
    ImageView mImage4Top;
    @BindView(R.id.page1_image_dot_1)
    ImageView mDot1;
    @BindView(R.id.page1_image_dot_2)
    ImageView mDot2;
    @BindView(R.id.page1_image_dot_3)
    ImageView mDot3;
    @BindView(R.id.page1_image_dot_4)
    ImageView mDot4;
    @BindView(R.id.page1_image_close)
    ImageView mImageClose;
    /**
     * Inflated layout, cached so the views and animators are built only once per fragment
     * instance, however often onCreateView runs.
     */
    ViewGroup rootView;
    /**
     * Kept in fields so onDestroy can stop them.
     */
    ValueAnimator slide1Animator;
    ValueAnimator dot2Animator;
    ValueAnimator dot3Animator;
    ValueAnimator dot4Animator;


    /**
     * Called once from onCreateView right after ButterKnife.bind, because every listener here
     * reads the bound image fields. All thresholds below are in animated value; the default
     * interpolator does not map that value linearly to time.
     */
    private void initAnimations(LayoutInflater inflater, ViewGroup container, View slide) {
        //slide 1
        slide1Animator = ValueAnimator.ofFloat(0f, 1f);
        slide1Animator.setDuration(3000);
        slide1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                //杯子
                if (value < 0.2f) {
                    //从0移动到0.2f
                    float ty_value = (value * -1 + 0.2f) * 5;
                    // ty_value runs from 1 to 0 as value goes from 0 to 0.2. For example, value
                    // 0.1 gives 0.5, so the right image sits half a width right and the left image
                    // half a width left, and the pair slides in side by side. Both offsets use the
                    // right image's width, which is 0 until layout, so nothing moves before the
                    // first layout pass.
                    mImage1Right.setTranslationX(ty_value * mImage1Right.getWidth());
                    mImage1Left.setTranslationX((ty_value - 1) * mImage1Right.getWidth());
                } else if (value >= 0.2f && value <= 0.25f) {
                    //停顿0.05f
                    mImage1Right.setTranslationX(0);
                    // Holds the pair at rest, with the left image exactly one width left of the
                    // right one. Values from 0.25 to 0.3 match no branch, so the views keep this
                    // position there.
                    mImage1Left.setTranslationX(mImage1Right.getWidth() * -1);
                } //圆点
                else if (value > 0.3f && value <= 0.4f) {
                    // Brings back the dot that the previous cycle's slide-out left about 0.9
                    // widths to the right.
                    mDot1.setTranslationX(0);
                } else if (value > 0.4f) {
                    //两个图和圆点一起移动
                    float ty_value = (value - 0.4f) * 1.67f;
                    // 1.67 is roughly 1/0.6, so ty_value climbs from 0 at 0.4 to about 1.0 at 1.0.
                    // At 0.7 it is about 0.5, which again puts the right image half a width right
                    // and the left image half a width left.
                    mImage1Right.setTranslationX(ty_value * mImage1Right.getWidth());
                    mImage1Left.setTranslationX((ty_value - 1) * mImage1Right.getWidth());

                    // The dot trails at 0.9 of the images' offset, for example 0.45 widths when
                    // ty_value is 0.5.
                    mDot1.setTranslationX(ty_value * mImage1Right.getWidth() * 0.9f);
                }
            }
        });

        slide1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //停顿一下，然后又继续跑
                animation.setStartDelay(2000);
                // Restarting here creates the loop. The delay set just before applies to this
                // restart and every later one, so the 2000 ms pause falls between cycles and not
                // before the first run.
                animation.start();
                // The start callback below makes the dot visible again.
                mDot1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                mDot1.setVisibility(View.VISIBLE);
            }
        });
        slide1Animator.start();

        //slide2
        dot2Animator = ValueAnimator.ofFloat(0f, 1f);
        // 2000 ms per cycle, restarted 1500 ms after each end by the listener below.
        dot2Animator.setDuration(2000);
        dot2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                //实体图
                //从有到无，占时间的10%
                if (value < 0.1f) {
                    // Fades the solid image out: (0.1 − value) × 2550 gives 255 at 0, 127 at 0.05
                    // and 0 at 0.1.
                    mImage2Top.setImageAlpha((int) ((value * -1 + 0.1f) * 255 * 10));
                }

                //从无到有
                if (value > 0.4f && value < 0.8f) {
                    mImage2Top.setVisibility(View.VISIBLE);
                    // Fades it back in: (value − 0.3) × 510 gives 51 just above 0.4 and nears 255
                    // as value nears 0.8. Between 0.1 and 0.4 no branch touches it, so it stays
                    // faded there.
                    mImage2Top.setImageAlpha((int) ((value - 0.3f) * 255 * 2));
                }

                //放大缩小圆点
                if (value < 0.2f) {
                    // The dot holds 1.3× scale until 0.2 and then shrinks linearly: 1.3 − (value −
                    // 0.2) gives 1.3 at 0.2, 1.15 at 0.35 and 1.0 at 0.5. From 0.5 to 0.9 it keeps
                    // its last scale.
                    mDot2.setScaleX(1.3f);
                    mDot2.setScaleY(1.3f);
                } else if (value >= 0.2f && value < 0.5f) {
                    mDot2.setScaleX((value * -1 + 0.2f) + 0.3f + 1f);
                    mDot2.setScaleY((value * -1 + 0.2f) + 0.3f + 1f);
                } else if (value >= 0.9f) {
                    // The last tenth fades the dot out: (1 − value) × 2550 gives 255 at 0.9 and
                    // 127 at 0.95.
                    mDot2.setImageAlpha((int) ((value * -1 + 1) * 255 * 10));
                }
            }
        });
        dot2Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //停顿一下，然后又继续跑
                animation.setStartDelay(1500);
                animation.start();
                mDot2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mDot2.setVisibility(View.VISIBLE);
                // Restores full alpha each cycle, because the previous cycle ended with the dot
                // faded to near 0.
                mDot2.setImageAlpha(255);
            }
        });
        dot2Animator.start();


        //slide3
        dot3Animator = ValueAnimator.ofFloat(0f, 1f);
        // Same timeline and curves as the second slide, applied to the third image and its dot.
        dot3Animator.setDuration(2000);
        dot3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                //实体图
                //从有到无，占时间的10%
                if (value < 0.1f) {
                    mImage3Top.setImageAlpha((int) ((value * -1 + 0.1f) * 255 * 10));
                }

                //从无到有
                if (value > 0.4f && value < 0.8f) {
                    mImage3Top.setVisibility(View.VISIBLE);
                    mImage3Top.setImageAlpha((int) ((value - 0.3f) * 255 * 2));
                }

                //放大缩小圆点
                if (value < 0.2f) {
                    mDot3.setScaleX(1.3f);
                    mDot3.setScaleY(1.3f);
                } else if (value >= 0.2f && value < 0.5f) {
                    mDot3.setScaleX((value * -1 + 0.2f) + 0.3f + 1f);
                    mDot3.setScaleY((value * -1 + 0.2f) + 0.3f + 1f);
                } else if (value >= 0.9f) {
                    mDot3.setImageAlpha((int) ((value * -1 + 1) * 255 * 10));
                }
            }
        });
        dot3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //停顿一下，然后又继续跑
                animation.setStartDelay(1500);
                animation.start();
                mDot3.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mDot3.setVisibility(View.VISIBLE);
                mDot3.setImageAlpha(255);
            }
        });
        dot3Animator.start();


        //slide4
        dot4Animator = ValueAnimator.ofFloat(0f, 1f);
        // Same image fades as the second slide, but the dot's pulse starts 0.1 later.
        dot4Animator.setDuration(2000);
        dot4Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                //实体图
                //从有到无，占时间的10%
                if (value < 0.1f) {
                    mImage4Top.setImageAlpha((int) ((value * -1 + 0.1f) * 255 * 10));
                }

                //从无到有
                if (value > 0.4f && value < 0.8f) {
                    mImage4Top.setVisibility(View.VISIBLE);
                    mImage4Top.setImageAlpha((int) ((value - 0.3f) * 255 * 2));
                }

                //放大缩小圆点
                if (value < 0.3f && value > 0.2f) {
                    // This start listener, unlike the other two, does not reset alpha. The dot
                    // therefore keeps the near-zero alpha from the previous fade until this branch
                    // sets 255. The shrink that follows runs from 1.3 at 0.3 to 1.1 at 0.5.
                    mDot4.setImageAlpha(255);
                    mDot4.setScaleX(1.3f);
                    mDot4.setScaleY(1.3f);
                } else if (value >= 0.3f && value < 0.5f) {
                    mDot4.setScaleX((value * -1 + 0.3f) + 0.3f + 1f);
                    mDot4.setScaleY((value * -1 + 0.3f) + 0.3f + 1f);
                } else if (value >= 0.9f) {
                    mDot4.setImageAlpha((int) ((value * -1 + 1) * 255 * 10));
                }
            }
        });
        dot4Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //停顿一下，然后又继续跑
                animation.setStartDelay(1500);
                animation.start();
                mDot4.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mDot4.setVisibility(View.VISIBLE);
            }
        });
        dot4Animator.start();

        // The cast requires a WelcomeActivity host. Any other host throws ClassCastException, and
        // a detached fragment yields null and then a NullPointerException.
        mImageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WelcomeActivity) getActivity()).getViewPager().setCurrentItem(1);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Each animator starts itself again when it ends, also after cancel(), so its listeners
        // go first.
        for (ValueAnimator animator : new ValueAnimator[]{slide1Animator, dot2Animator, dot3Animator, dot4Animator}) {
            // Null when onCreateView never ran, since the animators are created only there.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = (ViewGroup) inflater.inflate(R.layout.pager_item_1_v5, container, false);
            ButterKnife.bind(this, rootView);
            initAnimations(inflater, container, rootView);
        } else {
            // On a later call the cached view may still sit in its old container. Adding a view
            // that already has a parent throws IllegalStateException, so it is detached first. The
            // animators are not rebuilt here.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
