/*
 * Shows a searchable list of money symbols grouped under one-letter section header rows, with
 * favourite and custom entries, a side letter index and a pointer arrow, and reports a tapped
 * entry to a listener. It stays registered on the default EventBus from onCreate to onDestroy and
 * rebuilds the adapter's lists on the main thread when a money-list, favourite, custom or style
 * message arrives. sectionIndexMap maps each index label to a list row; insertSectionHeaders or
 * updateSectionIndex rebuild it before the index is drawn or touched. moneyList is only set from
 * MessageMoneyList, so until then searching does nothing.
 */
package com.calvotro.imoney.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_common.ViewHelper;
import com.calvotro.imoney.R;
import com.calvotro.imoney.models.MessageCollectChange;
import com.calvotro.imoney.models.MessageCustomChange;
import com.calvotro.imoney.models.MessageMoneyList;
import com.calvotro.imoney.models.MessageStyleChange;
import com.calvotro.imoney.models.MoneyListModel;
import com.calvotro.imoney.models.MoneyModel;
import com.calvotro.imoney.presenter.Presenter;
import com.calvotro.imoney.ui.adapter.SelectListAdapter;
import com.calvotro.imoney.ui.views.PinnedSectionListView;
import com.calvotro.imoney.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectFragment extends BaseFragment {
	/**
	 * Called from the list's item click with a newly built MoneyModel for the tapped row.
	 */
	public interface OnMoneySelectedListener {
		public void onMoneySelected(MoneyModel item);
	}

	@BindView(R.id.wrapper) FrameLayout mWarpper;
	@BindView(R.id.card_view) CardView mCardView;
	@BindView(R.id.container) LinearLayout mContainer;
	@BindView(R.id.editSearch) EditText mEditSearch;
	@BindView(R.id.listSelect) PinnedSectionListView mListSelect;
	@BindView(R.id.imageIndex) ImageView mImageIndex;

	private ViewGroup rootView;
	private ImageView arrowView;
	/**
	 * Screen point the arrow should aim at; x of 0 selects a right-edge arrow placed at height y,
	 * any other x a top or bottom arrow placed at x.
	 */
	private Point arrowPoint;
	private OnMoneySelectedListener moneySelectedListener;
	private SelectListAdapter listAdapter;
	/**
	 * Full list with the header rows inserted into it; null until the first MessageMoneyList.
	 */
	List<MoneyListModel> moneyList;
	List<MoneyListModel> customList;
	List<MoneyModel> collectList;
	private String currentSymbol;
	boolean firstVisibleHint = true;
	/**
	 * Maps an index label ("★", "#" or a first letter) to the adapter row its section starts at.
	 */
	Map<String, Integer> sectionIndexMap;

	public void clearSearch() {
		if (mEditSearch != null) {
			mEditSearch.setText("");
		}
	}

	public Point getArrowPoint() {
		return arrowPoint;
	}

	public String getCurrentSymble() {
		return currentSymbol;
	}

	public OnMoneySelectedListener getOnMoneySelectedListener() {
		return moneySelectedListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; EventBus throws if the same object is
		// registered twice.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated and set up once and kept across view recreation, so initViews
		// runs only the first time.
		if (rootView == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select, container, false);
			ButterKnife.bind(this, rootView);
			initViews(inflater, container, rootView);
		} else {
			// A view can have only one parent, so it is detached from the old container before
			// being returned again.
			ViewGroup viewParent = (ViewGroup) rootView.getParent();
			if (viewParent != null) {
				viewParent.removeView(rootView);
			}
			ButterKnife.bind(this, rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageColloetChange(MessageCollectChange message) {
		collectList = SharedPreferencesHelper.getCollectMoneyList(getContext());
		// While searching, only the favourites that match the search are shown, as the search does.
		String s = mEditSearch.getText().toString();
		listAdapter.setCollectSymbolList(s.length() > 0 ? Presenter.getMoneyModelByMoneyList(getContext(), Presenter.searchMoneyList(Presenter.getMoneyListModelByMoneys(getContext(), collectList), s)) : collectList);
		listAdapter.resetDisplayList();
		listAdapter.notifyDataSetChanged();
		updateSectionIndex(moneyList);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageCustomChange(MessageCustomChange message) {
		customList = Presenter.getCustomMoneyListModel(getContext());
		listAdapter.setCustomDataList(customList);
		listAdapter.resetDisplayList();
		listAdapter.notifyDataSetChanged();
		updateSectionIndex(moneyList);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageMoneyData(MessageMoneyList message) {
		// A symbol set before the first data was not checked or scrolled to; it is at the end.
		String symbol = currentSymbol;
		// Clearing the field stops setCurrentSymble's equality check from returning early, so the
		// saved symbol is really checked and scrolled to once rows exist.
		if (moneyList == null) {
			currentSymbol = null;
		}
		collectList = SharedPreferencesHelper.getCollectMoneyList(getContext());
		customList = Presenter.getCustomMoneyListModel(getContext());
		// Copying keeps the header rows inserted below out of the message's own list.
		moneyList = new ArrayList<MoneyListModel>(message.getResultList());
		// Headers go in before the adapter receives the list; this also rebuilds sectionIndexMap
		// for the new data.
		insertSectionHeaders(moneyList);
		listAdapter.setDataList(moneyList);
		listAdapter.setCustomDataList(customList);
		listAdapter.setCollectSymbolList(collectList);
		listAdapter.resetDisplayList();
		listAdapter.notifyDataSetChanged();
		setCurrentSymble(symbol);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageStyleChange(MessageStyleChange message) {
		// Messages can arrive while detached, when getResources and the style calls cannot be
		// used.
		if (!isAdded()) {
			return;
		}
		drawSectionIndex();
		mListSelect.cleanRecycleView();
		styleController.setViewBackground(mCardView, 3);
		styleController.setTextStyle(mEditSearch, 0);
		styleController.setViewBackground(mEditSearch, 8);
		this.mEditSearch.setHintTextColor(getResources().getColor(styleController.getColorResByType(4)));
		Drawable leftDrawable = getResources().getDrawable(styleController.getImageResByType(7));
		this.mEditSearch.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		listAdapter.resetDisplayList();
		// Setting the adapter again makes the list recreate every row with the new style.
		mListSelect.setAdapter(listAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public SelectFragment setArrowPoint(Point point) {
		arrowPoint = point;
		showArrow(arrowPoint);
		return this;
	}

	public SelectFragment setCurrentSymble(String currentSymble) {
		// Asking for the symbol already set does nothing, not even re-checking its row.
		if (this.currentSymbol != null && this.currentSymbol.equals(currentSymble)) {
			return this;
		}
		this.currentSymbol = currentSymble;
		if (currentSymbol != null && listAdapter != null) {
			// A symbol not in the displayed list gives row 0.
			int idx = indexOfSymbol(listAdapter.getDisplayDataList(), currentSymbol);
			mListSelect.setItemChecked(idx, true);
			// Scrolls to one row above the checked one, so the row before it stays in view: a
			// match at row 5 is checked and row 4 becomes the top.
			if (idx > 0)
				idx--;
			mListSelect.setSelection(idx);
		}
		return this;
	}

	public SelectFragment setOnMoneySelectedListener(OnMoneySelectedListener listener) {
		moneySelectedListener = listener;
		return this;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && firstVisibleHint) {
			firstVisibleHint = false;
		}
	}

	private void drawSectionIndex() {
		// Before layout the view measures 0, and Bitmap.createBitmap rejects a zero width or
		// height; initViews posts a later call for that case.
		if (mImageIndex.getWidth() == 0 || mImageIndex.getHeight() == 0) {
			return;
		}

		Paint textBackPaint = new Paint();
		textBackPaint.setAlpha(100);

		final Paint textPaint = new Paint();
		textPaint.setColor(getResources().getColor(styleController.getColorResByType(1)));
		textPaint.setTextSize(ViewHelper.sp2px(12));
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		Bitmap indexBitmap = Bitmap.createBitmap(mImageIndex.getWidth(), mImageIndex.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(indexBitmap);

		final List<String> indexList = new ArrayList<String>();
		// Label order is ★ (only with favourites), # (only with custom entries), then A to Z,
		// matching the order of the sections in sectionIndexMap.
		if (collectList != null && collectList.size() > 0) {
			indexList.add("★");
		}
		if (customList != null && customList.size() > 0) {
			indexList.add("#");
		}
		final String c = "abcdefghijklmnopqrstuvwxyz";
		for (int i = 0; i < 26; i++) {
			indexList.add(String.valueOf(c.charAt(i)).toUpperCase());
		}
		// Integer division happens before the float conversion: a 560-pixel view with 28 labels
		// gives a step of 20.
		float step = mImageIndex.getHeight() / indexList.size();
		for (int i = 0; i < indexList.size(); i++) {
			// Each label is centred horizontally with its baseline at the bottom of its slot, so
			// label 0 sits on y 20 when step is 20.
			canvas.drawText(indexList.get(i), mImageIndex.getWidth() / 2, step * i + step, textPaint);
		}
		mImageIndex.setImageBitmap(indexBitmap);
		mImageIndex.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Turns the touch height into a label slot: with a 560-pixel view, 28 labels and
				// no padding, y 45 gives 45 / 20 = slot 2.
				int y = (int) ((event.getY() - v.getPaddingTop() - v.getPaddingBottom()) / (v.getHeight() / indexList.size()));
				if (y >= 0 && y < indexList.size()) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						if (sectionIndexMap != null) {
							mListSelect.setSelection(sectionIndexMap.get(indexList.get(y)));
						}
						break;
					default:
						break;
					}
				}
				// Consuming every event keeps the MOVE events coming, so dragging along the index
				// keeps scrolling the list.
				return true;
			}
		});
	}

	private void initViews(LayoutInflater inflater, ViewGroup container, View rootView) {
		listAdapter = new SelectListAdapter(getContext());
		SelectListAdapter searchListAdapter = new SelectListAdapter(getContext());
		// Keeps collectList and the index in step when the adapter changes a favourite itself,
		// without waiting for a MessageCollectChange.
		listAdapter.setStarChangeListener(new SelectListAdapter.OnStarChangeListener() {
			@Override
			public void onStarChanged(List<MoneyModel> newStars) {
				collectList = newStars;
				updateSectionIndex(moneyList);
			}
		});
		mListSelect.setAdapter(listAdapter);
		mListSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows of view type 0 are reported; taps on rows of any other type are
				// ignored.
				if (moneySelectedListener != null && listAdapter.getItemViewType(position) == 0) {
					// An id of 0 builds the model from the symbol alone; any other id is passed
					// along with the symbol.
					MoneyModel item = listAdapter.getDisplayDataList().get(position).getId() == 0 ? new MoneyModel(listAdapter.getDisplayDataList().get(position).getSymbol())
							: new MoneyModel(listAdapter.getDisplayDataList().get(position).getId(),
									listAdapter.getDisplayDataList().get(position).getSymbol());
					moneySelectedListener.onMoneySelected(item);
				}
			}
		});

		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Before the list data has come there is nothing to search or show.
				if (moneyList == null) {
					return;
				}
				// A non-empty search filters main, custom and favourite lists by the same text and
				// hides the letter index.
				if (s != null && s.length() > 0) {
					List<MoneyListModel> result = Presenter.searchMoneyList(moneyList, s.toString());
					// The filtered list gets its own header rows, which also replaces
					// sectionIndexMap with positions in the filtered list.
					insertSectionHeaders(result);
					listAdapter.setDataList(result);
					listAdapter.setCustomDataList(Presenter.searchMoneyList(customList, s.toString()));
					listAdapter.setCollectSymbolList(Presenter
							.getMoneyModelByMoneyList(getContext(), Presenter.searchMoneyList(Presenter.getMoneyListModelByMoneys(getContext(), collectList), s.toString())));
					listAdapter.resetDisplayList();
					listAdapter.notifyDataSetChanged();
					mImageIndex.setVisibility(View.INVISIBLE);
				} else {
					// moneyList already holds its header rows, so only the positions are
					// recomputed and the index redrawn, without inserting headers again.
					updateSectionIndex(moneyList);
					listAdapter.setDataList(moneyList);
					listAdapter.setCustomDataList(customList);
					listAdapter.setCollectSymbolList(collectList);
					listAdapter.resetDisplayList();
					listAdapter.notifyDataSetChanged();
					mImageIndex.setVisibility(View.VISIBLE);
				}
			}
		});

		// Posting runs the drawing after the view has been laid out and has a size.
		mImageIndex.post(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				drawSectionIndex();
			}
		});

		// Its return value is not used; list data is taken from MessageMoneyList in
		// onMessageMoneyData.
		Presenter.getMoneyListModel(getContext());
		// A point set before the view existed was ignored by showArrow because mWarpper was null,
		// so it is applied here.
		if (arrowPoint != null) {
			showArrow(arrowPoint);
		}

		styleController.setViewBackground(mCardView, 3);
		styleController.setTextStyle(mEditSearch, 0);
		styleController.setViewBackground(mEditSearch, 8);
		this.mEditSearch.setHintTextColor(getResources().getColor(styleController.getColorResByType(4)));
		Drawable leftDrawable = getResources().getDrawable(styleController.getImageResByType(7));
		this.mEditSearch.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
	}

	/**
	 * Returns the first row whose symbol matches, skipping null rows, and 0 when the symbol or
	 * list is null or nothing matches.
	 */
	private int indexOfSymbol(List<MoneyListModel> list, String symbol) {
		if (symbol == null || list == null) {
			return 0;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null && list.get(i).getSymbol().equals(symbol)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Inserts a header row before the first item of each first letter and records its row: AUD,
	 * CAD, CNY with no favourites or customs becomes A, AUD, C, CAD, CNY, with A at 0 and C at 2.
	 */
	private void insertSectionHeaders(List<MoneyListModel> list) {
		int i = 0;
		int starOffset = 0;
		int customOffset = 0;
		// Each of these sections adds its item count plus one row ahead of the main list; 3
		// favourites add an offset of 4.
		if (collectList != null && collectList.size() > 0) {
			starOffset = collectList.size() + 1;
		}
		if (customList != null && customList.size() > 0) {
			customOffset = customList.size() + 1;
		}
		sectionIndexMap = new HashMap<String, Integer>();
		for (i = 0; i < list.size(); i++) {
			String head = list.get(i).getSymbol().substring(0, 1);
			if (sectionIndexMap.get(head) == null) {
				sectionIndexMap.put(head, i + starOffset + customOffset);
				// Inserting at i shifts the current item to i + 1, where the next pass finds its
				// letter already mapped and skips it.
				list.add(i, new MoneyListModel(head));
			}
		}
		// The favourites section starts at row 0, and the custom section starts right after it.
		if (starOffset != 0) {
			sectionIndexMap.put("★", 0);
		}
		if (customOffset != 0) {
			sectionIndexMap.put("#", starOffset);
		}
	}

	private void showArrow(Point point) {
		if (mWarpper == null || point == null) {
			return;
		}
		int x = point.x;
		int y = point.y;
		// Each call replaces the previous arrow instead of adding a second one.
		mWarpper.removeView(arrowView);
		arrowView = new ImageView(getContext());
		// A right-edge arrow 7 dp wide and 15 dp high; the top margin of y minus 7 dp centres it
		// on y.
		if (x == 0) {
			arrowView.setImageResource(styleController.getImageResByType(11));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewHelper.dp2px(7), ViewHelper.dp2px(15));
			params.gravity = Gravity.RIGHT;
			params.topMargin = y - ViewHelper.dp2px(7);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				params.rightMargin = ViewHelper.dp2px(5);
			} else {
				params.rightMargin = ViewHelper.dp2px(7);
			}
			mWarpper.addView(arrowView, params);
		} else {
			int screenHeight = ViewHelper.getAppScreenHeight(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewHelper.dp2px(30), ViewHelper.dp2px(10));
			// A 30 dp wide arrow is centred on x by subtracting half its width, then moved 20 more
			// pixels to the left.
			params.leftMargin = x - ViewHelper.dp2px(15) - 20;
			// A point in the upper half of the app screen gets an arrow at the top; a lower one
			// gets a bottom-aligned arrow with another image.
			if (y <= screenHeight * 0.5) {
				arrowView.setImageResource(styleController.getImageResByType(9));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					params.topMargin = ViewHelper.dp2px(3);
				}
			} else {
				params.gravity = Gravity.BOTTOM;
				arrowView.setImageResource(styleController.getImageResByType(10));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					params.bottomMargin = ViewHelper.dp2px(3);
				}
			}
			mWarpper.addView(arrowView, params);
		}
	}

	/**
	 * Same positions as insertSectionHeaders, but for a list that already holds its header rows,
	 * so the first item with each letter is its header.
	 */
	private void updateSectionIndex(List<MoneyListModel> list) {
		int i = 0;
		int starOffset = 0;
		int customOffset = 0;
		if (collectList != null && collectList.size() > 0) {
			starOffset = collectList.size() + 1;
		}
		if (customList != null && customList.size() > 0) {
			customOffset = customList.size() + 1;
		}
		sectionIndexMap = new HashMap<String, Integer>();
		for (i = 0; i < list.size(); i++) {
			String head = list.get(i).getSymbol().substring(0, 1);
			if (sectionIndexMap.get(head) == null) {
				sectionIndexMap.put(head, i + starOffset + customOffset);
			}
		}
		if (starOffset != 0) {
			sectionIndexMap.put("★", 0);
		}
		if (customOffset != 0) {
			sectionIndexMap.put("#", starOffset);
		}
		// The index is redrawn because the ★ and # labels depend on whether favourites and custom
		// entries now exist.
		drawSectionIndex();
	}
}
