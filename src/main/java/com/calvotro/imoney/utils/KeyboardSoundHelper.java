/*
 * Plays key-press feedback. The constructor reads the sound and haptic settings once and loads the
 * chosen sample, and each play() call sounds it and vibrates as set. A changed setting takes
 * effect only in a new helper.
 */
package com.calvotro.imoney.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.calvotro.imoney.R;

/**
 * 计算主界面键盘按键的声音效果
 */
public class KeyboardSoundHelper {
    private SoundPool soundPool;
    private int soundId;
    private int hapticType;
    private Context context;
    private View view;
    public KeyboardSoundHelper(Context context, View view){
        this.context = context;
        this.view = view;
        // At most one stream plays, so a press during a click that is still playing stops the
        // older stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        //按键音效 加载音频资源
        switch (SharedPreferencesHelper.getSoundType(this.context)){
            case 0:
                soundId = -1;
                break;
            case 1:
                soundId = soundPool.load(this.context, R.raw.effect1, 1);
                break;
            case 2:
                soundId = soundPool.load(this.context, R.raw.effect2, 1);
                break;
            case 3:
                soundId = soundPool.load(this.context, R.raw.effect3, 1);
                break;
            case 4:
                soundId = soundPool.load(this.context, R.raw.effect4, 1);
                break;
            case 5:
                soundId = soundPool.load(this.context, R.raw.effect5, 1);
                break;
            case 6:
                soundId = soundPool.load(this.context, R.raw.effect6, 1);
                break;
            default:
                soundId = soundPool.load(this.context, R.raw.effect1, 1);
                break;
        }
        //震动反馈 获取震动设置
        switch (SharedPreferencesHelper.getHapticFeedbackType(this.context)){
            // Only setting 1 turns on the keyboard-tap vibration. 0 and unknown values store -1,
            // meaning no vibration.
            case 0://不震动
                hapticType = -1;
                break;
            case 1://按键震动
                hapticType = HapticFeedbackConstants.KEYBOARD_TAP;
                break;
            default:
                hapticType = -1;
                break;
        }
    }


    /**
     * Frees the SoundPool and its sample; the screen calls it before it replaces the helper.
     */
    public void release(){
        soundPool.release();
    }

    public void play(){
        //播放音频
        if(soundId!=-1){
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
        //震动
        if(hapticType!=-1){
            // FLAG_IGNORE_GLOBAL_SETTING vibrates even when the system touch-feedback setting is
            // off.
            view.performHapticFeedback(hapticType, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }
}
