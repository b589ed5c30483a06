/*
 * Shows the settings screen as a ListView whose adapter receives an array of eleven setting types,
 * styles the toolbar, and asks NetController for update info on creation. Results come back in two
 * ways. onActivityResult stores a picked background URI, or closes the screen with RESULT_OK.
 * Update info arriving through EventBus reaches onMessageUpdate on the main thread.
 */
package com.calvotro.imoney.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.models.CSMessageUpdateInfo;
import com.calvotro.imoney.R;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.adapter.SettingListAdapter;
import com.calvotro.imoney.utils.SharedPreferencesHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends SwipeBaseActivity {
    @BindView(R.id.list_setting)
    ListView mListSetting;
    SettingListAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.setting));
        initSettings();
        // automatic check: a newer version that was not ignored comes back to onMessageUpdate
        NetController.getInstance(this).requestUpdateInfo(false);
    }

    private void initSettings() {
        settingAdapter = new SettingListAdapter(this);
        settingAdapter.setSettingTypes(new int[]{SettingListAdapter.SETTING_TYPE_COLLCTED,
                SettingListAdapter.SETTING_TYPE_CUSTOM,
                SettingListAdapter.SETTING_TYPE_WIDGET,
                SettingListAdapter.SETTING_TYPE_STYLE,
                SettingListAdapter.SETTING_TYPE_BACKGROUND,
                SettingListAdapter.SETTING_TYPE_SOUND,
                SettingListAdapter.SETTING_TYPE_HAPTIC,
                SettingListAdapter.SETTING_TYPE_SHOW_WELCOME,
                SettingListAdapter.SETTING_TYPE_USER_AGENT,
                SettingListAdapter.SETTING_TYPE_PRIVACY,
                SettingListAdapter.SETTING_TYPE_VERSION});
        mListSetting.setAdapter(settingAdapter);
        styleController.setToolBarStyle(toolbar, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 carries a picked image. On RESULT_OK its URI string is saved as the custom
        // background, and then a style-change message is posted through Presenter.
        if(requestCode == 11){
            if(resultCode == RESULT_OK){
                // A result without an Intent or its URI leaves the stored background unchanged.
                if(data == null || data.getData() == null){
                    return ;
                }
                // The picker grants a persistable permission; taking it keeps the image readable
                // after a restart.
                getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SharedPreferencesHelper.setCustomBackgroundFile(this, data.getData().toString());
                Presenter.postStyleChangeMessage();
            }
        }else if(requestCode == 1){
            if(resultCode==RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Acts only while the screen is at least RESUMED. An update event that arrives while the
     * screen is in the background is not stored, so it is dropped rather than handled later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUpdate(CSMessageUpdateInfo updateInfo){
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            NetController.getInstance(this).dealWithUpdateEvent(this, updateInfo);
        }
    }
}
