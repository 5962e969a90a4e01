/*
 * Runs one background thread that drives a Wi-Fi positioning cycle as a state machine over
 * coreState and, inside the FIX state, over fixState. getInstance builds the single instance. Its
 * constructor registers a broadcast receiver for scan-result and Wi-Fi-state intents and then
 * starts the thread. Callbacks arriving from other threads (onScanResults, onCacheLocation,
 * onWifiLocation) store their data and set flags or the state, then call wakeRunner, which signals
 * the condition the runner waits on. The runner holds the lock at all times except while awaiting.
 * On exit it unregisters the receiver, interrupts the cache and Wi-Fi workers and clears the
 * singleton.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.skt.wifiagent.WifiLocationListener;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class AssistCore extends Thread implements AssistParameter {
	
	private final static String LOG_PREFIX 	= "[core] ";
	/**
	 * Cleared in run's finally block, so a getInstance call made after the thread stops builds and
	 * starts a fresh core.
	 */
	private static AssistCore instance 		= null;
	
	private Context context 				= null;
	private AssistLogger logger             = null;
	
	private Lock lock;
	
	private WifiLocationListener cbkListener;
	private CoreState coreState;
	/**
	 * Passed to the connection as its fix count when a fix starts.
	 */
	private int mode;
	private FixState fixState;
	private LocationFix wifiResult;
	private AssistReceiver receiver;
	private List results;
	/**
	 * Handed to the connection when a FIX cycle starts, so the value current at that moment is the
	 * one used.
	 */
	private Location location;
	/**
	 * Bound to lock and created on the runner thread at the top of run, so it stays null until run
	 * has started.
	 */
	private Condition condition;
	
	Thread cThread;
	AssistWifi wifi;
	AssistCache cache;
	
	/**
	 * Completion flags for the two fix sources. They are set by onCacheLocation and
	 * onWifiLocation, cleared in the READY state, and read by the RUNNING and LAST fix states to
	 * decide whether to keep waiting.
	 */
	private boolean fxCacheOk           = false; 
	private boolean fxWifiOk            = false; 
	
	/**
	 * Start of the current request in epoch milliseconds, used only to compute the elapsed times
	 * that the location callbacks log.
	 */
	public long requestStartTime    = 0l;
	
	private AssistCore(Context context, AssistLogger logger){
		this.context = context;
		this.logger = logger;
		
		lock 		= new ReentrantLock();
		this.coreState= CoreState.INIT;
		this.fixState = FixState.INIT;
		
		this.requestStartTime = 0l;
		
		// receiver is null on a fresh instance, so registration happens once per core;
		// registerScanReceiver repeats the same steps.
		if(null == receiver){
        	receiver = new AssistReceiver(this, this.logger);
        	
	        IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
			
			filter.setPriority(998);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.context.registerReceiver(receiver, filter);
	        this.logger.info(TAG, "[core] register scan receiver" + "\t[OK]");
        }
		else
        {
        	this.logger.warn(TAG, "[core] receiver already registered "+"\t[NOK]");
        }
		
		setPriority(Thread.NORM_PRIORITY);
        setName(getClass().getSimpleName());
        // The thread starts before getInstance returns; run then builds the Wi-Fi and cache
        // workers in INIT and settles in IDLE.
        this.start();
        
		logger.info(TAG, LOG_PREFIX + "created  [OK]");
	}
	
	/**
	 * Returns the shared core, creating and starting it on first use. Later calls ignore their
	 * arguments and return the existing instance until run clears it on exit.
	 */
	protected static AssistCore getInstance(Context _context, AssistLogger _logger){
        if(null == instance){
            synchronized (AssistCore.class) { 
                instance = new AssistCore(_context, _logger);          
            }
        }
        return instance;
    }
	
    /**
     * Timed wait on the condition that returns on a signal, on timeout or spuriously; the caller
     * must hold lock, as the runner thread does.
     */
    private void awaitMillis(long msTime) throws InterruptedException {
    	logger.verbose(TAG, LOG_PREFIX + "await for (" + msTime + ") miliseconds.");
    	condition.await( msTime, TimeUnit.MILLISECONDS );
    }
    
    private void setFixState(FixState fixState){
    	this.fixState = fixState;
    }
    
    private Location getLocation(){
    	return this.location;
    }
    
    private int getConnectionMode(){
    	return this.mode;
    }
    
    private void registerScanReceiver(){
        if(null == receiver){
        	receiver = new AssistReceiver(this, this.logger);
        	
	        IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
			
			filter.setPriority(998);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        this.context.registerReceiver(receiver, filter);
	        this.logger.info(TAG, "[core] register scan receiver" + "\t[OK]");
        }
        else
        {
        	this.logger.warn(TAG, "[core] receiver already registered "+"\t[NOK]");
        }
    }
    
    /**
     * Exceptions from unregistering, such as a receiver that is no longer registered, are logged
     * and swallowed so that shutdown continues.
     */
    private void unregisterScanReceiver(){
    	if(null != receiver) {
        	logger.debug(TAG, LOG_PREFIX + "unregister receiver");
    		try {
        		this.context.unregisterReceiver(receiver);	
    		}
            catch(Exception e1)
            {
            	logger.error(TAG, LOG_PREFIX + "unregister receiver fail");
            }
        }
    }
    
    private WifiLocationListener getLocationListener() {
    	return cbkListener;
    }
    
    private FixState getFixState(){
    	return this.fixState;
    }
    
    protected final LocationFix getWifiLocationResult(){
    	return this.wifiResult;
    }
    
    public final void setConnectionMode(int mode){
    	this.mode = mode;
    }
    
    public final void setLocation(Location loc){
    	this.location = loc;
    }
    
    protected final void setLocationListener(WifiLocationListener cbkListener){
	    this.cbkListener = cbkListener;
    }

    /**
     * Only the move to IDLE is logged here; the runner logs the current state on every loop pass.
     */
    protected final void setCoreState(CoreState coreState){
	    this.coreState = coreState;
	    if(coreState.equals(CoreState.IDLE)){
	    	logger.debug(TAG, LOG_PREFIX + "=> " + coreState);	
	    }
    }
    
    /**
     * Called when the cache lookup finishes. Both branches mark the cache source as done, so a
     * RUNNING or LAST step that is waiting can move on after the wake-up.
     */
    public final void onCacheLocation(CacheLocationResult cacheLocationResult){
        logger.verbose(TAG, LOG_PREFIX + "<cb> update cacheLocation");
        if(cacheLocationResult!=null)
    	{
    		logger.error(TAG, LOG_PREFIX + "<cb> "+cacheLocationResult.toString());
    		this.fxCacheOk			= true;
    		
    		// degrees scaled to 1e6, truncated through a 1e7 intermediate
    		int iLat    = (int) ((10 * 1000000) * Double.parseDouble(cacheLocationResult.getLatitude()))/10 ;
            int iLong    = (int) ((10 * 1000000) * Double.parseDouble(cacheLocationResult.getLongitude()))/10;
            
            // Elapsed milliseconds since requestStartTime. If requestStartTime is still 0, this is the full epoch
            // time.
            long elapsedTime = System.currentTimeMillis() - requestStartTime;
            
            logger.error("CACHE", "CACHE"+","+cacheLocationResult.getResultCode()+","+cacheLocationResult.getFixType()+","+elapsedTime+","+iLat+","+iLong);
            
            cbkListener.onLocationUpdate(cacheLocationResult.getResultCode(), iLat, iLong, cacheLocationResult.getAccuracy(), cacheLocationResult.getFixType());
    	}
		else{
			logger.error(TAG, LOG_PREFIX + "<cb> location is null");
			
			this.fxCacheOk			= true;
    		// With no cached fix the listener still gets a callback, carrying result code 4 and
    		// zero coordinates, accuracy and fix type.
    		cbkListener.onLocationUpdate(4, 0, 0, 0, 0);
		}
        wakeRunner();
    }
    
    
    /**
     * Called when the network Wi-Fi fix arrives. The argument must not be null, since toString is
     * called on it first. The result is kept for getWifiLocationResult.
     */
    public final void onWifiLocation(LocationFix wifiLocationResult){
        logger.verbose(TAG, LOG_PREFIX + "<cb> update wifiLocation");
        logger.error(TAG, LOG_PREFIX + "<cb> "+wifiLocationResult.toString());
        
        this.fxWifiOk			= true;
        this.wifiResult 		= wifiLocationResult;
        
        // Here the scaling is one multiply and a cast: 37.5665 becomes 37,566,500, the same value
        // the cache path produces.
        int iLat    = (int) ((1000000) * Double.parseDouble(wifiLocationResult.getLatitude()));
        int iLong    = (int) ((1000000) * Double.parseDouble(wifiLocationResult.getLongitude()));
        
        // Measured the same way as in onCacheLocation.
        long elapsedTime = System.currentTimeMillis() - requestStartTime;
        	
        logger.error("WIFI", "WIFI"+","+wifiLocationResult.getResultCode()+","+wifiLocationResult.getFixType()+","+elapsedTime+","+iLat+","+iLong);
        
        cbkListener.onLocationUpdate(wifiLocationResult.getResultCode(), iLat, iLong, wifiLocationResult.getAccuracy(), wifiLocationResult.getFixType());

        wakeRunner();
    }
   
    
    /**
     * Whether the list is null, empty or filled, it is stored and the core moves to FIX, so an
     * empty scan still starts a fix attempt.
     */
    public final void onScanResults(List results){
    	logger.verbose(TAG, LOG_PREFIX + "<cb> update scanResult" + " with cnt="+(results != null ? results.size() : 0));
    	this.results = results;
    	if(results != null) {
	    	if(results.size()>0)
	    	{
	    		A4Result.Result4Scan ap = null;
	    		for(int i=0; i<results.size(); i++)
	            {
	                // Each element must be an A4Result.Result4Scan, or the cast throws
	                // ClassCastException inside this callback.
	                ap = (A4Result.Result4Scan)results.get(i);
	                logger.debug(TAG, ap.toString());
	            }
	    	}
    	}
        setCoreState(CoreState.FIX);
        wakeRunner();
    }
    
    protected final Context getContext(){
    	return this.context;
    }
    
    protected final List getScanResults(){
    	return this.results;
    }
    
    protected final CoreState getCoreState(){
        return this.coreState;
    }
    
    /**
     * Callable from any thread. While the runner loop is active it holds the lock except inside
     * await, so lock() here blocks until the runner is waiting and the signal reaches it rather
     * than being lost.
     */
    protected final void wakeRunner() {
        lock.lock();
        try {
        	condition.signal();
        } finally {
            lock.unlock();
        }
    }
  
    @Override
    public final void run(){
        try {
        	
        	condition	= lock.newCondition();
        	// the runner keeps the lock; awaiting on the condition releases it for the callbacks
        	// taken once: await gives it back while waiting, and finally releases it
        	lock.lock();
        	while( !currentThread().isInterrupted() ) {
        		
        		logger.debug(TAG, LOG_PREFIX + "== "+coreState);
        		
        		switch(coreState){
        		case INIT :
        			// The null checks stop a second Wi-Fi worker or cache thread from being
        			// created if INIT is entered again.
        			if(null == wifi) {
						wifi = AssistWifi.getInstance(this, this.logger);
        			}
        			if(null == cThread) {
        				cache = AssistCache.getInstance(this, this.logger);
        				// The cache runs on its own thread. It is driven through setState plus
        				// signalCondition and is interrupted in the finally block.
        				cThread = new Thread(cache);
        				cThread.setName(AssistCache.class.getSimpleName());
        				cThread.setPriority(Thread.NORM_PRIORITY);
        				cThread.start();
        			}
    				setCoreState(CoreState.IDLE);
        			break;
        		case SCAN:
        			// Puts the Wi-Fi worker in READY so it scans; the core then waits until
        			// onScanResults moves it to FIX.
        			wifi.setState(WifiMode.READY);
        			wifi.wakeUp();
        			setCoreState(CoreState.WAIT);
        			break;
        		case WAIT:
        			logger.debug(TAG, LOG_PREFIX + "wait forever.");
        			// After a wake-up the loop reads coreState again, and if it is still WAIT the
        			// runner waits again.
        			condition.await();
        			break;
        		case FIX :
        			logger.debug(TAG, LOG_PREFIX + "fix state="+fixState);
        			switch (fixState) {
						case INIT:
							// The preference is read on each FIX pass, so a change takes effect on
							// the next fix.
							if(AssistPreference.getBoolean(getContext(), PrefKey.CACHE_ENABLE))
							{
								cache.setState(AssistState.CACHE);
								cache.signalCondition();
								
							}
							else
							{
								logger.debug(TAG, LOG_PREFIX + "cache flag disabed");

							}
							{
								// The connection thread comes from getInstance and is started when
								// a fix begins, with the stored location and with mode as its fix
								// count. Setting fixState to RUNNING makes the next pass wait for
								// results.
								AssistConnection connection = AssistConnection.getInstance(this, logger);
								connection.setLocation(location);
								connection.setFixCount(mode);
								connection.setName(AssistConnection.class.getSimpleName());
			                    connection.setPriority(Thread.NORM_PRIORITY);
			                    connection.start();
			                    fixState	= FixState.RUNNING;
							}
							break;
						case RUNNING :	
							// wait until the wifi fix (and the cache fix, if enabled) has arrived
							if((AssistPreference.getBoolean(getContext(), PrefKey.CACHE_ENABLE) && (!fxCacheOk)) 
							 || !(fxWifiOk)){	
								// Reached, for example, when CACHE_ENABLE is true and only the
								// Wi-Fi fix has arrived; each callback's wakeRunner brings the
								// runner back to check both flags again.
								condition.await();
							} 
							else 
							{
								// Both results are in. The cache is told to STORE even when
								// CACHE_ENABLE is false, Wi-Fi is turned OFF, and the cycle resets
								// to fixState INIT with the core parked in WAIT.
								cache.setState(AssistState.STORE);
								cache.signalCondition();
								wifi.setState(WifiMode.OFF);
								wifi.wakeUp();
								fixState = FixState.INIT;
								setCoreState(CoreState.WAIT);
							}
							break;
						case LAST :
							// Entered from READY when the period has not elapsed. The cache is
							// asked for its last result and the runner waits for onCacheLocation
							// to set fxCacheOk; the next pass then returns to IDLE without a
							// network fix.
							if(!(fxCacheOk)) {
								cache.setState(AssistState.LAST);
								cache.signalCondition();
								condition.await();
							} else {
								fixState	= FixState.INIT;
								setCoreState(CoreState.IDLE);
							}
							break;
						default :
							break;
					}
        			break;
        		case READY:
        			// Cleared at the start of each cycle so that results from the previous cycle
        			// cannot satisfy the new one.
        			fxCacheOk	= false;
        			fxWifiOk	= false;
        			
    				// PERIODIC_DELAY is in seconds. With 60 s and a FIX_MARGIN_MS of 30,000, a
    				// scan starts once 30,000 ms have passed since LAST_NW_FIX_TIME. At 20 s the
    				// core goes to SCAN only if ALWAYS_FIX_FLAG is set, and otherwise takes the
    				// LAST path. A missing LAST_NW_FIX_TIME reads as -1, which makes remain exceed
    				// the current time, so a scan starts.
    				long delay 	= AssistPreference.getLong2(getContext(), PrefKey.PERIODIC_DELAY) * 1000l;
    				long time	= AssistPreference.getLong2(getContext(), PrefKey.LAST_NW_FIX_TIME);
    				long remain	= System.currentTimeMillis() - time ;
    				logger.debug(TAG,LOG_PREFIX + "remain FixTime="+(remain/1000)+"("+(delay/1000)+") second.");
    				
    				if(remain >= delay - FIX_MARGIN_MS) {
    					setCoreState(CoreState.SCAN);
    				} else {
    					boolean alwaysFix = AssistPreference.getBoolean(getContext(), PrefKey.ALWAYS_FIX_FLAG);
    					logger.debug(TAG,LOG_PREFIX + "delayDisable:"+alwaysFix);
    					if(alwaysFix) {
    						setCoreState(CoreState.SCAN);
    					} else {
    						fixState = FixState.LAST;
    						setCoreState(CoreState.FIX);
    					}
    				}
    				break;
        		case IDLE:
        			condition.await();
        			break;
        		case EXIT:
        			// EXIT leaves through the same InterruptedException path as an interrupt, so
        			// the cleanup in finally runs once.
        			throw new InterruptedException();
        		default:
        			logger.error(TAG, LOG_PREFIX + "invalid command");
        			throw new InterruptedException();
        		}
        	}
        } catch (InterruptedException e) {
        	logger.verbose(TAG, LOG_PREFIX + "interrupt occured.");
        } catch ( Exception e){
        	logger.debug(TAG, LOG_PREFIX + "core run error", e);
        } finally {
        	// The runner holds the lock here, either from lock() at the top or because await
        	// reacquired it before returning or throwing.
        	lock.unlock();
            if(null != receiver)
                unregisterScanReceiver();
            if(null != cThread) 
	    		cThread.interrupt();
            if(null != wifi)
            	wifi.interrupt();
            
            cThread	= null;
            wifi	= null;
            
            // Clearing the singleton lets getInstance create a new core.
            instance = null;
            logger.verbose(TAG, LOG_PREFIX + "thread stop [OK]");
        }
    }
}
