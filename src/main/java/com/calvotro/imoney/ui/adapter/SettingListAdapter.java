/*
 * Backs a settings list: the caller passes an array of setting-type codes to setSettingTypes, and
 * getView draws one row per code. Each row gets a title, a value label and a click listener for
 * that setting. A tap either starts another screen, shows an app-lock prompt, or opens a chooser
 * dialog; the sound and haptic choosers save the choice through SharedPreferencesHelper and update
 * the row's label at once. Style, sound and haptic labels come from preferences each time a row is
 * bound, used as indexes into string arrays loaded once in the constructor. Several handlers cast
 * the context to SettingActivity, BaseActivity or Activity, so the adapter must be built with such
 * an activity.
 */
package com.calvotro.imoney.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvotro.imoney.R;

import com.calvotro.clover_app.UnLockCheckController;
import com.calvotro.imoney.net.NetController;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.activity.BaseActivity;
import com.calvotro.imoney.ui.activity.CustomMoneyListActivity;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.activity.SelectStyleActivity;
import com.calvotro.imoney.ui.activity.SetWidgetsActivity;
import com.calvotro.imoney.ui.activity.SettingActivity;
import com.calvotro.imoney.ui.activity.WebViewActivity;
import com.calvotro.imoney.ui.activity.WelcomeActivity;
import com.calvotro.imoney.utils.SharedPreferencesHelper;

public class SettingListAdapter extends BaseAdapter
{
    /**
     * Codes placed in the array given to setSettingTypes; each one picks a case in getView.
     * SETTING_TYPE_SEPARATOR has no case of its own, so the default branch draws it as a blank row
     * with no listener.
     */
    public static final int SETTING_TYPE_SEPARATOR = 1;
    public static final int SETTING_TYPE_COLLCTED = 2;
    public static final int SETTING_TYPE_CUSTOM = 3;
    public static final int SETTING_TYPE_VERSION = 4;
    public static final int SETTING_TYPE_BACKGROUND = 5;
    public static final int SETTING_TYPE_WIDGET = 6;
    public static final int SETTING_TYPE_STYLE = 7;
    public static final int SETTING_TYPE_SHOW_WELCOME = 8;

    public static final int SETTING_TYPE_SOUND = 9;
    public static final int SETTING_TYPE_HAPTIC = 10;
    public static final int SETTING_TYPE_USER_AGENT = 11;
    public static final int SETTING_TYPE_PRIVACY = 12;

    /**
     * Labels for the choices of the style, haptic and sound settings. The stored int for each
     * setting is used directly as an index, so a stored value outside an array's range throws
     * ArrayIndexOutOfBoundsException when that row is bound.
     */
    String[] mStyleTypes;
    /**
     * Holds the value last read from preferences when a style row was bound; it is written and
     * read only inside getView.
     */
    int mStyleType;
    String[] mHapticTypes;
    int mHapticType;
    String[] mSoundTypes;
    int mSoundType;

    Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Ordered row codes, one per row. While this is null the list has no rows.
     */
    int[] mSettingTypes;

    /**
     * Loads the three label arrays once. The sound and haptic arrays use the same resources that
     * their chooser dialogs list, so a dialog index 'which' lines up with an entry here.
     */
    public SettingListAdapter(Context ctx)
    {
        mContext = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
        mStyleTypes = mContext.getResources().getStringArray(2130903040);
        mSoundTypes = mContext.getResources().getStringArray(2130903047);
        mHapticTypes = mContext.getResources().getStringArray(2130903046);
    }

    @Override
    public int getCount()
    {
        // Reports zero rows until a type array is set. A list with zero rows asks for no views, so
        // getView's null guard is not reached in normal use.
        if (mSettingTypes != null)
        {
            return mSettingTypes.length;
        }

        return 0;
    }

    /**
     * Stores a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder
    {
        public TextView titleText;
        public TextView valueText;
        public LinearLayout container;
    }

    /**
     * Returns the same array that was passed to setSettingTypes, not a copy. Changing its entries
     * changes the rows the next time they are bound.
     */
    public int[] getSettingTypes()
    {
        return mSettingTypes;
    }

    /**
     * Rows carry no item object or id, since everything a row needs comes from its type code. This
     * method and getItemId return fixed values.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Returns null when no types are set. getCount reports zero in that state, so a list
        // should not ask for a view.
        if (mSettingTypes == null)
        {
            return null;
        }

        View view;
        final ViewHolder holder;

        // A new row is inflated with a null parent, so the root's layout parameters are not
        // resolved against the list. The holder is then stored as the tag for reuse.
        if (convertView == null)
        {
            view = mLayoutInflater.inflate(2131492996, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.valueText = (TextView) view.findViewById(2131296706);
            holder.container = (LinearLayout) view.findViewById(2131296876);
            view.setTag(holder);
        } else
        {
            // A recycled row still holds the texts and listener of the setting it showed before.
            // Every case below sets the title, the value and the listener again, so nothing
            // carries over from one setting to another.
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // position indexes mSettingTypes, and getCount keeps it below the array's length.
        int settingType = mSettingTypes[position];
        // container is emptied on every bind; no case adds views to it.
        holder.container.removeAllViews();
        switch (settingType)
        {
            case SETTING_TYPE_COLLCTED:
                // collected
                holder.titleText.setText(mContext.getString(2131820782));
                holder.valueText.setText("");
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(mContext, EditCollectActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                break;

            // The unlock state is checked at tap time, not at bind time, so unlocking while the
            // list is visible takes effect on the next tap.
            case SETTING_TYPE_CUSTOM:
                // custom
                holder.titleText.setText(mContext.getString(2131820783));
                holder.valueText.setText("");
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(UnLockCheckController.isAppUnLocked(mContext))
                        {
                            Intent intent = new Intent();
                            intent.setClass(mContext, CustomMoneyListActivity.class);
                            mContext.startActivity(intent);
                        }
                        else
                        {
                            // When the app is locked, a two-button dialog appears. The positive
                            // button cancels it and finishes the host activity, which requires
                            // mContext to be an Activity. The negative button only cancels.
                            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                                    .setMessage(2131820667)
                                    .setPositiveButton(2131820666, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                            ((Activity) mContext).finish();
                                        }
                                    }).setNegativeButton(2131820665, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                        }
                                    }).create();

                            // The negative button's colour is set in onShow because
                            // AlertDialog.getButton returns null until the dialog has been shown.
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
                            {
                                @Override
                                public void onShow(DialogInterface arg0)
                                {
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mContext.getResources().getColor(2131099956));
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
                break;

            case SETTING_TYPE_VERSION:
                // version
                holder.titleText.setText(mContext.getString(2131820788));
                // The value label is fixed text set here, not read from the installed package.
                holder.valueText.setText("0.2.1");
                // A tap asks for update info even for an ignored version; with none newer the
                // activity shows the "latest version" message.
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NetController.getInstance(mContext).requestUpdateInfo(true);
                    }
                });
                break;
            case SETTING_TYPE_BACKGROUND:
                holder.titleText.setText(mContext.getString(2131820781));
                holder.valueText.setText("");
                // items is final so that the listener can capture it. It is read when the row is
                // bound, and its order must match the switch below: index 0 picks an image, index
                // 1 clears the custom background.
                final String[] items = mContext.getResources().getStringArray(2130903041);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(2131820781)).setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case 0:
                                        Intent intent = new Intent();

                                        // Below KitKat, a GET_CONTENT picker for any type is used.
                                        // From KitKat on, OPEN_DOCUMENT is used for images, with
                                        // multiple selection allowed and the persistable-grant
                                        // flag set, so the receiver can keep access to the result.
                                        // The result comes back to SettingActivity with request
                                        // code 11.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                                        {
                                            intent = new Intent();
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.setType("*/*");
                                        } else
                                        {
                                            intent.setType("image/*");
                                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                        }
                                        ((SettingActivity) mContext).startActivityForResult(intent, 11);
                                        break;
                                    case 1:
                                        // Clears the stored background file first and only then
                                        // posts a style-change message through Presenter, so the
                                        // value is already cleared by the time anything reads it
                                        // after the post.
                                        SharedPreferencesHelper.setCustomBackgroundFile(mContext, null);
                                        Presenter.postStyleChangeMessage();
                                        break;
                                }
                            }
                        })
                                .setNegativeButton(mContext.getString(2131820591), null).show();
                    }
                });
                break;

            case SETTING_TYPE_STYLE:
                holder.titleText.setText(mContext.getString(2131820787));
                // The style label is set only when the row is bound; a tap does not change it in
                // place. A new value appears only when the row is bound again after
                // SelectStyleActivity returns, with request code 1.
                mStyleType = SharedPreferencesHelper.getStyleType(mContext);
                holder.valueText.setText(mStyleTypes[mStyleType]);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, SelectStyleActivity.class);
                        ((BaseActivity) mContext).startActivityForResult(intent, 1);
                    }
                });
                break;
            case SETTING_TYPE_WIDGET:
                holder.titleText.setText(mContext.getString(2131820789));
                holder.valueText.setText("");
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SetWidgetsActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                break;

            case SETTING_TYPE_SHOW_WELCOME:
                holder.titleText.setText(mContext.getString(2131820785));
                holder.valueText.setText("");
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, WelcomeActivity.class);
                        // Starts the welcome screen for a result, with the extra ARG_START_FROM
                        // set to 1 and request code 1. The style row uses the same request code.
                        intent.putExtra("ARG_START_FROM", 1);
                        ((BaseActivity) mContext).startActivityForResult(intent, 1);
                    }
                });
                break;

            case SETTING_TYPE_SOUND:
                holder.titleText.setText(mContext.getString(2131820786));
                // The stored sound index is read on each bind; for example, a stored 2 shows
                // mSoundTypes[2].
                mSoundType = SharedPreferencesHelper.getSoundType(mContext);
                holder.valueText.setText(mSoundTypes[mSoundType]);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(2131820786)).setItems(2130903047, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // which is both the value saved and the label index, because the
                                // dialog lists the same array as mSoundTypes. Tapping item 1
                                // stores 1 and sets the label to mSoundTypes[1] right away,
                                // without waiting for a rebind.
                                SharedPreferencesHelper.setSoundType(mContext, which);
                                holder.valueText.setText(mSoundTypes[which]);
                                dialog.dismiss();
                            }
                        })
                                .setNegativeButton(mContext.getString(2131820591), null).show();
                    }
                });
                break;

            case SETTING_TYPE_HAPTIC:
                holder.titleText.setText(mContext.getString(2131820784));
                mHapticType = SharedPreferencesHelper.getHapticFeedbackType(mContext);
                holder.valueText.setText(mHapticTypes[mHapticType]);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new AlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(2131820784)).setItems(2130903046, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Follows the same flow as the sound row, using the haptic
                                // preference and the mHapticTypes labels.
                                SharedPreferencesHelper.setHapticFeedbackType(mContext, which);
                                holder.valueText.setText(mHapticTypes[which]);
                                dialog.dismiss();
                            }
                        })
                                .setNegativeButton(mContext.getString(2131820591), null).show();
                    }
                });
                break;

            case SETTING_TYPE_USER_AGENT:
                // The title is set straight from a resource id. A null value text shows as an
                // empty label, just as an empty string would.
                holder.titleText.setText(2131820639);
                holder.valueText.setText(null);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // The URL is fetched from NetController on each tap, not at bind time. The
                        // page title reuses the row's title string.
                        intent.putExtra("ARG_URL", NetController.getInstance(mContext).getUserAgentUrl());
                        intent.putExtra("ARG_TITLE", mContext.getString(2131820639));
                        mContext.startActivity(intent);
                    }
                });
                break;
            case SETTING_TYPE_PRIVACY:
                holder.titleText.setText(2131820638);
                holder.valueText.setText(null);
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        // Works like the previous row, but uses getPrivacyUrl and this row's
                        // title.
                        intent.putExtra("ARG_URL", NetController.getInstance(mContext).getPrivacyUrl());
                        intent.putExtra("ARG_TITLE", mContext.getString(2131820638));
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Types with no case, including SETTING_TYPE_SEPARATOR, land here and clear the title,
            // value and listener that a recycled view may hold.
            default:
                holder.titleText.setText("");
                holder.valueText.setText("");
                view.setOnClickListener(null);
                break;
        }

        return view;
    }

    /**
     * Replaces the row codes and returns this for chaining. It does not call notifyDataSetChanged,
     * so a list that already shows this adapter needs that call before it redraws.
     */
    public SettingListAdapter setSettingTypes(int[] types)
    {
        mSettingTypes = types;
        return this;
    }
}
