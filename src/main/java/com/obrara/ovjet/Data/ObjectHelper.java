/*
 * Two comparators for sorting BaseObject lists: one by ascending mDistance, the other by mName in
 * String natural order.
 */
package com.obrara.ovjet.data;

import java.util.Comparator;

public class ObjectHelper{
	public static class ComparatorDisObject implements Comparator<BaseObject>{
		@Override
		public int compare(BaseObject object1, BaseObject object2) {
			if(object1.mDistance == object2.mDistance) return 0;
			// Returns 1 or -1 rather than a difference; for distances 5 and 2 it returns 1.
			return object1.mDistance > object2.mDistance ? 1 : -1;
		}
	}
	
	
	public static class ComparatorNameObject implements Comparator<BaseObject>{
		@Override
		public int compare(BaseObject object1, BaseObject object2) {
            return object1.mName.compareTo(object2.mName);
		}
	}
};
