/*
 * Extends the platform popup window so that each show fades in a dark overlay ImageView added to
 * the activity's decor view, and each dismiss fades it out and then removes it. Both fades run 300
 * ms between 0 and dimAmount, passing every frame to applyDimAlpha. The content view gets a key
 * listener so the back key dismisses the popup. Outside touches are tied to the background
 * drawable, which is applied only while outside touching is on. Showing and dismissing cast the
 * stored context to Activity.
 */
package com.calvotro.clover_app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvotro.clover_app.helpers.AppPackageHelper;

public class CSPopupWindow
  extends PopupWindow
{
  ImageView backGround;
  private Drawable backgroundDrawable;
  private Context context;
  /**
   * Peak fade fraction; the overlay's alpha is 240 times it, so the default 0.6 gives 144.
   */
  private float dimAmount = 0.6F;
  
  public CSPopupWindow(Context context)
  {
    this.context = context;
    // These defaults run through the overridden setOutsideTouchable, so the popup starts with no
    // background drawable.
    initWindowDefaults();
  }
  
  private void bindKeyListener(View view)
  {
    if (view != null)
    {
      // The view must be focusable for key events to reach its listener.
      view.setFocusable(true);
      view.setFocusableInTouchMode(true);
      view.setOnKeyListener(new View.OnKeyListener()
      {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
          // Any other key returns false, so it is not consumed.
          if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
          }
          dismiss();
          return true;
        }
      });
    }
  }
  
  private ValueAnimator createDismissAnimator()
  {
    // Fades from the peak dim level back down to 0.
    ValueAnimator animator = ValueAnimator.ofFloat(new float[] { dimAmount, 0.0F });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        applyDimAlpha(((Float)animation.getAnimatedValue()).floatValue());
      }
    });
    animator.addListener(new AnimatorListenerAdapter()
    {
      public void onAnimationEnd(Animator animation)
      {
        super.onAnimationEnd(animation);
        // The overlay is removed only when the fade ends, so it stays visible while it fades.
        if (backGround != null) {
          ((ViewGroup)((Activity)getContext()).getWindow().getDecorView()).removeView(backGround);
        }
      }
    });
    animator.setDuration(300L);
    return animator;
  }
  
  private void initWindowDefaults()
  {
    setAnimationStyle(android.R.style.Animation_Dialog);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    setOutsideTouchable(false);
    setFocusable(false);
  }
  
  private ValueAnimator createShowAnimator()
  {
    Window window = ((Activity)getContext()).getWindow();
    // Each show adds a new overlay, starting fully transparent, on top of the whole activity
    // window, in place of the one an earlier show added.
    if (backGround != null) {
      ((ViewGroup)window.getDecorView()).removeView(backGround);
    }
    backGround = new ImageView(getContext());
    backGround.setImageResource(R.color.black_dark);
    // Starting at alpha 0 keeps the overlay from showing before the first frame of the fade.
    backGround.setImageAlpha(0);
    ((ViewGroup)window.getDecorView()).addView(backGround);
    // Rises from 0 to the peak dim level.
    ValueAnimator animator = ValueAnimator.ofFloat(new float[] { 0.0F, dimAmount });
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        applyDimAlpha(((Float)animation.getAnimatedValue()).floatValue());
      }
    });
    animator.setDuration(300L);
    return animator;
  }
  
  private void removeContentFromParent()
  {
    // Clearing the old parent detaches the content, and any siblings, so the popup can attach it
    // again on show.
    if ((getContentView() != null) && (getContentView().getParent() != null)) {
      ((ViewGroup)getContentView().getParent()).removeAllViews();
    }
  }
  
  // Dims the overlay image if present, otherwise the activity window itself
  private void applyDimAlpha(float fraction)
  {
    if (backGround != null)
    {
      // For example, a fraction of 0.6 gives 144 out of 255, and the dismiss fade ends at 0.
      backGround.setAlpha((int)(240.0F * fraction));
    }
    else
    {
      // Without an overlay, the window itself is dimmed instead: its alpha is 1 minus the
      // fraction, so the fade-out ends fully opaque.
      Window window = AppPackageHelper.getActivityByView(getContext()).getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // For example, a fraction of 0.6 sets the window alpha to 0.4.
      layoutParams.alpha = 1.0F - fraction;
      window.setAttributes(layoutParams);
    }
  }
  
  public void dismiss()
  {
    super.dismiss();
    // The popup is already gone when the overlay fade-out starts.
    createDismissAnimator().start();
  }
  
  public ImageView getBackGround()
  {
    return backGround;
  }
  
  public Context getContext()
  {
    return context;
  }
  
  public float getShowAlpha()
  {
    return dimAmount;
  }
  
  /**
   * Sets the peak dim level of the overlay (see dimAmount).
   */
  public void setShowAlpha(float showAlpha)
  {
    dimAmount = showAlpha;
  }
  
  public CSPopupWindow setBackGround(ImageView imageView)
  {
    // Replaces the overlay reference; the next show removes this view from the decor view and adds
    // a new one.
    backGround = imageView;
    return this;
  }
  
  public void setBackgroundDrawable(Drawable background)
  {
    backgroundDrawable = background;
    // The drawable is stored, then applied according to the current outside-touch state, so it
    // only takes effect while outside touching is on.
    setOutsideTouchable(isOutsideTouchable());
  }
  
  public void setContentView(View contentView)
  {
    if (contentView != null)
    {
      // A measure spec of 0 is UNSPECIFIED with size 0, so the view takes its natural size, and
      // its measured width and height can be read before showing.
      contentView.measure(0, 0);
      super.setContentView(contentView);
      bindKeyListener(contentView);
    }
  }
  
  public void setOutsideTouchable(boolean touchable)
  {
    super.setOutsideTouchable(touchable);
    if (touchable)
    {
      if (backgroundDrawable == null) {
        // A transparent drawable is the fallback when none was set.
        backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
      }
      super.setBackgroundDrawable(backgroundDrawable);
    }
    else
    {
      // While outside touching is off, the popup gets no background at all.
      super.setBackgroundDrawable(null);
    }
  }
  
  public void showAsDropDown(View anchor)
  {
    // The content is detached first, in case it is still attached from an earlier show.
    removeContentFromParent();
    super.showAsDropDown(anchor);
    createShowAnimator().start();
  }
  
  public void showAsDropDown(View anchor, int xoff, int yoff)
  {
    removeContentFromParent();
    super.showAsDropDown(anchor, xoff, yoff);
    createShowAnimator().start();
  }
  
  public void showAsDropDown(View anchor, int xoff, int yoff, int gravity)
  {
    removeContentFromParent();
    super.showAsDropDown(anchor, xoff, yoff, gravity);
    createShowAnimator().start();
  }
  
  public void showAtLocation(View parent, int gravity, int x, int y)
  {
    try
    {
      // Shows only for an Activity context that is not finishing. In any other case, or if showing
      // throws, the call returns without showing anything or dimming.
      if (((context instanceof Activity)) && (!((Activity)context).isFinishing()))
      {
        super.showAtLocation(parent, gravity, x, y);
        createShowAnimator().start();
        return;
      }
    }
    catch (Exception e) {}
  }
}
