/*
 * Shows a list of liked-by entries in a `PopupWindow`. Each row has an optional image, a name and
 * an arrow, with a "more" footer used for paging. Callers fill `mItems` through `add` or
 * `addItemList`, then call `show`. `show` sizes the window, attaches a fresh adapter over the live
 * list, and places the popup either near an anchor or at the top right of the activity. Tapping a
 * row reports `onItemSelected` and closes the popup. Tapping the footer reports `onMoreSelected`
 * and starts its spinner. The next page is expected through `addItemList`, which refreshes the
 * rows and, after 500ms, either collapses the footer or just stops the spinner.
 */
package com.obrara.ovjet.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrara.ovjet.R;
import com.obrara.ovjet.data.LikeInfo;
import com.obrara.ovjet.data.LikeMenuItem;
import com.obrara.ovjet.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LikePopupMenu {
	private Context mContext;
	private View mContentView;
	private PopupWindow mPopupWindow;
	private WindowManager mWindowManager;
	private OnItemSelectedListener mListener;

	/**
	 * Sizes are in unscaled units. `preShow` multiplies them by `mScale`, so changes only apply on
	 * the next `show`.
	 */
	private int mWidth = 200;
	private int mHeight = 400;
	/**
	 * `scaledDensity` includes the user's font scale, so the popup grows with larger font
	 * settings. For example, 200 × 2.0 gives a width of 400px.
	 */
	private float mScale;

	private LikeMenuItemAdapter mAdapter;
	/**
	 * Shared by the adapter, the click handler and `addItemList`. The adapter reads this list
	 * directly, so appended items appear once it is notified.
	 */
	private List<LikeMenuItem> mItems;
	private LayoutInflater mInflater;
	
	private TextView mHeaderTitleView;
	private ListView mItemsView;
	private IndicatorTextView mMoreBtn;

	/**
	 * Caches a row's child views in its tag so reused rows skip the `findViewById` lookups.
	 */
	static class ViewHolder {
		ProfileImageView icon;
		TextView title;
		View arrow;
	}
	
	private class LikeMenuItemAdapter extends BaseAdapter {
		/**
		 * The context is ignored. Rows are inflated with the outer `mInflater`.
		 */
		public LikeMenuItemAdapter(Context context) { }
		
		@Override
		public int getCount() {
			return (mItems != null) ? mItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mItems != null) ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0. The click handler identifies rows by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.like_menu_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ProfileImageView) convertView.findViewById(R.id.Icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.Title);
				viewHolder.arrow = convertView.findViewById(R.id.Arrow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			LikeMenuItem menuItem = (LikeMenuItem) getItem(position);
			if (menuItem != null) {
				// Rows without an image URL hide the icon as `GONE`, so it takes no space in the
				// row.
				if (menuItem.getImgUrl() != null) {
					int defIndex = menuItem.getImgDefIndex();
					String url = menuItem.getImgUrl();
					viewHolder.icon.setImageUrl(defIndex, url);
					viewHolder.icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.icon.setVisibility(View.GONE);
				}
					
				viewHolder.title.setText(menuItem.getName());
				viewHolder.arrow.setVisibility(View.VISIBLE); // always show
			}
			
			return convertView;
		}
	}

	public LikePopupMenu(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metric);
		mScale = metric.scaledDensity;
		mItems = new ArrayList<LikeMenuItem>();
		
		mPopupWindow = new PopupWindow(context);
		// Outside touches arrive here because `preShow` enables outside-touchable. The event is
		// consumed after dismissing, so it does not pass on.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		View contentView = mInflater.inflate(R.layout.like_popup_menu, null);
		setContentView(contentView);
	}

	private void setContentView(View root) {
		mContentView = root;
		
		mItemsView = (ListView) root.findViewById(R.id.items);
		mHeaderTitleView = (TextView) root.findViewById(R.id.header_title);
		mMoreBtn = ViewUtil.createLikeMoreButton(mContext, null);
		// The footer starts collapsed at 1px until `show` decides whether paging is needed.
		mMoreBtn.hideView();
         
		mPopupWindow.setContentView(root);
	}

	/**
	 * Returns the new item so callers can chain setters on it. Duplicate ids are not checked.
	 */
	public LikeMenuItem add(int itemId, int titleRes) {
		LikeMenuItem item = new LikeMenuItem();
		item.setItemId(itemId);
		item.setName(mContext.getString(titleRes));
		mItems.add(item);
		return item;
	}
	
	public LikeMenuItem add(int itemId, String nameStr) {
		LikeMenuItem item = new LikeMenuItem();
		item.setItemId(itemId);
		item.setName(nameStr);
		mItems.add(item);
		return item;
	}

	public void addItemList(ArrayList<LikeInfo> userList, final boolean isEnd) {
		if (userList != null && userList.size() > 0) {
			for (LikeInfo info : userList) {
				// The user's id becomes the item id, and the image index becomes the item's
				// default image index.
				add(info.mUser.mId, info.mUser.getVisualName())
						.setImgUrl(info.mUser.getImageUrl(), info.mUser.getDefaultImageIndex());
			}
		}

		// `mAdapter` exists only after `show`. Items added before then just accumulate and appear
		// on the first show.
		if (mItemsView != null && mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		// After 500ms, a final page collapses the footer. Otherwise only the spinner stops,
		// leaving the footer available for another page.
		mItemsView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isEnd) {
					mMoreBtn.hideView();
				} else {
					mMoreBtn.hideIndicator();
				}
			}
		}, 500L);
	}
	
	public interface OnItemSelectedListener {
		void onItemSelected(LikeMenuItem item);
		void onMoreSelected();
	}

	public void show(View anchor, boolean isEnd) {
		// An empty list throws instead of showing an empty popup.
		if (mItems.size() == 0) {
			throw new IllegalStateException(
					"PopupMenu#add was not called with a menu item to display.");
		}

		preShow();
		// The footer is added once, on the first show, and before `setAdapter`, which is the order
		// older `ListView` versions require.
		if (mItemsView.getFooterViewsCount() == 0) {
			mItemsView.addFooterView(mMoreBtn);
		}

		// A new adapter is made on every show. `addItemList` then notifies whichever adapter is
		// current.
		mAdapter = new LikeMenuItemAdapter(mContext);
		mItemsView.setAdapter(mAdapter);
		mItemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItems != null && mListener != null) {
					int size = mItems.size();
					// the footer "more" button sits right after the last item
					if (position == size) {
						mListener.onMoreSelected();
						mMoreBtn.showIndicator();
					} else {
						mListener.onItemSelected(mItems.get(position));
						mPopupWindow.dismiss();
					}
				}
			}
		});
		
		if (isEnd) {
			mMoreBtn.hideView();
		} else {
			mMoreBtn.showView();
		}
		
		if (anchor == null) {
			// With no anchor, the context must be an `Activity`. The popup is pinned to the
			// top-right of its decor view, 60dp down.
			final View parent = ((Activity) mContext).getWindow().getDecorView();
			mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, DensityUtil.densityToPixel(mContext.getResources(), 60.0F));
			
		} else {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
					location[1] + anchor.getHeight());

			mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Measuring with unspecified specs gives the content's natural height. That height is
			// used for placement above the anchor instead of the fixed window height.
			mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			int rootHeight = mContentView.getMeasuredHeight();

			int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

			// Centers the window width set in `preShow` on the anchor's center. The result can be
			// negative near the left edge.
			int xPos = anchorRect.centerX() - mPopupWindow.getWidth() / 2;
			int yPos;

			int dyTop = anchorRect.top;
			int dyBottom = screenHeight - anchorRect.bottom;

			// The popup goes above the anchor only when there is strictly more room above than
			// below. A tie places it below.
			boolean onTop = (dyTop > dyBottom) ? true : false;

			if (onTop) {
				// The popup's bottom meets the anchor's top. For example, with the anchor top at
				// 900 and a content height of 300, y is 600.
				yPos = anchorRect.top - rootHeight;
			} else {
				if (anchorRect.bottom > dyTop) {
					// The popup is placed below the anchor, overlapping its bottom by 20px. For
					// example, an anchor bottom of 300 gives a y of 280.
					yPos = anchorRect.bottom - 20;
				} else {
					// This is 50 minus the anchor height, measured from the screen top.
					yPos = anchorRect.top - anchorRect.bottom + 50;
				}
			}

			mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		}
	}

	private void preShow() {
		// The casts truncate. For example, 400 × 1.5 gives 600px.
		int width = (int) (mWidth * mScale);
		int height = (int) (mHeight * mScale);
		
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setTouchable(true);
		// Focusable lets the list take key events while the popup is open.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.i_like_list_back));
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public boolean isPopupShowing() {
		boolean result = (mPopupWindow != null && mPopupWindow.isShowing());
		return result;
	}

	/**
	 * Makes the header visible and gives it focus each time it is set.
	 */
	public void setHeaderTitle(CharSequence title) {
		mHeaderTitleView.setText(title);
		mHeaderTitleView.setVisibility(View.VISIBLE);
		mHeaderTitleView.requestFocus();
	}

	/**
	 * Takes unscaled units. The value is multiplied by `mScale` on the next `show`.
	 */
	public void setWidth(int width) {
		this.mWidth = width;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mListener = listener;
	}

}
