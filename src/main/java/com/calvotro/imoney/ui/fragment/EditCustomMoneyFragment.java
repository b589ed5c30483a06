/*
 * Edits one custom currency record held in moneyData, which is created empty when no argument
 * supplied one. Each input's watcher writes its value back into the record, rebuilds the "1 base =
 * rate symbol" line and re-checks completeness, which is reported to an OnSaveReadyListener. The
 * base currency is not typed in: tapping the base row opens SelectMoneyActivity, and setBaseSymbol
 * applies a chosen base. save() stores the record as JSON in the custom-money preferences under
 * its id, and in mode 2 delete() removes that entry and its matching item from the collected list;
 * both then finish the host activity.
 */
package com.calvotro.imoney.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.CustomMoneyData;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.ui.activity.SelectMoneyActivity;
import com.calvotro.imoney.ui.adapter.ColorPickerAdapter;
import com.calvotro.imoney.ui.views.AllCapTransformationMethod;
import com.calvotro.imoney.utils.SharedPreferencesHelper;
import com.google.gson.Gson;

import java.util.List;

public class EditCustomMoneyFragment extends BaseFragment {
	@BindView(R.id.text_icon)
	TextView mImageIcon;
	@BindView(R.id.text_rate)
	TextView mTextRate;
	@BindView(R.id.view_rate)
	LinearLayout mViewRate;
	@BindView(R.id.view_base)
	LinearLayout mViewBase;
	@BindView(R.id.edit_symbol)
	EditText mEditSymbol;
	@BindView(R.id.edit_name)
	EditText mEditName;
	@BindView(R.id.text_base)
	TextView mTextBase;
	@BindView(R.id.edit_rate)
	EditText mEditRate;
	@BindView(R.id.button_delete)
	Button mButtonDelete;

	@BindView(R.id.recycler_color)
	RecyclerView mRecyclerColor;

	ColorPickerAdapter colorAdapter;

	/**
	 * May stay null; notifySaveReady then drops readiness changes silently.
	 */
	OnSaveReadyListener saveReadyListener;

	private CustomMoneyData moneyData;
	String baseSymbol;

	/**
	 * Read from "param1_mode"; 2 shows the delete button and is the only value delete() acts on,
	 * while the one-argument newInstance leaves it at 0.
	 */
	int mode;
	/**
	 * Palette loaded from resources; the record's color is an index into this array, not a color
	 * value.
	 */
	int[] colors;

	private void setupViews(View view) {
		if(moneyData == null) {
			moneyData = new CustomMoneyData();
		}
		// Reports the starting readiness, which reaches only a listener registered before
		// onCreateView ran.
		checkSaveReady();
		mTextBase.setText(moneyData.getBase());
		mEditName.setText(moneyData.getName());
		mEditRate.setText(String.valueOf(moneyData.getRate()));
		mEditSymbol.setText(moneyData.getSymbol());
		mEditSymbol.setTransformationMethod(new AllCapTransformationMethod());
		// Watchers are attached after the fields are filled, so the initial setText calls above do
		// not fire them.
		mEditSymbol.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String symbol = s.toString();
				// The transformation method only changes what is displayed, so the stored symbol
				// is uppercased here separately.
				moneyData.setSymbol(symbol.toUpperCase());
				if(symbol.length() > 0) {
					mImageIcon.setText(String.valueOf(symbol.charAt(0)).toUpperCase());
				} else {
					mImageIcon.setText("?");
				}
				refreshRatesText();
				checkSaveReady();
			}
		});
		String s = moneyData.getSymbol();
		if(s != null && s.length() > 0) {
			mImageIcon.setText(String.valueOf(s.charAt(0)).toUpperCase());
		} else {
			mImageIcon.setText("?");
		}

		refreshRatesText();

		mEditRate.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field leaves the previous rate in the record rather than resetting
				// it.
				if(s != null && s.length() > 0) {
					String data = s.toString();
					// Text that does not parse, such as a lone "-", falls back to a rate of 1.
					float rate = 1;
					try {
						rate = Float.valueOf(data);
					} catch (NumberFormatException e) {
					}
					moneyData.setRate(rate);
					refreshRatesText();
					checkSaveReady();
				}
			}
		});

		mEditName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				moneyData.setName(s.toString());
				checkSaveReady();
			}
		});

		mTextBase.setText(moneyData.getBase());
		mViewBase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), SelectMoneyActivity.class);
				intent.putExtra("ARG_SYMBOL", moneyData.getBase());
				intent.putExtra("ARG_MODE", 1);
				// Sends a point at the screen's horizontal centre and 58dp below the bottom of the
				// rate row, along with the current base and mode 1.
				intent.putExtra("ARG_POINTX", ViewHelper.getScreenWidth(getContext()) / 2);
				intent.putExtra("ARG_POINTY", mViewRate.getBottom() + ViewHelper.dp2px(58));
				// Started from the activity, so the result with request code 1 reaches the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		if(mode == 2) {
			// mutate() gives this button its own drawable state, so setting the red color does not
			// alter other users of shape_oval.
			GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.shape_oval).mutate();
			drawable.setColor(getContext().getResources().getColor(R.color.myRed));
			mButtonDelete.setBackground(drawable);
			mButtonDelete.setVisibility(View.VISIBLE);
			mButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
				}
			});
		}

		colorAdapter = new ColorPickerAdapter(getContext());
		colors = getContext().getResources().getIntArray(R.array.color_money_list);
		colorAdapter.setColors(colors);
		LinearLayoutManager lm = new LinearLayoutManager(getContext());
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorAdapter.setOnItemClickLitener(new ColorPickerAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.shape_oval).mutate();
				drawable.setColor(colors[position]);
				mImageIcon.setBackground(drawable);
				// Stores the palette position; the actual color is looked up in colors whenever it
				// is needed.
				moneyData.setColor(position);
				colorAdapter.setSelected(position);
				colorAdapter.notifyDataSetChanged();
			}
		});

		int color = moneyData.getColor();
		GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.shape_oval).mutate();
		// The saved index is used unchecked, so it must lie within the palette loaded from
		// R.array.color_money_list.
		drawable.setColor(colors[color]);
		colorAdapter.setSelected(color);
		mImageIcon.setBackground(drawable);

		mRecyclerColor.setLayoutManager(lm);
		mRecyclerColor.setAdapter(colorAdapter);
	}

	public static EditCustomMoneyFragment newInstance(CustomMoneyData customMoneyData) {
		EditCustomMoneyFragment fragment = new EditCustomMoneyFragment();
		Bundle args = new Bundle();
		args.putSerializable("param1", customMoneyData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Ready means base, name and symbol are non-empty and rate is non-zero, the same test save()
	 * uses as its guard.
	 */
	public void checkSaveReady() {
		if(moneyData.getBase() != null && moneyData.getBase().length() != 0
				&& moneyData.getName() != null && moneyData.getName().length() != 0
				&& moneyData.getRate() != 0.0F
				&& moneyData.getSymbol() != null && moneyData.getSymbol().length() != 0) {
			notifySaveReady(true);
		} else {
			notifySaveReady(false);
		}
	}

	public void delete() {
		if(mode == 2) {
			// An id of 0 returns without touching storage and without finishing the activity.
			if(moneyData.getId() == 0) return;
			SharedPreferencesHelper.getCustomMoneyPreference(getContext()).edit().remove(String.valueOf(moneyData.getId())).apply();
			List<MoneyModel> models = SharedPreferencesHelper.getCollectMoneyList(getContext());
			// Only the first custom entry with this id is removed; the loop breaks right after
			// writing the shortened list back.
			for(int i = 0; i < models.size(); i++) {
				MoneyModel moneyModel = models.get(i);
				if(moneyModel.isCustom() && moneyModel.getId() == moneyData.getId()) {
					models.remove(i);
					SharedPreferencesHelper.setCollectMoneyList(getContext(), models);
					break;

				}
			}
			// Runs in mode 2 even when no matching entry was found in the collected list.
			getActivity().finish();
		}
	}

	public String getBaseSymbol() {
		return baseSymbol;
	}

	public OnSaveReadyListener getOnSaveReadyListener() {
		return saveReadyListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			moneyData = (CustomMoneyData) getArguments().getSerializable("param1");
			// getInt returns 0 when the one-argument newInstance supplied no mode.
			mode = getArguments().getInt("param1_mode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View mainView = inflater.inflate(R.layout.page_edit_custom_money, container, false);
		ButterKnife.bind(this, mainView);
		setupViews(mainView);
		return mainView;
	}

	/**
	 * Example: base "USD", rate 7.0 and symbol "ABC" give "1 USD = 7.0 ABC"; an empty symbol shows
	 * "???", and a null base prints as "null".
	 */
	public void refreshRatesText() {
		String s = moneyData.getSymbol();
		if(s != null && s.length() > 0) {
			mTextRate.setText("1 " + moneyData.getBase() + " = "+ moneyData.getRate() + " " + s);
		} else {
			mTextRate.setText("1 " + moneyData.getBase() + " = "+ moneyData.getRate() + " ???");
		}
	}

	public void save() {
		if(moneyData.getBase() == null || moneyData.getBase().length() == 0
				|| moneyData.getName() == null || moneyData.getName().length() == 0
				|| moneyData.getRate() == 0.0F
				|| moneyData.getSymbol() == null || moneyData.getSymbol().length() == 0) {
			// An incomplete record returns silently, leaving the activity open.
			return;
		}
		// save
		SharedPreferencesHelper.getCustomMoneyPreference(getContext()).edit().putString(String.valueOf(moneyData.getId()), new Gson().toJson(moneyData)).apply();
		getActivity().finish();
	}

	/**
	 * Needs the bound views and moneyData, so it only works after onCreateView; it returns this
	 * for chaining.
	 */
	public EditCustomMoneyFragment setBaseSymbol(String baseSymbol) {
		this.baseSymbol = baseSymbol;
		mTextBase.setText(baseSymbol);
		moneyData.setBase(baseSymbol);
		refreshRatesText();
		checkSaveReady();
		return this;
	}


	/**
	 * Register before the view is created to receive the initial readiness from setupViews.
	 */
	public EditCustomMoneyFragment setOnSaveReadyListener(OnSaveReadyListener saveReadyListener) {
		this.saveReadyListener = saveReadyListener;
		return this;
	}


	public interface OnSaveReadyListener {
		void onSaveReady(boolean isReady);
	}
	public void notifySaveReady(boolean isReady) {
		if (saveReadyListener != null) {
			saveReadyListener.onSaveReady(isReady);
		}
	}
	/**
	 * Same as the one-argument factory but also stores the mode that enables deletion.
	 */
	public static EditCustomMoneyFragment newInstance(CustomMoneyData customMoneyData, int mode) {
		EditCustomMoneyFragment fragment = new EditCustomMoneyFragment();
		Bundle args = new Bundle();
		args.putSerializable("param1", customMoneyData);
		args.putInt("param1_mode", mode);
		fragment.setArguments(args);
		return fragment;
	}
}
