/*
 * Keeps an ordered list of items together with a map from each item's id to that item, so incoming
 * data can be merged and looked up by id. When duplicate checking is on, every add first drops any
 * held item with the same id. It then inserts at the front, at the end or at a given index, and
 * records the id in the map. The sort flags decide whether batch adds re-sort by sort time or by
 * custom order, and the reverse flag makes that order descending. The updating and end flags are
 * only stored for callers.
 */
package com.obrara.ovjet.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ListUpdateManager<T> {

	/**
	 * Both collections hold the same objects, and every add or remove changes both together.
	 */
	protected ArrayList<ListDataInterface> mList = new ArrayList<ListDataInterface>();
	protected HashMap<String, ListDataInterface> mMap = new HashMap<String, ListDataInterface>();

	protected boolean mIsTopUpdating = false;
	protected boolean mIsUpdating = false;
	protected boolean mCheckDuplicate = true;
	protected boolean mSortByTime = false;
	protected boolean mSortReverse = false;
	protected boolean mDataEnd = false;
	protected boolean mSortByCustomOrder = false;

	public ListUpdateManager() {

	}

	/**
	 * Clears the data and the paging flags but keeps the duplicate and sort settings.
	 */
	public void resetData() {
		mList.clear();
		mMap.clear();
		mIsUpdating = false;
		mDataEnd = false;
		mIsTopUpdating = false;
	}

	public void setTopUpdatingFlag(boolean flag) {
		mIsTopUpdating = flag;
	}

	public boolean isTopUpdating() {
		return mIsTopUpdating;
	}

	public void setUpdatingFlag(boolean flag) {
		mIsUpdating = flag;
	}

	public boolean isUpdating() {
		return mIsUpdating;
	}

	public void setCheckDuplicate(boolean check) {
		mCheckDuplicate = check;
	}

	public void setSortByTime(boolean sort) {
		mSortByTime = sort;
	}

	public void setSortByCustomOrder(boolean sort) {
		mSortByCustomOrder = sort;
	}
	public void setDataEnd(boolean end) {
		mDataEnd = end;
	}

	public boolean isEnd() {
		return mDataEnd;
	}

	/**
	 * Sorts in place with ComparatorData, which reads the custom-order and reverse flags each time
	 * it compares.
	 */
	public void sortList() {
		Collections.sort(mList, new ComparatorData());
	}

	/**
	 * Uses the same comparator as sortList; custom order applies only while mSortByCustomOrder is
	 * true.
	 */
	public void sortListByCustomOrder() {
		Collections.sort(mList, new ComparatorData());
	}

	/**
	 * Re-sorts at once, even when neither sort flag is set.
	 */
	public void setSortReverse(boolean r) {
		mSortReverse = r;

		sortList();
	}

	@SuppressWarnings("unchecked")
	public T getData(int index) {
		return (T) mList.get(index);
	}
	@SuppressWarnings("unchecked")
	public T getData(String key) {
		return (T) mMap.get(key);
	}

	/**
	 * Returns a new list, so callers can change it without touching mList, though the elements are
	 * the same objects.
	 */
	public ArrayList<T> getList() {
		ArrayList<T> l = new ArrayList<T>();
		for (ListDataInterface d : mList) {
			l.add((T) d);
		}

		return l;
	}

	public int getSize() {
		return mList.size();
	}

	/**
	 * With top true the batch keeps its own order at the head: adding [A, B] to [C] gives [A, B,
	 * C], not [B, A, C].
	 */
	public void addList(ArrayList<ListDataInterface> list, boolean top) {
		int index = 0;

		// Duplicates are removed before anything is inserted, so an id already held moves to its
		// new position instead of appearing twice.
		if (mCheckDuplicate) {
			for (ListDataInterface data : list) {
				if (mMap.containsKey(data.getId())) {
					mList.remove(mMap.get(data.getId()));
					mMap.remove(data.getId());
				}
			}
		}

		for (ListDataInterface data : list) {
			if (top) {
				mList.add(index, data);
			} else {
				mList.add(data);
			}

			index++;
			mMap.put(data.getId(), data);
		}

		if (mSortByTime) {
			sortList();
		} else if (mSortByCustomOrder) {
			sortListByCustomOrder();
		}
	}

	/**
	 * Like addList, but takes typed items and re-sorts only when sorting by time is set.
	 */
	public void addDataList(ArrayList<T> list, boolean top) {
		int index = 0;

		if (mCheckDuplicate) {
			for (T d : list) {
				ListDataInterface data = (ListDataInterface) d;
				if (mMap.containsKey(data.getId())) {
					mList.remove(mMap.get(data.getId()));
					mMap.remove(data.getId());
				}
			}
		}

		for (T d : list) {
			ListDataInterface data = (ListDataInterface) d;
			if (top) {
				mList.add(index, data);
			} else {
				mList.add(data);
			}

			index++;
			mMap.put(data.getId(), data);
		}

		if (mSortByTime) {
			sortList();
		}
	}

	public void addData(T d, boolean top) {
		ListDataInterface data = (ListDataInterface) d;
		if (mCheckDuplicate) {
			if (mMap.containsKey(data.getId())) {
				mList.remove(mMap.get(data.getId()));
				mMap.remove(data.getId());
			}
		}

		if (top) {
			mList.add(0, data);
		} else {
			mList.add(data);
		}

		mMap.put(data.getId(), data);
	}

	public void removeData(String key) {
		if(mMap.containsKey(key)) {
			mList.remove(mMap.get(key));
			mMap.remove(key);
		}
	}

	/**
	 * Linear search through mList; returns -1 for an unknown id.
	 */
	public int getIndex(String key) {
		if( mMap.containsKey(key) ) {
			return mList.indexOf(mMap.get(key));
		}

		return -1;
	}

	/**
	 * The index applies after the old copy is removed. Example: re-adding A to [A, B, C] at index
	 * 2 removes A to leave [B, C], then gives [B, C, A].
	 */
	public void addData(T d, int index) {
		ListDataInterface data = (ListDataInterface) d;
		if (mCheckDuplicate) {
			if (mMap.containsKey(data.getId())) {
				mList.remove(mMap.get(data.getId()));
				mMap.remove(data.getId());
			}
		}

		mList.add(index, data);

		mMap.put(data.getId(), data);
	}

	public interface ListDataInterface {
		public abstract String getId();
		public abstract long getSortTime();
		public abstract long getSortTimeCustomOrder();
	}

	/**
	 * Orders ascending by sort time, or by custom-order time when that flag is set; mSortReverse
	 * makes it descending. Equal values compare as 0, so Collections.sort keeps their relative
	 * order.
	 */
	protected class ComparatorData implements Comparator<ListDataInterface> {

		@Override
		public int compare(ListDataInterface one, ListDataInterface two) {
			int diff = 1;
			if (mSortByCustomOrder) {
				if (mSortReverse) {
					if (one.getSortTimeCustomOrder() < two.getSortTimeCustomOrder()) {
						diff = 1;
					} else if (one.getSortTimeCustomOrder() == two.getSortTimeCustomOrder()) {
						diff = 0;
					} else {
						diff = -1;
					}
				} else {
					if (one.getSortTimeCustomOrder() < two.getSortTimeCustomOrder()) {
						diff = -1;
					} else if (one.getSortTimeCustomOrder() == two.getSortTimeCustomOrder()) {
						diff = 0;
					} else {
						diff = 1;
					}
				}
			} else {
				if (mSortReverse) {
					if (one.getSortTime() < two.getSortTime()) {
						diff = 1;
					} else if (one.getSortTime() == two.getSortTime()) {
						diff = 0;
					} else {
						diff = -1;
					}
				} else {
					if (one.getSortTime() < two.getSortTime()) {
						diff = -1;
					} else if (one.getSortTime() == two.getSortTime()) {
						diff = 0;
					} else {
						diff = 1;
					}
				}
			}

			return diff;
		}
	}
}
