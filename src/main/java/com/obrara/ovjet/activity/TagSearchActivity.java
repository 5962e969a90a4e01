/*
 * Lets the user pick a tag from a list fetched from the server, then either hands it back to the
 * caller (search mode) or asks to confirm a tagging request for the intent's id (tagging mode). It
 * also offers to register the typed keyword as a new tag when nothing matches. onCreate reads the
 * intent, builds the views, then requests the list; mNetworkListener copies the parser's list into
 * mTagList and refreshes the adapter. Typing re-filters mTagList from the parser's full list, and
 * the adapter shows two tags per row below a fixed header row that returns an empty selection.
 * Both confirmation dialogs send their requests through the same listener, and a successful
 * tagging broadcasts the new tag and closes the screen.
 */
package com.obrara.ovjet.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.ovjet.R;
import com.obrara.ovjet.data.Tag;
import com.obrara.ovjet.network.DataParser;
import com.obrara.ovjet.network.NetworkEventListener;
import com.obrara.ovjet.network.NetworkManager;
import com.obrara.ovjet.parser.BaseListParser;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.HangulSearcher;
import com.obrara.ovjet.util.SpannableStringUtil;
import com.obrara.ovjet.widget.ClearableEditText;
import com.obrara.ovjet.widget.CustomAlertDialogBuilder;
import com.obrara.ovjet.widget.FButton;
import com.obrara.ovjet.widget.FTextView;
import com.obrara.ovjet.widget.HeaderView;

import java.util.ArrayList;

public class TagSearchActivity extends BaseActivity {
	private static final String TAG = TagSearchActivity.class.getSimpleName();

	public static final String EXTRA_ID = "ExtraId";
	public static final String EXTRA_TYPE = "ExtraType";
	public static final String EXTRA_CATEGORYID = "ExtraCategory";
	public static final String EXTRA_TAG = "ExtraTag";

	/**
	 * The mode is read with MODE_SEARCH as the default, so a caller that omits this extra gets the
	 * return-a-tag behavior.
	 */
	public static final String EXTRA_MODE = "ExtraMode";
	public static final int MODE_TAGGING = 1;
	public static final int MODE_SEARCH = 2;

	// Number of tags shown per list row
	private static final int ITEM_COUNT = 2;

	private ListView mListView;
	/**
	 * Filtered tags that the adapter draws; the unfiltered source is always mParser.mList, so
	 * clearing this list never loses fetched data.
	 */
	private ArrayList<Tag> mTagList = new ArrayList<Tag>();

	private View mCreateBtn;
	private TextView mRegistName;

	private ClearableEditText mSearchEditText;
	private LinearLayout mTagRegistBtn;
	private FButton mSearchBtn;

	private int mMode;
	private String mType;
	/**
	 * An id of 0 is treated as missing and finishes the activity in loadIntentData.
	 */
	private int mId;
	private int mCategory;

	private TagTwiceAdapter mAdapater;
	private BaseListParser<Tag> mParser;

	private static final int DIALOG_CREATE_TAG = 1;
	private static final int DIALOG_TAGGING = 2;

	/**
	 * Name of the tag chosen in tagging mode; the tagging dialog, the request, the success toast
	 * and the broadcast all read it.
	 */
	private String mTargetTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// loadIntentData must run before request(), because the request uses mType, mId and
		// mParser that it sets.
		loadIntentData();
		initWidgets();
		request();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		mType = intent.getStringExtra(EXTRA_TYPE);
		mId = intent.getIntExtra(EXTRA_ID, 0);
		mCategory = intent.getIntExtra(EXTRA_CATEGORYID, 0);
		mMode = intent.getIntExtra(EXTRA_MODE, MODE_SEARCH);

		// A missing type or an id of 0 closes the screen, and no parser is created in that case.
		if (mType == null || mId == 0) {
			finish();
		} else {
			// Its mList holds the full fetched list and is read both on load and by the text
			// watcher.
			mParser = new BaseListParser<Tag>("tag_list", Tag.class);
		}
	}

	private void initWidgets() {
		setContentView(R.layout.tag_search_activity_layout);

		mListView = (ListView) findViewById(R.id.ListView);
		mListView.setDivider(getResources().getDrawable(R.drawable.i_stamp_line_a));
		mCreateBtn = findViewById(R.id.CreateBtn);
		mRegistName = (TextView) findViewById(R.id.Registration_dec);
		mRegistName.setText(R.string.tag_new_registration);
		mSearchEditText = (ClearableEditText) findViewById(R.id.SearchKeyword);
		mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEditText.setHint(R.string.tag_search_hint);
		mSearchEditText.setOnEditorActionListener(mActionListener);
		mSearchEditText.addTextChangedListener(mTextWatcher);
		mTagRegistBtn = (LinearLayout) findViewById(R.id.Tag_Registration_Frame);
		mTagRegistBtn.setOnClickListener(mButtonListener);
		// The registration frame and create button start hidden; the text watcher shows the frame
		// only when the keyword matches nothing.
		mTagRegistBtn.setVisibility(View.GONE);
		mSearchBtn = (FButton) findViewById(R.id.SearchBtn);
		mSearchBtn.setVisibility(View.GONE);

		mCreateBtn.setVisibility(View.GONE);
		mCreateBtn.setOnClickListener(mButtonListener);

		//最大8文字
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(8);
		mSearchEditText.setFilters(filters);

		//1: 選択しない
		mListView.addHeaderView(createNonSelHeader());

		mAdapater = new TagTwiceAdapter(this);
		mListView.setAdapter(mAdapater);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		switch (id) {
		case DIALOG_CREATE_TAG:
			SpannableString message1 = new SpannableString(getString(R.string.tag_search_req_tag, mSearchEditText.getText().toString()));
			// The keyword wrapped in double quotes is passed as the text to color in message1.
			String colorText1 = "\"" + mSearchEditText.getText().toString() + "\"";
			SpannableStringUtil.setColorSpan(message1, colorText1, 0xFF8F2800);

			alertDialog = new CustomAlertDialogBuilder(this, DIALOG_CREATE_TAG).setTitle(R.string.common_notice).setMessage(message1)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_CREATE_TAG);

							showIndicator();
							// Registration uses the type, the category and the keyword as typed at
							// confirm time; the reply arrives as GetRegisterSuccess or
							// GetRegisterFail.
							NetworkManager.getInstance().reqRegisterTag(mNetworkListener, mType, mCategory, mSearchEditText.getText().toString(), null);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_CREATE_TAG);
						}
					}).create();

			break;

		case DIALOG_TAGGING:
			SpannableString message2 = new SpannableString(getString(R.string.tag_search_tagging, mTargetTag));
			String colorText2 = "\"" + mTargetTag + "\"";
			SpannableStringUtil.setColorSpan(message2, colorText2, 0xFF8F2800);

			alertDialog = new CustomAlertDialogBuilder(this, DIALOG_TAGGING).setTitle(R.string.common_notice).setMessage(message2)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_TAGGING);

							showIndicator();
							// The reply arrives as TaggingToUserSuccess or TaggingToUserFail, and
							// success closes the screen.
							NetworkManager.getInstance().reqTaggingToUser(mNetworkListener, mId, mTargetTag, null);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_TAGGING);
						}
					}).create();

			break;

		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	@Override
	protected void onDestroy() {
		// Cancels requests made with mNetworkListener when the screen is destroyed.
		NetworkManager.getInstance().cancelRequest(mNetworkListener);
		super.onDestroy();
	}

	private void request() {
		showIndicator();
		// The reply arrives as GetTagListSuccess or GetTagListFail in mNetworkListener.
		NetworkManager.getInstance().reqTagList(mNetworkListener, mType, mId, mParser);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Filtering runs only once a non-empty list has been loaded. An empty keyword restores
			// every tag, and otherwise each tag is kept if HangulSearcher.matchString accepts its
			// name. Example: with tags "ab" and "cd", suppose the keyword matches neither name.
			// Then mTagList ends empty and the registration frame becomes visible.
			if (mParser.mList.size() != 0) {
				mTagList.clear();

				if (s.length() == 0) {
					mTagList.addAll(mParser.mList);
				} else {
					String keyword = s.toString();
					for (Tag tag : mParser.mList) {
						if (HangulSearcher.matchString(tag.mName, keyword)) {
							mTagList.add(tag);
						}
					}
				}

				if (mTagList.size() == 0) {
					mTagRegistBtn.setVisibility(View.VISIBLE);
				} else {
					mTagRegistBtn.setVisibility(View.GONE);
				}

				mAdapater.notifyDataSetChanged();
			} else {
				// With no loaded tags, any non-empty keyword offers registration, because nothing
				// can match.
				mTagRegistBtn.setVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
			}
		}
	};

	private NetworkEventListener mNetworkListener = new NetworkEventListener() {
		@Override
		public void onProgress(DataParser parser, int progress) {
		}

		@Override
		public void onNetworkEvent(String strEvent, int nError, DataParser parser) {
			// Each event hides the progress indicator shown before its request, then reports the
			// result.
			if (strEvent == "GetTagListSuccess") {
				hideIndicator();
				// Appends the parser's full list so the adapter shows every tag before any keyword
				// is typed.
				mTagList.addAll(mParser.mList);
				mAdapater.notifyDataSetChanged();
			} else if (strEvent == "GetTagListFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.tag_search_network_fail, Toast.LENGTH_SHORT);
			} else if (strEvent == "GetRegisterSuccess") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.tag_search_req_tag_success, Toast.LENGTH_SHORT);
			} else if (strEvent == "GetRegisterFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.tag_search_req_tag_fail, Toast.LENGTH_SHORT);
			} else if (strEvent == "TaggingToUserSuccess") {
				hideIndicator();
				ToastManager.getInstance().show(getString(R.string.tag_search_tagging_success, mTargetTag), Toast.LENGTH_SHORT);
				// The broadcast reads mTargetTag and mId before finish() closes the screen.
				broadcastNewTag();
				finish();
			} else if (strEvent == "TaggingToUserFail") {
				hideIndicator();
				ToastManager.getInstance().show(R.string.tag_search_tagging_fail, Toast.LENGTH_SHORT);
			}
		}
	};

	private OnClickListener mButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The create button and the registration frame both open the same registration dialog.
			if (v == mCreateBtn) {
				removeDialog(DIALOG_CREATE_TAG);
				showDialog(DIALOG_CREATE_TAG);
			} else if (v == mTagRegistBtn) {
				removeDialog(DIALOG_CREATE_TAG);
				showDialog(DIALOG_CREATE_TAG);
			}
		}
	};

	private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Keywords shorter than 2 characters are rejected; together with the 8-character
				// filter, accepted keywords are 2 to 8 characters long.
				if (mSearchEditText.getText().length() < 2) {
					ToastManager.getInstance().show(R.string.etc_msg_input_more_text, Toast.LENGTH_SHORT);
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

					ToastManager.getInstance().show("검색버튼 선택", Toast.LENGTH_SHORT);
				}
			}
			// Returning false leaves the editor action unconsumed, so the view's default handling
			// still runs.
			return false;
		}
	};

	private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {
		@Override
		public void onRightButtonClick(HeaderView v) {

		}

		@Override
		public void onLeftButtonClick(HeaderView v) {
			finish();
		}
	};

	private View.OnClickListener mHeaderItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A Tag whose name is null is returned with RESULT_OK to mean that no tag was chosen.
			Tag tag = new Tag();
			tag.mName = null;

			Intent intent = new Intent();
			intent.putExtra(EXTRA_TAG, tag);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private View createNonSelHeader() {
		FTextView textView = new FTextView(this);
		// Sizes are given in dp and converted to pixels: at density 2.0 the 50 dp row height
		// becomes 100 px and the 10 dp padding becomes 20 px.
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
		textView.setBackgroundColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(0xFF818181);
		textView.setText(R.string.tag_search_do_not_select);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, 0, padding, 0);
		textView.setOnClickListener(mHeaderItemClickListener);
		return textView;
	}

	/**
	 * Packs mTagList into rows of ITEM_COUNT cells; a click on a cell reads the Tag stored on that
	 * cell's layout.
	 */
	private class TagTwiceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TagTwiceAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int itemCount = 0;
			if (mTagList != null) {
				// Row count is the tag count divided by ITEM_COUNT, rounded up: 5 tags give 2 + 1
				// = 3 rows, and 0 tags give 0 rows.
				itemCount = (mTagList.size() / ITEM_COUNT) + ((mTagList.size() % ITEM_COUNT) > 0 ? 1 : 0);
			}
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tag_search_list_item_layout, parent, false);
				holder = new ViewHolder();
				holder.layouts[0] = (ViewGroup) convertView.findViewById(R.id.FirstLayout);
				// Each cell layout gets the shared listener, which finds its Tag through the view
				// tag set below.
				holder.layouts[0].setOnClickListener(mClickListener);

				holder.layouts[1] = (ViewGroup) convertView.findViewById(R.id.SecondLayout);
				holder.layouts[1].setOnClickListener(mClickListener);

				holder.name[0] = (TextView) convertView.findViewById(R.id.FirstName);
				holder.name[1] = (TextView) convertView.findViewById(R.id.SecondName);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// ViewHolderにTagを設定する
			int i = 0;
			Tag tagInfo = null;
			ViewGroup layout = null;
			// Fills cells starting at tag index position * ITEM_COUNT. For example, with 5 tags,
			// row 2 starts at index 4 and fills only the first cell, leaving i at 1.
			for (int index = (position * ITEM_COUNT), total = mTagList.size(); index < total && (i < ITEM_COUNT); i++, index++) {
				tagInfo = mTagList.get(index);
				holder.name[i].setText(tagInfo.mName);
				holder.name[i].setVisibility(View.VISIBLE);

				layout = holder.layouts[i];
				layout.setTag(tagInfo);
			}
			// Cells past the last tag are hidden and their Tag cleared, so a recycled row cannot
			// keep a tag from its previous use.
			for (int index = i; index < ITEM_COUNT; index++) {
				holder.name[index].setVisibility(View.INVISIBLE);
				holder.layouts[index].setTag(null);
			}

			return convertView;
		}

		private OnClickListener mClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tag tag = (Tag) v.getTag();
				// A null tag means an empty trailing cell, so the click is ignored.
				if (tag == null) {
					return;
				}

				// Search mode returns the tag to the caller at once; tagging mode first asks for
				// confirmation in DIALOG_TAGGING.
				if (mMode == MODE_SEARCH) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_TAG, tag);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					mTargetTag = tag.mName;
					removeDialog(DIALOG_TAGGING);
					showDialog(DIALOG_TAGGING);
				}
			}
		};

		/**
		 * Holds the views of the ITEM_COUNT cells in a row, indexed like the tags they show.
		 */
		private final class ViewHolder {
			ViewGroup[] layouts = new ViewGroup[ITEM_COUNT];
			TextView[] name = new TextView[ITEM_COUNT];
		}
	}

	private void broadcastNewTag() {
		// Carries the id, the type and the tagged name under this action, so other components can
		// learn about the new tagging.
		Intent broadcast = new Intent("com.obrara.ovjet.action.newtag");
		broadcast.putExtra(EXTRA_ID, mId);
		broadcast.putExtra(EXTRA_TYPE, mType);
		broadcast.putExtra("ExtraTagName", mTargetTag);
		sendBroadcast(broadcast);
	}
}
