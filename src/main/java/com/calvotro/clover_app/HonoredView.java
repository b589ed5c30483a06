/*
 * Builds a vertical promotion panel from a HonoredModel. Each grid section adds an optional gray
 * title and then one of four blocks: a single large app card, a two-column grid of small app
 * cards, a full-width banner, or a side-by-side pair of images. dealWithData posts the work to the
 * view's message queue, and setData then rebuilds every child from scratch. Section app ids are
 * resolved against the model's app list through findAppById, and the cards are made by
 * createAppView. Images load asynchronously through CSAppImageLoader, and the load callbacks
 * attach the click handlers that launch an installed app, hand off to
 * AppPackageHelper.getRecommendApp, or open a link with ACTION_VIEW.
 */
package com.calvotro.clover_app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.clover_app.helpers.AppPackageHelper;
import com.calvotro.clover_app.helpers.CSAppImageLoader;
import com.calvotro.clover_app.helpers.DimenHelper;
import com.calvotro.clover_app.models.HonoredModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HonoredView extends LinearLayout {

    /**
     * Set in initView from getContext() and used to inflate layouts, read the screen width and
     * start activities.
     */
    Context context;
    CSAppImageLoader imageLoader;
    /**
     * The image lists hold the views created during the last setData and are emptied at the start
     * of each rebuild.
     */
    List<ImageView> leftImages = new ArrayList<>();
    List<ImageView> rightImages = new ArrayList<>();
    List<ImageView> bottomImages = new ArrayList<>();
    /**
     * The data last passed to setData. refreshView and resetImage rebuild from it.
     */
    HonoredModel model;
    List<HonoredModel.AppsEntity> apps;
    List<HonoredModel.GridsEntity> grids;
    /**
     * Passed through to AppPackageHelper.getRecommendApp on recommendation clicks. Only the
     * two-argument constructor sets it, so every other constructor leaves it null.
     */
    String source;

    public HonoredView(Context context) {
        super(context);
        initView();
    }

    public HonoredView(Context context, String source) {
        super(context);
        this.source = source;
        initView();
    }

    public HonoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HonoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Every constructor ends here, so the sections added by setData always stack top to bottom.
     */
    private void initView(){
        this.context = getContext();
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Makes the view visible before building, so a panel that was hidden shows again once data
     * arrives.
     */
    private void showData(HonoredModel data) {
        setVisibility(VISIBLE);
        setData(data);

    }


    /**
     * Only the banner list is reset here. The banner views stay attached, and the left and right
     * image lists are left untouched.
     */
    public void clear(){
        if (bottomImages != null){
            for (int i = 0; i < bottomImages.size(); i++) {
                bottomImages.set(i, null);
            }
            bottomImages = new ArrayList<>();
        }
    }

    /**
     * Both branches are posted to the view's queue rather than run inline, so the layout work runs
     * later on the thread that owns the view. A null payload only removes the children: model is
     * kept, so refreshView can still redraw the old data.
     */
    public void dealWithData(final HonoredModel data){
        if (data == null){
            post(this::releaseImage);
        }else{
            post(() -> showData(data));
        }
    }

    public CSAppImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Rebuilds from the stored model and does nothing if no data has been set yet. resetImage
     * below skips this check; with a null model, setData just empties the view.
     */
    public void refreshView(){
        if (model != null ){
            setData(model);
        }
    }


    /**
     * 移除所有子视图
     */
    public void releaseImage(){
        removeAllViews();
    }


    public void resetImage(){
        setData(model);
    }

    /**
     * 根据数据设置相应的图片
     * @param model
     */
    public void setData(HonoredModel model){

        // If no loader was injected through setImageLoader, the shared singleton is used. App card
        // icons in createAppView always go through the singleton, whatever this field holds.
        if (imageLoader == null){
            imageLoader = CSAppImageLoader.getInstance();
        }
        this.model = model;
        // Children are always removed first, so each call replaces the previous content rather
        // than appending to it; the image lists drop the removed views with them.
        this.removeAllViews();
        leftImages.clear();
        rightImages.clear();
        bottomImages.clear();
        if (model == null){
            return;
        }
        // Sections refer to apps by id, and those ids are looked up in this top-level apps list.
        grids = model.getGrids();
        apps = model.getApps();

        if (grids == null){
            return ;
        }
        for (HonoredModel.GridsEntity layoutItem :
                grids) {

            if (layoutItem.getTitle() != null){
                TextView titleView = new TextView(getContext());
                titleView.setText(layoutItem.getTitle());
                titleView.setTextSize(13);
                titleView.setTextColor(Color.GRAY);
                titleView.setPadding(DimenHelper.dp2px(8),DimenHelper.dp2px(8),0,DimenHelper.dp2px(4));
                this.addView(titleView);
            }

            if (layoutItem.getType() == 0){
                //app
                if (layoutItem.getApps() == null){
                    return;
                }else{
                    HonoredModel.AppsEntity appItem = null;
                    // With shuffle set to 1, one id is picked uniformly from the section's ids;
                    // otherwise the first id is used. For example, ids [7, 9, 12] with shuffle
                    // give each app a one-in-three chance. An id that matches no app produces no
                    // card.
                    if(layoutItem.isIs_shuffle()  == 1){
                        int count = layoutItem.getApps().size();

                        Random random = new Random();
                        int appIndex = random.nextInt(count);
                        appItem = findAppById(apps,layoutItem.getApps().get(appIndex));

                    }else {
                        appItem =  findAppById(apps, layoutItem.getApps().get(0));
                    }

                    ViewGroup appView =  createAppView(appItem,0);

                    if (appView != null){
                        this.addView(appView);
                    }
                }

            }

            if (layoutItem.getType() == 1){

                if (layoutItem.getApps() == null){
                    return;
                }

                // Items fill two columns row by row. Item i goes to row i / 2 and column i % 2, so
                // five apps land in rows 0, 0, 1, 1, 2.
                GridLayout appsView = new GridLayout(getContext());
                appsView.setColumnCount(2);
                appsView.setOrientation(LinearLayout.VERTICAL);
                int margin = DimenHelper.dp2px(6);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = margin;
                params.rightMargin = margin;
                appsView.setLayoutParams(params);


                GridLayout.LayoutParams lastGridParams = null;
                // Before the first layout the width is 0, so the screen width stands in for it.
                int viewWidth = getWidth() > 0 ? getWidth() : DimenHelper.getScreenWidth(context);
                for (int i = 0; i < layoutItem.getApps().size(); i++) {

                    GridLayout.LayoutParams gridParams;
                    // From API 23 the column spec carries weight 1 and width 0, so the two columns
                    // split the width equally. Older versions get an explicit width of half the
                    // view width minus the margin. For example, 1080 px with an 18 px margin gives
                    // 522 px.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        gridParams = new GridLayout.LayoutParams(GridLayout.spec(i / 2),
                                GridLayout.spec(i % 2, 1f));
                        gridParams.width = 0;
                    } else {
                        gridParams = new GridLayout.LayoutParams(GridLayout.spec(i / 2),
                                GridLayout.spec(i % 2));
                        gridParams.width = viewWidth / 2 - margin;
                    }
                    gridParams.setGravity(Gravity.FILL_VERTICAL);


                    HonoredModel.AppsEntity appItem =  HonoredView.this.findAppById(apps, layoutItem.getApps().get(i));



                    ViewGroup appView =  createAppView(appItem,1);

                    if (appView != null){
                        // Each card is measured at its final column width with unlimited height.
                        // This gives the height it needs before it is attached, and that height
                        // becomes its cell height.
                        appView.measure(MeasureSpec.makeMeasureSpec(
                                viewWidth / 2 - margin,
                                MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(0,
                                        MeasureSpec.UNSPECIFIED));

                        Log.d("appsView","height: " + appView.getMeasuredHeight());
                        gridParams.height = appView.getMeasuredHeight();
                        appView.setLayoutParams(gridParams);
                        // An even index remembers its params. The odd neighbour then sets both
                        // cells to the taller of the two heights, so a row with heights 120 and
                        // 150 ends up 150 on both sides. A lone last item keeps its own height.
                        if (i % 2 == 0) {
                            lastGridParams = gridParams;
                        } else {
                            if (lastGridParams != null) {
                                gridParams.height = lastGridParams.height = Math.max(
                                        lastGridParams.height,
                                        gridParams.height);
                            }
                        }
                        appsView.addView(appView);
                    }else{
                        // An id that resolves to no app is removed from the section's own list,
                        // which is also the model's list. The decrement makes the loop revisit the
                        // same index, so the next id moves into this grid slot and later rebuilds
                        // no longer see the removed id.
                        layoutItem.getApps().remove(i);
                        i --;
                    }
                }

                this.addView(appsView);

            }

            if (layoutItem.getType() == 2){
                if (layoutItem.getGoodies() == null){
                    return;
                }
                // Without shuffle the first goodie is shown. With shuffle, the index comes from
                // the random draw.
                int pickIndex = 0;
                if (layoutItem.isIs_shuffle() == 1){
                    int count = layoutItem.getGoodies().size();
                    Random random=new Random();
                    pickIndex = random.nextInt(count)%(count-0+1) + 0;

                }
                // The 2x picture is what is loaded into the banner. The schemes and url are kept
                // for the click.
                String itemUrl = layoutItem.getGoodies().get(pickIndex).getPic_2x();
                String url = layoutItem.getGoodies().get(pickIndex).getUrl();
                String schemes =  layoutItem.getGoodies().get(pickIndex).getSchemes();
                addBottomBanner(imageLoader,this,itemUrl,schemes,url);
            }

            if (layoutItem.getType() == 3){
                if (layoutItem.getGoodies() == null){
                    return;
                }
                // A pair needs two goodies; a section with fewer is left out.
                if (layoutItem.getGoodies().size() < 2){
                    continue;
                }
                int pickIndex = 0;
                if (layoutItem.isIs_shuffle() == 1){
                    int count = layoutItem.getGoodies().size();
                    Random random=new Random();
                    // The bound is count - 1, so the index runs from 0 to count - 2 and pickIndex
                    // + 1 always stays inside the list. For example, with four goodies the
                    // possible pairs are (0,1), (1,2) and (2,3).
                    pickIndex = random.nextInt(count-1);
                    addLeftRightPair(imageLoader,this,
                            layoutItem.getGoodies().get((pickIndex)).getPic_2x(),
                            layoutItem.getGoodies().get((pickIndex)).getUrl(),
                            layoutItem.getGoodies().get((pickIndex + 1)).getPic_2x(),
                            layoutItem.getGoodies().get((pickIndex + 1)).getUrl());
                }else{
                    addLeftRightPair(imageLoader,this,
                            layoutItem.getGoodies().get((pickIndex)).getPic_2x(),
                            layoutItem.getGoodies().get((pickIndex)).getUrl(),
                            layoutItem.getGoodies().get((pickIndex + 1)).getPic_2x(),
                            layoutItem.getGoodies().get((pickIndex + 1)).getUrl());

                }
            }
        }
    }

    /**
     * Returns this so the call can be chained after construction and before setData.
     */
    public HonoredView setImageLoader(CSAppImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * A linear scan in which the first entry with a matching id wins. It returns null when nothing
     * matches, and callers treat that as "no card".
     */
    private HonoredModel.AppsEntity findAppById(List<HonoredModel.AppsEntity> origin, int id){
        for (HonoredModel.AppsEntity appsEntity :
                origin) {
            if ( appsEntity.getHnd_id() == id){
                return appsEntity;
            }
        }
        return null;
    }

    /**
     * Type 0 inflates the large card, whose one title joins name and description. Type 1 inflates
     * the small card, with the name and description in separate views. Any other type, or a null
     * app, returns null and no view is added.
     */
    private ViewGroup createAppView(HonoredModel.AppsEntity appItem,int type){
        if (appItem == null){
            return null;
        }
        ViewGroup appView = null;
        if (type == 0){
            appView = (ViewGroup) LayoutInflater.from(context.getApplicationContext())
                    .inflate(R.layout.cs_include_honored_app_big, null, false);
            TextView titleView = (TextView) appView.findViewById(R.id.text_name);
            titleView.setText(appItem.getName_grid() + " " + appItem.getDesc_grid());
        }else if(type == 1){
            appView = (ViewGroup) LayoutInflater.from(context.getApplicationContext())
                    .inflate(R.layout.cs_include_honored_app_small, null, false);
            TextView subTitle = (TextView) appView.findViewById(R.id.text_subname);
            TextView title = (TextView) appView.findViewById(R.id.text_name);
            subTitle.setText(appItem.getDesc_grid());
            title.setText(appItem.getName_grid());

        }else{
            return null;
        }

        ImageView image_icon = appView.findViewById(R.id.image_icon);
        ImageView image_tag = appView.findViewById(R.id.image_tag);
        TextView text_hint = appView.findViewById(R.id.text_hint);
        TextView download = appView.findViewById(R.id.text_download);

        // The three checks run in order and each overwrites the tag, so only the last true flag
        // shows. An app marked both new and limited-free shows the free tag.
        if (appItem.getIs_new() == 1){
            image_tag.setImageResource(R.drawable.honored_tag_new);
        }

        if (appItem.getIs_promote() == 1){
            image_tag.setImageResource(R.drawable.honored_tag_support);
        }

        if (appItem.getIs_limit_free() == 1){
            image_tag.setImageResource(R.drawable.honored_tag_free);
        }

        // Falls back to the regular 2x icon when no grid-specific icon is given.
        String iconUrl =appItem.getIcon_grid_2x();

        if (iconUrl == null){
            iconUrl = appItem.getIcon_2x();
        }

        CSAppImageLoader loader = CSAppImageLoader.getInstance();

        if (loader != null){
            loader.displayImage(image_icon,iconUrl);
        }

        text_hint.setText(appItem.getDesc());


        final String schemes = appItem.getSchemes();

        // If the app named by schemes is already installed, the button reads "open" and a tap
        // launches it. Otherwise the button shows the price, when there is one, and a tap goes to
        // getRecommendApp with the source tag.
        if (schemes != null && AppPackageHelper.isAppInstalled(getContext(), schemes)){
            download.setText(getContext().getString(R.string.cs_open));

            appView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPackageHelper.launchApp(getContext(), schemes);
                }
            });

        }else{
            if (appItem.getPrice() !=null){
                download.setText(appItem.getPrice());
            }
            appView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPackageHelper.getRecommendApp(getContext(), appItem.getSchemes(),appItem.getUrl(),source);
                }
            });
        }

        return appView;
    }


    /**
     * The banner height is 0.32 of the grandparent's measured width, or of the screen width when
     * the panel is not yet attached. For example, a width of 1080 gives int(345.6) = 345 px.
     */
    private void addBottomBanner(CSAppImageLoader imageLoader,ViewGroup parent,String itemUrl,final String schemes,final String url){
        ImageView bottomBannerView = (ImageView) LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.cs_include_honored_bottom, parent, false);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBannerView.getLayoutParams();
        if (parent.getParent() != null){
            params.height = (int)(((ViewGroup)parent.getParent()).getMeasuredWidth() * 0.32);
        }else{
            params.height = (int) (DimenHelper.getScreenWidth(context) * 0.32);
        }

        bottomBannerView.setLayoutParams(params);

        // The banner is recorded in bottomImages before its image is bound, so the list holds it
        // even if the load later fails.
        bottomImages.add(bottomBannerView);

        bindRecommendIcon(imageLoader,itemUrl,url,schemes,bottomBannerView);

        parent.addView(bottomBannerView);
    }

    /**
     * Both halves get their height only after the first layout pass, as half of their measured
     * width, so an image 500 px wide becomes 250 px tall. The runnables are posted because the
     * width is still 0 at this point.
     */
    private void addLeftRightPair(final CSAppImageLoader imageLoader, final ViewGroup parent, final String leftUrl, final String leftLink, final String rightUrl, final String rightLink) {
        View itemLayout = LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.cs_include_honored_leftright, parent, false);

        final ImageView leftImage = (ImageView) itemLayout.findViewById(R.id.image_left);
        final ImageView rightImage = (ImageView) itemLayout.findViewById(R.id.image_right);


        leftImage.post(new Runnable() {
            @Override
            public void run() {
                if (leftImage == null){
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftImage.getLayoutParams();
                params.height = (int) (leftImage.getWidth() * 0.5);
                leftImage.setLayoutParams(params);

            }
        });

        rightImage.post(new Runnable() {
            @Override
            public void run() {
                if (rightImage == null){
                    return;
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightImage.getLayoutParams();
                params.height = (int) (rightImage.getWidth() * 0.5);
                rightImage.setLayoutParams(params);

            }
        });

        leftImages.add(leftImage);
        rightImages.add(rightImage);
        bindLinkedImages(imageLoader,leftUrl,leftLink,rightUrl,rightLink,leftImage,rightImage);

        parent.addView(itemLayout);

    }


    /**
     * The banner stays in the layout with no click handler until the load succeeds. A successful
     * load shows the bitmap and makes taps go to onRecommendClick. A failed load hides the banner
     * with GONE, so it takes no space.
     */
    private void bindRecommendIcon(CSAppImageLoader loader, String iconUrl,final String url, final String schemes,final ImageView iconView){


        loader.loadImageAsync(iconUrl, new CSAppImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                iconView.setVisibility(VISIBLE);
                iconView.setImageBitmap(bitmap);// 设置图片
                iconView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRecommendClick(schemes,url,v);
                    }
                });

            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
                iconView.setVisibility(GONE);
            }
        });
    }



    /**
     * Each half loads on its own. A half only becomes clickable after its bitmap arrives, and a
     * failed load leaves it empty and inert.
     */
    private void bindLinkedImages(CSAppImageLoader imageLoader, String leftUrl,final String leftLink, String rightUrl,final String rightLink, final ImageView leftImage, final ImageView rightImage) {
        imageLoader.loadImageAsync(leftUrl, new CSAppImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                leftImage.setImageBitmap(bitmap);// 设置图片
                leftImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUri(leftLink,v);
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {
            }
        });

        imageLoader.loadImageAsync(rightUrl, new CSAppImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                rightImage.setImageBitmap(bitmap);// 设置图片
                rightImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUri(rightLink,v);
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, View view) {

            }
        });
    }

    /**
     * The link is parsed as given and opened with ACTION_VIEW through the stored context, so
     * whatever activity handles that URI, usually a browser, receives it.
     */
    private void openUri(String uri, View v) {
        Uri browserUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
        context.startActivity(intent);
    }

    /**
     * Same hand-off as the app cards that are not installed, with this view's source tag attached.
     */
    private void onRecommendClick(String schemes,String url,View v){
        AppPackageHelper.getRecommendApp(getContext(),schemes,url,source);
    }


}
