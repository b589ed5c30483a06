/*
 * Wraps a VideoView in a FrameLayout with a loading spinner, an inflated bottom control bar and,
 * in the vertical full-screen layout, a close button. showVideo picks the layout, loads the URI
 * and starts playback. Once the player is prepared, the duration sizes the seek bar, the video
 * view is resized for the scale type, and the handler starts a 100 ms progress tick plus a 5
 * second auto-hide of the controls. updateLayoutType rebuilds the control bar whenever the layout
 * type changes, including on rotation through onConfigurationChanged, and rebinds the shared click
 * and seek listeners to the new widgets. Fullscreen, close and completion events go to an
 * OnButtonClickListener, and code that touches system bars casts getContext() to Activity.
 */
package com.calvotro.clover_app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.calvotro.clover_app.helpers.DimenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 视频播放器
 * <p>
 * 1. 可设置 part ， full_vertical ， full_horizontal 三个模式
 * 2. 播放，暂停，全屏，静音，拖动
 * 3. 时间
 */
public class CSVideoView extends FrameLayout {

    /**
     * Milliseconds from VideoView.getDuration, written in onPrepared; 0 means not prepared yet, so
     * updateLayoutType skips restoring seek and time values.
     */
    private int duration = 0; // 时长，播放之后设置

    /**
     * 是否强制隐藏控制板
     */
    private boolean forceHideControlView = false;

    /**
     * 是否自动循环
     */
    private boolean autoRepeat = false;

    /**
     * 强制静音
     */
    private boolean forceMuteVideo = false;

    /**
     * Starts as NONE so the first updateLayoutType with any other type passes its early return and
     * builds a controller.
     */
    private CSLayoutType layoutType = CSLayoutType.NONE;

    /**
     * PART and FULL_HORIZONTAL share the horizontal controller layout, FULL_VERTICAL uses the
     * vertical one plus a close button, and NONE builds no controller; every type but PART uses
     * the larger icon set and hides or shows the system bars together with the controls.
     */
    public enum CSLayoutType {
        NONE, // 不播放

        PART,  // 小视图

        FULL_VERTICAL,  // 全屏竖向

        FULL_HORIZONTAL,  // 全屏横向

    }

    // 填充模式
    private CSScaleType scaleType = CSScaleType.CENTER_INSIDE;

    /**
     * Read only in onPrepared: CENTER_INSIDE fits the whole frame inside the view, CENTER_CLIP
     * fills the view and lets the overflow be clipped, FIT_XY stretches to the view's full size.
     */
    public enum CSScaleType {
        CENTER_INSIDE,

        CENTER_CLIP,

        FIT_XY,
    }


    /**
     * Only decides which full-screen icon to show and which listener callback the full button
     * fires; set by showVideo, setFullScreen, the full button and the close button.
     */
    private boolean fullScreen;


    /**
     * Every constructor runs initView, which builds the video view, spinner and listeners; the
     * controller is built later by updateLayoutType.
     */
    public CSVideoView(Context context) {
        super(context);
        initView(context);
    }

    public CSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CSVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 界面元素
     */
    VideoView videoView;

    ImageView playButton;

    ImageView muteButton;

    ImageView fullButton;

    SeekBar seekBar;

    TextView currentTimeText;

    TextView totalTimeText;

    ViewGroup controllerView;

    ImageView closeButton;

    ProgressBar loadingBar;

    /**
     * Formats milliseconds as mm:ss once initView sets UTC; 125000 gives 02:05, and an hour or
     * more shows only minutes within the hour, so 3725000 also gives 02:05.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    View.OnClickListener controlClickListener;

    SeekBar.OnSeekBarChangeListener seekListener;

    /**
     * Drawable ids chosen by setImageId for the current layout; every icon change in the class
     * reads these fields instead of fixed resources.
     */
    private int playIconRes;
    private int pauseIconRes;
    private int unmuteIconRes;
    private int muteIconRes;
    private int fullIconRes;
    private int unfullIconRes;

    /**
     * PART gets the small icon set and every other type, NONE included, gets the regular set.
     */
    private void setImageId(CSLayoutType type) {
        if (type == CSLayoutType.PART) {
            playIconRes = R.drawable.cs_ic_play_small;
            pauseIconRes = R.drawable.cs_ic_pause_small;
            unmuteIconRes = R.drawable.cs_ic_voice_unmute_small;
            muteIconRes = R.drawable.cs_ic_voice_mute_small;
            fullIconRes = R.drawable.cs_ic_fullscreen_small;
            unfullIconRes = R.drawable.cs_ic_unfull_small;
        } else {
            playIconRes = R.drawable.cs_ic_play;
            pauseIconRes = R.drawable.cs_ic_pause;
            unmuteIconRes = R.drawable.cs_ic_voice_unmute;
            muteIconRes = R.drawable.cs_ic_voice_mute;
            fullIconRes = R.drawable.cs_ic_fullscreen;
            unfullIconRes = R.drawable.cs_ic_unfull;
        }
    }

    private void initView(final Context context) {
        // Durations are formatted as times at the epoch, so the zone must add no offset.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setClipToPadding(true);
        setClipChildren(true);

        videoView = new VideoView(context);
        // Full width with wrapped height; onPrepared and onConfigurationChanged later replace
        // these sizes based on the video's aspect ratio or the orientation.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoParams);

        // Pushes the control bar clear of the system bars by adding the left, right and bottom
        // insets to the 16 dp margin; if 16 dp is 40 px and the bottom inset is 96 px, the bottom
        // margin becomes 136 px.
        ViewCompat.setOnApplyWindowInsetsListener(this, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                insets.getSystemWindowInsetTop();
                int bottom = insets.getSystemWindowInsetBottom();
                int right = insets.getSystemWindowInsetRight();
                int left = insets.getSystemWindowInsetLeft();

                if (controllerView != null) {
                    FrameLayout.LayoutParams flp = (LayoutParams) controllerView.getLayoutParams();

                    int margin = DimenHelper.dp2px(16F);
                    flp.leftMargin = left + margin;
                    flp.rightMargin = right + margin;
                    flp.bottomMargin = margin + bottom;
                }

                // Consuming the insets stops them from being passed on to the child views.
                return insets.consumeSystemWindowInsets();
            }
        });

        // Tapping the video toggles the controls; hiding cancels the pending auto-hide message 2,
        // and showing schedules a hide 5 seconds later.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With controls forced hidden, or in NONE, no controller exists, so taps do
                // nothing.
                if (forceHideControlView) return;

                if (controllerView == null) return;

                if (controllerView.getVisibility() == View.VISIBLE) {
                    controllerView.setVisibility(View.INVISIBLE);
                    if (closeButton != null) {
                        closeButton.setVisibility(INVISIBLE);
                    }
                    if (layoutType != CSLayoutType.PART) {
                        // The cast needs an Activity context; PART leaves the system bars alone so
                        // an embedded player does not change them.
                        hideSystemUI((Activity) getContext());
                    }
                    handler.removeMessages(2);
                } else {
                    controllerView.setVisibility(View.VISIBLE);
                    if (closeButton != null) {
                        closeButton.setVisibility(VISIBLE);
                    }
                    if (layoutType != CSLayoutType.PART) {
                        showSystemUI((Activity) getContext());
                    }
                    handler.sendEmptyMessageDelayed(2, 5000);
                }

            }
        });

        controlClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three control buttons share this one listener and are told apart by their
                // resource id.
                final int id = view.getId();
                if (id == R.id.cs_image_play) {
                    if (videoView.isPlaying()) pause();
                    else resume();
                } else if (id == R.id.cs_image_mute) {
                    // Muted is judged by the device music stream volume being 0, and this button
                    // toggles that stream for the whole device, unlike forceMuteVideo, which
                    // silences only this player.
                    boolean isMuted = false;
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        isMuted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
                        if (isMuted) {
                            // ADJUST_MUTE and ADJUST_UNMUTE exist from API 23; older versions use
                            // setStreamMute instead.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                            } else {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                            muteButton.setImageDrawable(getResources().getDrawable(unmuteIconRes));
                        } else {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                            } else {
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                            }
                            muteButton.setImageDrawable(getResources().getDrawable(muteIconRes));
                        }
                    }
                } else if (id == R.id.cs_image_full) {
                    // The button only flips the flag and icon and calls the listener, onFullScreen
                    // on entering and onCloseClick on leaving; any resizing is left to the
                    // listener.
                    if (fullScreen) {
                        fullScreen = false;
                        fullButton.setImageDrawable(getResources().getDrawable(fullIconRes));
                        if (buttonClickListener != null) {
                            buttonClickListener.onCloseClick();
                        }
                    } else {
                        fullScreen = true;
                        fullButton.setImageDrawable(getResources().getDrawable(unfullIconRes));
                        if (buttonClickListener != null) {
                            buttonClickListener.onFullScreen();
                        }
                    }
                }
            }
        };

        // The seek bar counts whole seconds while VideoView positions are milliseconds, so values
        // are multiplied or divided by 1000 on the way across.
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentTimeText != null) {
                    // Progress 42 shows 00:42; this runs for both handler ticks and drags, so the
                    // label follows the thumb while dragging.
                    currentTimeText.setText(timeFormat.format(new Date(seekBar.getProgress() * 1000)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the 100 ms tick from moving the thumb under the finger and keeps the
                // controls from hiding mid-drag.
                handler.removeMessages(1);
                handler.removeMessages(2);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Progress 42 seeks to 42000 ms, so a drag can only land on whole seconds.
                videoView.seekTo(progress * 1000);
                if (videoView.isPlaying()) {
                    videoView.start();
                }
                // Restarts the progress tick and the 5 second hide timer that onStartTrackingTouch
                // removed.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        };


        // Indeterminate spinner centered over the video; showVideo shows it and onPrepared hides
        // it.
        loadingBar = new ProgressBar(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(lp);
        loadingBar.setIndeterminate(true);
        loadingBar.setVisibility(View.GONE);

        setBackgroundColor(Color.BLACK);

        // The order sets stacking: video at the bottom, spinner above it, and the controller and
        // close button added later on top.
        addView(videoView);
        addView(loadingBar);
    }

    /**
     * Icons are refreshed before the early return so they follow the requested type even when it
     * is unchanged; only a change of type rebuilds the controller.
     */
    private void updateLayoutType(Context context, CSLayoutType layoutType) {
        setImageId(layoutType);

        if (this.layoutType == layoutType) return;
        this.layoutType = layoutType;

        // The old controller is dropped each time, so the widget fields below are rebound from the
        // newly inflated layout.
        if (controllerView != null) {
            removeView(controllerView);
            controllerView = null;
        }

        // With forceHideControlView set, or for NONE, no controller is built and controllerView
        // stays null.
        if (forceHideControlView || layoutType == CSLayoutType.NONE) return;


        switch (layoutType) {
            case PART:
            case FULL_HORIZONTAL:
                controllerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cs_video_controller_horizontal, null);
                break;

            case FULL_VERTICAL:
                controllerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.cs_video_controller_vertical, null);
                break;
        }

        // Both controller layouts must contain every id looked up here.
        seekBar = (SeekBar) controllerView.findViewById(R.id.cs_seek_bar);
        currentTimeText = (TextView) controllerView.findViewById(R.id.cs_text_current);
        totalTimeText = (TextView) controllerView.findViewById(R.id.cs_text_total);
        // 如果是 PART 模式，取消显示
        if (layoutType == CSLayoutType.PART) {
            currentTimeText.setVisibility(GONE);
            totalTimeText.setVisibility(GONE);
            // Nulling the text fields makes the seek listener, onPrepared and the restore step
            // below skip the time labels in PART mode.
            currentTimeText = null;
            totalTimeText = null;
        } else {
            currentTimeText.setVisibility(VISIBLE);
            totalTimeText.setVisibility(VISIBLE);
        }
        playButton = (ImageView) controllerView.findViewById(R.id.cs_image_play);
        muteButton = (ImageView) controllerView.findViewById(R.id.cs_image_mute);
        fullButton = (ImageView) controllerView.findViewById(R.id.cs_image_full);

        seekBar.setOnSeekBarChangeListener(seekListener);
        // A rebuild during playback, such as after rotation, copies position and length from the
        // player: at 42500 ms of 125400 ms the bar gets progress 42 and max 125.
        if (duration > 0) {
            // 播放中，切换模式更新数据
            seekBar.setProgress(videoView.getCurrentPosition() / 1000);
            seekBar.setMax(duration / 1000);
            // 视图在播放中，更新时间显示
            if (totalTimeText != null) {
                totalTimeText.setText(timeFormat.format(new Date(duration)));
            }
        }

        // The play button starts on the pause icon, matching a view built while playing or about
        // to start.
        playButton.setImageDrawable(getResources().getDrawable(pauseIconRes));
        if (fullScreen) {
            fullButton.setImageDrawable(getResources().getDrawable(unfullIconRes));
        } else {
            fullButton.setImageDrawable(getResources().getDrawable(fullIconRes));
        }
        // The mute icon follows the device music stream volume, the same rule the mute button
        // uses.
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            if (am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                muteButton.setImageDrawable(getResources().getDrawable(muteIconRes));
            } else {
                muteButton.setImageDrawable(getResources().getDrawable(unmuteIconRes));
            }
        }

        playButton.setOnClickListener(controlClickListener);
        muteButton.setOnClickListener(controlClickListener);
        fullButton.setOnClickListener(controlClickListener);

        // Removes any earlier controller still attached under the same tag; the new view is not
        // attached yet, so it cannot be found here.
        controllerView.setTag("CONTROLVIEWTAG");
        if (findViewWithTag("CONTROLVIEWTAG") != null) {
            removeView(findViewWithTag("CONTROLVIEWTAG"));
        }

        // Anchored to the bottom with 16 dp side and bottom margins, which the insets listener
        // widens by the system bar insets.
        FrameLayout.LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DimenHelper.dp2px(16F);
        flp.leftMargin = margin;
        flp.rightMargin = margin;
        flp.bottomMargin = margin;
        flp.gravity = Gravity.BOTTOM;
        addView(controllerView, flp);

        // The close button is built once and reused, placed below the status bar by a top margin
        // of its height; it is added for FULL_VERTICAL and removed when another controller type is
        // built.
        if (layoutType == CSLayoutType.FULL_VERTICAL) {
            if (closeButton == null) {
                closeButton = new ImageView(context);
                closeButton.setImageDrawable(context.getResources().getDrawable(R.drawable.cs_ic_close));
                int padding = DimenHelper.dp2px(16f);
                closeButton.setPadding(padding, padding, padding, padding);
                // Reports onCloseClick first, then resets the fullscreen flag and icon so a later
                // full button press calls onFullScreen.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (buttonClickListener != null) {
                            buttonClickListener.onCloseClick();
                        }
                        if (fullScreen) {
                            fullScreen = false;
                            fullButton.setImageDrawable(getResources().getDrawable(fullIconRes));
                        }
                    }
                });
                FrameLayout.LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                clp.topMargin = DimenHelper.getStatusBarHeight((Activity) getContext());
                closeButton.setLayoutParams(clp);
            }
            addView(closeButton);
        } else {
            if (closeButton != null) {
                removeView(closeButton);
            }
        }
    }


    // 回调接口
    OnButtonClickListener buttonClickListener;

    /**
     * Stops playback and cancels both pending handler messages, so the 100 ms tick stops
     * rescheduling itself and no hide runs afterwards.
     */
    public void destory() {
        if (videoView != null) videoView.stopPlayback();
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    public CSLayoutType getLayoutType() {
        return layoutType;
    }

    public OnButtonClickListener getOnButtonClickListener() {
        return buttonClickListener;
    }

    public CSScaleType getScaleType() {
        return scaleType;
    }

    public boolean isAutoRepeat() {
        return autoRepeat;
    }

    public boolean isForceHideControlView() {
        return forceHideControlView;
    }

    public boolean isForceMuteVideo() {
        return forceMuteVideo;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Reads orientation from the current resources rather than newConfig; landscape fills the
     * height with wrapped width, portrait fills the width with wrapped height, and either way the
     * layout switches to a full-screen type, so a PART player becomes full-screen whenever this
     * callback runs.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        CSLayoutType type;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = CSLayoutType.FULL_HORIZONTAL;
            videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoView.requestLayout();
            if (closeButton != null) {
                closeButton.setVisibility(GONE);
            }
        } else {
            type = CSLayoutType.FULL_VERTICAL;
            videoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.requestLayout();
            if (closeButton != null) {
                closeButton.setVisibility(VISIBLE);
            }
        }

        updateLayoutType(getContext(), type);

    }

    /**
     * Stops the progress tick so the thumb stays put while paused; relies on playButton having
     * been bound by updateLayoutType.
     */
    public void pause() {
        if (videoView != null) {
            videoView.pause();
            handler.removeMessages(1);
            playButton.setImageDrawable(getResources().getDrawable(playIconRes));
        }
    }

    /**
     * Starts playback, restarts the progress tick and shows the pause icon; like pause, it needs a
     * bound playButton.
     */
    public void resume() {
        if (videoView != null) {
            videoView.start();
            handler.sendEmptyMessage(1);
            playButton.setImageDrawable(getResources().getDrawable(pauseIconRes));
        }
    }

    /**
     * Read only in onPrepared, so it must be set before showVideo to affect that player.
     */
    public CSVideoView setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        return this;
    }

    /**
     * Read by updateLayoutType and the tap handler; set it before showVideo so no controller is
     * built.
     */
    public CSVideoView setForceHideControlView(boolean forceHideControlView) {
        this.forceHideControlView = forceHideControlView;
        return this;
    }

    /**
     * Read only in onPrepared, so it must be set before showVideo to affect that player.
     */
    public CSVideoView setForceMuteVideo(boolean forceMuteVideo) {
        this.forceMuteVideo = forceMuteVideo;
        return this;
    }

    /**
     * Only updates the flag; the full button icon changes on the next controller rebuild or button
     * press.
     */
    public CSVideoView setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * updateLayoutType stores the type itself, so the assignment after it keeps the same value.
     */
    public CSVideoView setLayoutType(CSLayoutType layoutType) {
        updateLayoutType(getContext(), layoutType);
        this.layoutType = layoutType;
        return this;
    }

    public CSVideoView setOnButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    public CSVideoView setScaleType(CSScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /**
     * The controller is built before playback so onPrepared finds a seek bar, and both listeners
     * are attached before start, so the video begins as soon as the player is ready.
     */
    public void showVideo(CSLayoutType layoutType, String videoPath, boolean fullScreen) {
        this.fullScreen = fullScreen;

        if (loadingBar != null) loadingBar.setVisibility(VISIBLE);

        updateLayoutType(getContext(), layoutType);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 设置循环与静音
                mp.setLooping(autoRepeat);
                // Silences this player only and leaves the device volume alone.
                if (forceMuteVideo) {
                    mp.setVolume(0, 0);
                }

                // 设置时间显示
                duration = videoView.getDuration();
                if (loadingBar != null) loadingBar.setVisibility(GONE);
                // A duration of -1 means the length is unknown, so the seek bar and both timers
                // are not started; forced-hidden controls skip this too, since no controller was
                // built.
                if (!forceHideControlView && duration != -1) {
                    if (totalTimeText != null) {
                        totalTimeText.setText(timeFormat.format(new Date(duration)));
                    }
                    // 125400 ms gives a max of 125 seconds.
                    seekBar.setMax(duration / 1000);

                    handler.sendEmptyMessage(1);

                    handler.sendEmptyMessageDelayed(2, 5000);
                }

                // 设置播放的宽高
                float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
                // Width-to-height ratios: a 1920x1080 video gives about 1.78 and a 1080x1920 view
                // 0.5625; the view must already be measured for these to be usable.
                float screenProportion = (float) getMeasuredWidth() / (float) getMeasuredHeight();

                FrameLayout.LayoutParams plp;
                int height;
                int width;
                switch (scaleType) {
                    case CENTER_INSIDE:
                        // A video wider than the view keeps full width and shrinks its height,
                        // 1080 / 1.78 giving 607 px; otherwise it keeps full height and shrinks
                        // its width.
                        if (videoProportion > screenProportion) {
                            height = (int) ((float) getMeasuredWidth() / videoProportion);
                            plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                        } else {
                            width = (int) ((float) getMeasuredHeight() * videoProportion);
                            plp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
                        }
                        plp.gravity = Gravity.CENTER;


                        break;
                    case CENTER_CLIP:
                        // The opposite test to CENTER_INSIDE: a 0.5625 video in a 1920x1080 view
                        // takes full width and a height of 1920 / 0.5625 = 3413 px, centered and
                        // clipped by setClipChildren.
                        if (videoProportion < screenProportion) {
                            height = (int) ((float) getMeasuredWidth() / videoProportion);
                            plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                        } else {
                            width = (int) ((float) getMeasuredHeight() * videoProportion);
                            plp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
                        }
                        plp.gravity = Gravity.CENTER;
                        break;
                    default:
                    // default comes first, so any other value falls through to the full stretch of
                    // FIT_XY.
                    case FIT_XY:
                        plp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        plp.gravity = Gravity.CENTER;
                        break;

                }
                // Replaces the sizes set by initView or onConfigurationChanged.
                videoView.setLayoutParams(plp);
            }
        });

        // At the end of playback the play icon returns and the listener receives onCloseClick, the
        // same callback the close button uses.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playButton != null) {
                    playButton.setImageDrawable(getResources().getDrawable(playIconRes));
                }
                if (buttonClickListener != null) {
                    buttonClickListener.onCloseClick();
                }
            }
        });

        videoView.start();
    }

    /**
     * 控制栏 handler
     */
    private Handler handler = new Handler() {
        // Built with the no-argument constructor, so messages run on the thread that created the
        // view.
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the progress tick: it moves the thumb to the player position in seconds
            // and reposts itself every 100 ms until removeMessages(1) runs; message 2 hides the
            // controls only while they are visible.
            if (msg.what == 1) {
                if (seekBar != null && videoView != null) {
                    seekBar.setProgress(videoView.getCurrentPosition() / 1000);
                }
                handler.sendEmptyMessageDelayed(1, 100);
            } else if (msg.what == 2 && controllerView != null && controllerView.getVisibility() == View.VISIBLE) {
                if (controllerView != null && getContext() != null) {
                    controllerView.setVisibility(View.INVISIBLE);
                    if (closeButton != null) {
                        closeButton.setVisibility(INVISIBLE);
                    }
                    if (layoutType != CSLayoutType.PART) {
                        // Outside PART, the timed hide also puts the system bars back into
                        // immersive mode, matching the tap handler.
                        hideSystemUI((Activity) getContext());
                    }
                }
            }
        }
    };

    /**
     * onCloseClick fires from the close button, from leaving fullscreen with the full button, and
     * on playback completion; onFullScreen only when the full button enters fullscreen.
     */
    public interface OnButtonClickListener {
        void onCloseClick();

        void onFullScreen();
    }

    /**
     * Keeps the layout flags so content stays drawn under the bars while they show; below API 19
     * nothing changes.
     */
    public static void showSystemUI(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //显示状态栏, 会被状态栏遮挡
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        }
    }

    /**
     * Uses the same layout flags as showSystemUI plus hiding both bars; with the non-sticky
     * immersive flag, a swipe from the screen edge brings the bars back.
     */
    public static void hideSystemUI(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Set the IMMERSIVE flag.
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //隐藏状态栏, 内容会占据状态栏位置
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

}
