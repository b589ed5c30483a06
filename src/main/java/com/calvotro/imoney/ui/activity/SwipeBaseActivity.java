/*
 * Base for screens that close with a swipe-back gesture. It uses one SwipeBackActivityHelper that
 * is created in onCreate and completed in onPostCreate. Subclasses must call super.onCreate before
 * using the swipe accessors, since getSwipeBackLayout reads the helper.
 */
package com.calvotro.imoney.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.calvotro.imoney.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.Utils;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class SwipeBaseActivity extends BaseActivity{
    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        overridePendingTransition(R.anim.swipeback_activity_alpha_in, 0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id){
        View v = super.findViewById(id);
        // For ids not found in the content, falls back to the helper's views. Before onCreate
        // creates the helper, a miss returns null.
        if(v == null && swipeBackHelper != null){
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    public void scrollToFinishActivity(){
        // The window is made translucent first, so the screen underneath shows while this one
        // scrolls away.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    public void setSwipeBackEnable(boolean isEnabled){
        getSwipeBackLayout().setEnableGesture(isEnabled);
    }

    public SwipeBackLayout getSwipeBackLayout(){
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void finish(){
        // The close animation is set after finish() so that it replaces the exit transition.
        super.finish();
        overridePendingTransition(0, R.anim.swipeback_activity_close);
    }
}
