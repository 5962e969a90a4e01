/*
 * Hands out integer handles from a single, lazily created instance. New handles are the next index
 * in m_Slots until the m_MaxHandleNum limit is reached. After that, released handles are reused in
 * the order they were freed.
 */
package com.obrara.ovjet.Network;

import com.obrara.ovjet.log.SmartLog;

import java.util.ArrayList;

public class HandleManager {
	private final String TAG = "HandleManager";
	private ArrayList<Integer> m_Slots;
	private ArrayList<Integer> m_FreeSlots;
	private Integer m_MaxHandleNum;
	private static final Integer MAX_HANDLE_NUM = 1024;
	public static final Integer INVALID_HANDLE = -1;
	
	private static HandleManager sInstance;
	public static HandleManager getInstance(){
		if(sInstance == null)
			sInstance = new HandleManager();
		return sInstance;
	}
	private HandleManager(){
		m_Slots = new ArrayList<Integer>();
		m_FreeSlots = new ArrayList<Integer>();
		m_MaxHandleNum = MAX_HANDLE_NUM;
	}
	
	public synchronized Integer AcquireHandle(){
		Integer retIndex = INVALID_HANDLE;
		// Example: with 1024 slots in use and none free, the limit becomes 2048, so the next
		// handle is 1024.
		if(m_Slots.size()>=m_MaxHandleNum && m_FreeSlots.size()==0){
			SmartLog.getInstance().w(TAG, "Enlarge handle range!!!!");
			m_MaxHandleNum += MAX_HANDLE_NUM;
		}
		// While below the limit, a new index is issued even when freed handles are waiting.
		if(m_Slots.size()>=m_MaxHandleNum){
			if(m_FreeSlots.size()!=0){
				retIndex = m_FreeSlots.get(0);
				m_FreeSlots.remove(0);
			}
		}
		else{
			retIndex = m_Slots.size();
			m_Slots.add(retIndex);
		}
		return retIndex;
	}
	
	public synchronized void ReleaseAllHandle(){
		// Numbering restarts at 0, but any enlarged limit is kept.
		m_Slots.clear();
		m_FreeSlots.clear();
	}
	
	public synchronized void ReleaseHandle(Integer h){
		// Handles out of range are ignored. Releasing the same handle twice queues it twice.
		if(m_Slots.size()>h){
			m_Slots.set(h, INVALID_HANDLE);
			m_FreeSlots.add(h);
		}
	}
}
