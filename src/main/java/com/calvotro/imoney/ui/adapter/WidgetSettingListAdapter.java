/*
 * Shows a list of widget settings, one row per entry in an int array of setting types, and writes
 * the user's choices into a shared WidgetInfo. Color and transparency choices are applied at once
 * to a preview view group: the background view found inside it gets a drawable and an alpha, and
 * every TextView inside it is recolored by a recursive walk. setSettingTypes supplies the rows,
 * and the list is empty until it is called. setPreviewView has to be called before a color row is
 * bound, because binding that row writes straight to the background view. Toggling the custom
 * money list switch replaces the type array and refreshes the list, so the money list row appears
 * or disappears.
 */
package com.calvotro.imoney.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.calvotro.imoney.R;

import com.calvotro.imoney.models.WidgetInfo;
import com.calvotro.imoney.models.WidgetStyle;
import com.calvotro.imoney.ui.activity.BaseActivity;
import com.calvotro.imoney.ui.activity.EditCollectActivity;
import com.calvotro.imoney.ui.widget.WidgetConvert;

import java.io.Serializable;

public class WidgetSettingListAdapter extends BaseAdapter implements Serializable {

    /**
     * Values held in mSettingTypes, and each one selects a branch in getView.
     */
    public static final int SETTING_TYPE_MONEYLIST = 1, SETTING_TYPE_WIDGET_COLOR = 2, SETTING_TYPE_BACKGROUND_ALPHA = 3;
    public static final int SETTING_TYPE_CUSTOM_MONEYLIST = 4;
    Context mContext;
    /**
     * Row order for the list, and null counts as an empty list.
     */
    int[] mSettingTypes;
    /**
     * Shared settings object that the dialogs and the switch change in place and that the money
     * list row passes on to EditCollectActivity.
     */
    WidgetInfo mWidgetInfo;
    /**
     * Color labels, indexed directly by the widget color value, so a stored color must be a valid
     * index into this array.
     */
    String[] mWidgetColors;
    ViewGroup mPreviewView;
    /**
     * Child of the preview that receives the background drawable and alpha, looked up in
     * setPreviewView.
     */
    View mBackgroundView;
    private LayoutInflater mLayoutInflater;

    public WidgetSettingListAdapter(Context context, WidgetInfo widgetInfo) {
        mContext = context;
        mWidgetInfo = widgetInfo;
        mLayoutInflater = LayoutInflater.from(context);
        mWidgetColors = mContext.getResources().getStringArray(2130903049);
    }

    @Override
    public int getCount() {
        if (mSettingTypes != null) {
            return mSettingTypes.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (mSettingTypes == null) {
            return null;
        }
        final ViewHolder holder;
        // Recycled rows reuse the holder kept in the view tag. Each bind below replaces the title,
        // the value and the click listener, so nothing stale from an earlier row survives.
        if (view == null) {
            holder = new ViewHolder();
            view = mLayoutInflater.inflate(2131492996, null);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.valueView = (TextView) view.findViewById(R.id.value);
            holder.containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        switch (mSettingTypes[i]) {
            case SETTING_TYPE_MONEYLIST:
                holder.titleView.setText(mContext.getString(2131820835));
                holder.valueView.setText("");
                // Opens EditCollectActivity for a result with request code 0. The max count extra
                // is added only when the widget type is 2. mContext has to be a BaseActivity for
                // the cast to work.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, EditCollectActivity.class);
                        intent.putExtra("ARG_TYPE", 1);
                        if (mWidgetInfo.getWidgetType() == 2) {
                            intent.putExtra("ARG_MAX_NUM", WidgetConvert.MAX_NUM);
                        }
                        intent.putExtra("ARG_WIDGET_INFO", mWidgetInfo);
                        ((BaseActivity) mContext).startActivityForResult(intent, 0);
                    }
                });
                break;
            case SETTING_TYPE_WIDGET_COLOR:
                holder.titleView.setText(mContext.getString(2131820836));
                holder.valueView.setText(mWidgetColors[mWidgetInfo.getWidgetStyle().getWidgetColor()]);
                // Binding this row also applies the saved style to the preview, so the preview
                // matches the stored color and alpha whenever the row is drawn.
                mBackgroundView.setBackgroundResource(getBackgrooundResByType(mWidgetInfo.getWidgetStyle().getWidgetColor()));
                // Stored alpha is a percentage, and multiplying by 2.55 maps it onto the 0 to 255
                // drawable range. For example, 50 gives about 127.5, which the int cast truncates
                // to 127.
                mBackgroundView.getBackground().setAlpha((int) ((mWidgetInfo.getWidgetStyle().getBackgroundAlpha())
                        * 2.55));
                traversalView(mPreviewView, getTextColorByType(mWidgetInfo.getWidgetStyle().getWidgetColor()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Single choice dialog with the current color preselected. Picking an item
                        // applies it at once and closes the dialog, and the negative button only
                        // closes it, so there is no separate confirm step.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(2131820836))
                                .setSingleChoiceItems(mWidgetColors,
                                        mWidgetInfo.getWidgetStyle().getWidgetColor(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                                dialogInterface.dismiss();
                                                mWidgetInfo.getWidgetStyle()
                                                        .setWidgetColor(i);
                                                // A new drawable replaces the old one and does not
                                                // keep the earlier alpha, so the stored alpha is
                                                // applied again right after it.
                                                mBackgroundView.setBackgroundResource(
                                                        getBackgrooundResByType(i));
                                                mBackgroundView.getBackground().setAlpha(
                                                        (int) ((mWidgetInfo.getWidgetStyle()
                                                                .getBackgroundAlpha())
                                                                * 2.55));
                                                traversalView(mPreviewView,
                                                        getTextColorByType(i));
                                                // Updates the row's label through the captured
                                                // holder, because the list is not refreshed after
                                                // this change.
                                                holder.valueView.setText(mWidgetColors[i]);
                                            }

                                        })
                                .setNegativeButton(mContext.getString(2131820591), null);
                        builder.show();
                    }
                });

                break;
            case SETTING_TYPE_BACKGROUND_ALPHA:
                holder.titleView.setText(mContext.getString(2131820833));
                holder.valueView.setText(mWidgetInfo.getWidgetStyle().getBackgroundAlpha() + "%");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The positive button has no listener and only closes the dialog, because
                        // each seek bar move is already saved and shown.
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setTitle(mContext.getString(2131820833))
                                .setPositiveButton(mContext.getString(2131820621), null)
                                .create();
                        View seekbarView = mLayoutInflater.inflate(2131492978, null);
                        SeekBar seekBar = (SeekBar) seekbarView.findViewById(R.id.seekbar);
                        final TextView alphaView = (TextView) seekbarView.findViewById(R.id.alpha);
                        // The seek bar progress is read as the same percentage that is stored as
                        // the alpha.
                        seekBar.setProgress(mWidgetInfo.getWidgetStyle().getBackgroundAlpha());
                        alphaView.setText(mWidgetInfo.getWidgetStyle()
                                .getBackgroundAlpha() + "%");
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i,
                                    boolean b) {
                                // Each move writes the alpha into the style and onto the preview
                                // background at once.
                                mWidgetInfo.getWidgetStyle().setBackgroundAlpha(i);
                                alphaView.setText(i + "%");
                                mBackgroundView.getBackground().setAlpha((int) (i * 2.55));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The row's percentage label is updated only when the drag ends,
                                // not on every move.
                                holder.valueView.setText(seekBar.getProgress() + "%");
                            }
                        });

                        dialog.setView(seekbarView);
                        dialog.show();
                    }
                });
                break;
            case SETTING_TYPE_CUSTOM_MONEYLIST:
                holder.titleView.setText(mContext.getString(2131820834));
                holder.valueView.setText("");
                // A new switch is inflated on each bind. The container is cleared first so that a
                // recycled row does not pile up switches.
                final SwitchCompat switchView = (SwitchCompat) mLayoutInflater.inflate(2131492979, null);
                holder.containerLayout.removeAllViews();
                holder.containerLayout.addView(switchView);
                // Setting the checked state before the listener is attached keeps this initial
                // state from running the toggle logic.
                switchView.setChecked(mWidgetInfo.isCustomMoneyList());
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mWidgetInfo.setCustomMoneyList(b);
                        // When the switch is on, the money list row is inserted right after the
                        // switch row. When it is off, only the switch, color and alpha rows
                        // remain. notifyDataSetChanged then binds the rows again.
                        if (b) {
                            mSettingTypes = new int[]{SETTING_TYPE_CUSTOM_MONEYLIST,
                                    SETTING_TYPE_MONEYLIST,
                                    SETTING_TYPE_WIDGET_COLOR,
                                    SETTING_TYPE_BACKGROUND_ALPHA
                            };
                        } else {
                            mSettingTypes = new int[]{SETTING_TYPE_CUSTOM_MONEYLIST,
                                    SETTING_TYPE_WIDGET_COLOR,
                                    SETTING_TYPE_BACKGROUND_ALPHA
                            };
                        }
                        notifyDataSetChanged();
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking anywhere on the row flips the switch, and that runs the
                        // checked-change listener above.
                        switchView.setChecked(!switchView.isChecked());
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Maps a widget color to its background drawable: white and pink each have their own, and any
     * other value falls back to the default.
     */
    final int getBackgrooundResByType(int color) {
        switch (color) {
            case WidgetStyle.WIDGET_COLOR_WHITE:
                return 2131231142;
            case WidgetStyle.WIDGET_COLOR_PINK:
                return 2131231141;
            default:
                return 2131231140;
        }
    }

    /**
     * Picks the preview text color for a widget color, following the same three-way split as the
     * background mapping.
     */
    final int getTextColorByType(int color) {
        switch (color) {
            case WidgetStyle.WIDGET_COLOR_WHITE:
                return mContext.getResources().getColor(2131100010);
            case WidgetStyle.WIDGET_COLOR_PINK:
                return mContext.getResources().getColor(2131099928);
            default:
                return mContext.getResources().getColor(2131099804);
        }
    }

    /**
     * Walks the tree depth first. Nested groups are descended into, and every TextView, including
     * subclasses, gets the color. The root group itself is never recolored.
     */
    public void traversalView(ViewGroup viewGroup, int color) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewGroup) {
                traversalView((ViewGroup) childView, color);
            } else if (childView instanceof TextView) {
                changeTextColor((TextView) childView, color);
            }
        }
    }

    private void changeTextColor(TextView textView, int color) {
        textView.setTextColor(color);
    }

    /**
     * Keeps the caller's array as given, so later changes to it show in the list. Returns this so
     * calls can be chained.
     */
    public WidgetSettingListAdapter setSettingTypes(int[] settingTypes) {
        mSettingTypes = settingTypes;
        return this;
    }

    public int[] getSettingTypes() {
        return mSettingTypes;
    }

    public ViewGroup getPreviewView() {
        return mPreviewView;
    }

    /**
     * A null view clears the preview but leaves mBackgroundView as it was. Otherwise the
     * background child is looked up once here.
     */
    public WidgetSettingListAdapter setPreviewView(ViewGroup mView) {
        mPreviewView = mView;
        if (mView != null) {
            mBackgroundView = mView.findViewById(R.id.widget_background_layout);
        }
        return this;
    }

    /**
     * Caches the row's title, value and container views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView titleView, valueView;
        public LinearLayout containerLayout;
    }
}
