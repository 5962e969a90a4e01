/*
 * Runs a Wi-Fi scan state machine on one background thread and hands each finished scan to
 * AssistCore. The thread starts in PAUSE and waits on wakeCondition until another caller sets a
 * state with setState and then calls wakeUp. In READY it starts a scan, or turns Wi-Fi on if auto
 * control allows it. In SCAN it polls the results over several cycles with retries. SUCCESS and
 * APZERO pass the list (empty for APZERO) to onScanResults and go back to PAUSE, and OFF turns
 * Wi-Fi off again. The state and the condition share stateLock, which the run loop holds at all
 * times except while it awaits. The forced-on, scanning and enforce-mobile preference flags record
 * what the thread has done to the radio.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class AssistWifi
  extends Thread
  implements AssistParameter, SharedPreferences.OnSharedPreferenceChangeListener
{
  private static final String LOG_PREFIX = "[wifi] ";
  /**
   * Result codes returned by startScanOrEnableWifi and tested by the READY case of run.
   */
  private static final int NO_ACTION = 1;
  private static final int SCAN_STARTED = 0;
  private static final int TURN_ON_RESULT = 2;
  /**
   * Set by getInstance and cleared in the finally block of run, so a stopped thread is replaced on
   * the next getInstance.
   */
  private static AssistWifi instance;
  /**
   * Minimum number of SCAN cycles before results are read, taken from getDeviceType, so 1 or 3.
   */
  private final int baseCycles;
  /**
   * SCAN cycles counted for the current scan; reset to 0 by SUCCESS and APZERO.
   */
  private int cycleCount;
  private final AssistCore assistCore;
  final Context context;
  final AssistLogger logger;
  WifiManager wifiManager;
  /**
   * Number of empty-result rescans allowed before a scan ends in APZERO; getRetryLimit gives 2.
   */
  private final int maxRetries;
  SharedPreferences preferences;
  /**
   * Each retry also raises the cycle threshold by one, giving the rescan time to finish.
   */
  private int retryCount;
  /**
   * The same list object is passed to AssistCore on every delivery and is cleared at the next
   * completed scan or at APZERO.
   */
  private final List scanResults;
  private final Lock stateLock;
  private WifiMode state;
  /**
   * Created in run, so wakeUp and awaitMillis rely on the thread having started running.
   */
  private Condition wakeCondition;

  /**
   * Starts the thread at once; because the state is PAUSE, nothing happens until setState and
   * wakeUp.
   */
  private AssistWifi(AssistCore core, AssistLogger assistLogger)
  {
    this.assistCore = core;
    this.context = core.getContext();
    this.logger = assistLogger;
    this.wifiManager = ((WifiManager)this.context.getSystemService(Context.WIFI_SERVICE));
    this.preferences = AssistPreference.getPreferences(this.context);
    this.preferences.registerOnSharedPreferenceChangeListener(this);
    this.baseCycles = Celizion4Utility.getDeviceType();
    this.maxRetries = Celizion4Utility.getRetryLimit();
    this.stateLock = new ReentrantLock();
    this.scanResults = new ArrayList();
    this.state = WifiMode.PAUSE;
    setPriority(Thread.NORM_PRIORITY);
    setName(AssistWifi.class.getSimpleName());
    start();
    this.logger.info("HPS", "[wifi] created  [ OK ]");
  }

  /**
   * Later calls return the existing thread and ignore their arguments.
   */
  public static AssistWifi getInstance(AssistCore core, AssistLogger assistLogger)
  {
    if (instance == null)
      synchronized (AssistWifi.class)
      {
        instance = new AssistWifi(core, assistLogger);
      }
    return instance;
  }

  /**
   * The caller must hold stateLock; await releases it while waiting and returns early if wakeUp
   * signals.
   */
  private void awaitMillis(long millis)
    throws InterruptedException
  {
    StringBuilder message = new StringBuilder().append("[wifi] await for (").append(millis).append(") miliseconds.");
    this.logger.debug("HPS", message.toString());
    this.wakeCondition.await(millis, TimeUnit.MILLISECONDS);
  }

  private WifiMode getWifiMode()
  {
    return this.state;
  }

  /**
   * Wi-Fi on: requests a scan and sets the scanning flag, giving SCAN_STARTED. Wi-Fi off with
   * WIFI_AUTO_CTRL set: enables the radio, sets the forced-on, scanning and enforce-mobile flags,
   * and gives TURN_ON_RESULT so that READY tries again later. Otherwise it gives NO_ACTION.
   */
  private int startScanOrEnableWifi()
  {
    int result;
    if (this.wifiManager.isWifiEnabled())
    {
      this.logger.info("HPS", "[wifi] startScan");
      this.wifiManager.startScan();
      AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(true));
      result = SCAN_STARTED;
    }
    else if (AssistPreference.getBoolean(this.context, PrefKey.WIFI_AUTO_CTRL))
    {
      this.logger.debug("HPS", "[wifi] turn on");
      this.wifiManager.setWifiEnabled(true);
      AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_FORCE_ON_FLAG, Boolean.valueOf(true));
      AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(true));
      AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG, Boolean.valueOf(true));
      result = TURN_ON_RESULT;
    }
    else
    {
      result = NO_ACTION;
    }
    return result;
  }

  /**
   * Called once per SCAN iteration, with run waiting scanInterval between calls. Example with
   * baseCycles 3 and full results: calls 1 to 3 raise cycleCount from 0 to 3, and call 4 reads the
   * results and sets SUCCESS. Example with baseCycles 3 and empty lists: call 2 sets retry 1 and
   * threshold 4, call 3 sets retry 2, and call 4 hits the limit and sets APZERO.
   */
  private void processScanCycle()
  {
    if (this.retryCount != 0)
    {
      this.logger.debug("HPS", "[wifi] retry=" + this.retryCount + "/" + this.maxRetries);
    }
    // The first call only counts the cycle, because the scan was requested just before.
    if (cycleCount != 0)
    {
      this.logger.debug("HPS", "[wifi] cycle=" + this.cycleCount + "/" + (this.baseCycles + this.retryCount));
      if (retryCount >= maxRetries)
      {
        try {
          AssistPreference.putBoolean(context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(false));
        } catch (Exception exception) {
          logger.debug("HPS", "[wifi] doScanning error", exception);
        }
        setState(WifiMode.APZERO);
      }
      else
      {
        // Only a non-null empty list counts as a retry; a null list is not retried and can end in
        // SUCCESS with no entries.
        if ((this.wifiManager.getScanResults() != null) && (this.wifiManager.getScanResults().size() == 0))
        {
          this.retryCount = (1 + this.retryCount);
          this.wifiManager.startScan();
          this.logger.warn("HPS", "[wifi] scan result 0 or null?");
        }

        // The threshold grows with retryCount, so each rescan adds one more cycle of waiting.
        if (this.cycleCount >= this.baseCycles + this.retryCount)
        {
          List<ScanResult> results = this.wifiManager.getScanResults();
          // Earlier entries are dropped even when the new read returns null.
          this.scanResults.clear();
          this.logger.debug("HPS", "[wifi] scan-result size=" + (results == null ? "null" : String.valueOf(results.size())));
          if ((results != null) && (results.size() > 0))
          {
            for (ScanResult scanResult : results)
            {
              this.scanResults.add(new A4Result.Result4Scan(scanResult.BSSID, scanResult.SSID, scanResult.level));
            }
            // strongest signal first
            A4Result.Result4Scan comparator = new A4Result.Result4Scan("desc");
            Collections.sort(scanResults, comparator);
          }
          try
          {
            // The scanning flag is cleared before SUCCESS, so readers of the flag see the scan as
            // finished.
            AssistPreference.putBoolean(context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(false));
          }
          catch (Exception exception) {
            logger.debug("HPS", "[wifi] doScanning error", exception);
          }
          setState(WifiMode.SUCCESS);
          setState(WifiMode.SUCCESS);
        }
        else
        {
          cycleCount = (1 + cycleCount);
        }
      }
    }
    else
    {
      this.cycleCount = (1 + this.cycleCount);
    }
  }

  /**
   * Acts only if this agent forced Wi-Fi on; the off switch runs on a separate "WiFiDisable"
   * thread because run is ending.
   */
  private void scheduleWifiDisable()
  {
    if (AssistPreference.getBoolean(this.context, PrefKey.WIRELESS_FORCE_ON_FLAG))
    {
      Thread disableThread = new Thread(new DisableWifiTask(this));
      disableThread.setName("WiFiDisable");
      disableThread.start();
    }
    else
    {
      this.logger.info("HPS", "[wifi] not force on [OK]");
    }
  }

  /**
   * Taking stateLock blocks until run is awaiting, because run holds the lock at every other time,
   * so the signal reaches a waiting thread.
   */
  protected final void wakeUp()
  {
    this.stateLock.lock();
    try
    {
      this.wakeCondition.signal();
      return;
    }
    finally
    {
      this.stateLock.unlock();
    }
  }

  /**
   * From other threads the new state is written only while run is waiting; inside run the lock is
   * reentrant and the write is immediate.
   */
  protected final void setState(WifiMode mode)
  {
    this.stateLock.lock();
    try
    {
      this.state = mode;
    }
    finally
    {
      this.stateLock.unlock();
    }
  }

  /**
   * Only logs the new value of the three Wi-Fi flags; the values read through AssistPreference are
   * discarded.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if (key.equals(PrefKey.WIRELESS_FORCE_ON_FLAG.getKey()))
    {
      AssistPreference.getBoolean(this.context, PrefKey.WIRELESS_FORCE_ON_FLAG);
      this.logger.debug("HPS", "WirelessForceOn changed:" + sharedPreferences.getBoolean(key, false));
    }
    else if (key.equals(PrefKey.WIRELESS_SCANNING_FLAG.getKey()))
    {
      AssistPreference.getBoolean(this.context, PrefKey.WIRELESS_SCANNING_FLAG);
      this.logger.debug("HPS", "WirelessScanning changed:" + sharedPreferences.getBoolean(key, false));
    }
    else if (key.equals(PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG.getKey()))
    {
      AssistPreference.getBoolean(context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG);
      this.logger.debug("HPS", "WirelessEnforceMobile changed:" + sharedPreferences.getBoolean(key, false));
    }
  }

  @Override
  public final void run()
  {
    // The thread was built without a Runnable, so this call does nothing.
    super.run();
    try
    {
      // Must exist before the first await and before any wakeUp.
      wakeCondition = stateLock.newCondition();
      // 5000 or 10000 ms depending on the device, used as the wait between READY and SCAN steps.
      int scanInterval = Celizion4Utility.getScanInterval();
      // taken once: await gives it back while waiting, and finally releases it
      this.stateLock.lock();
      while (true)
      {
        // An interrupt that arrives during an await surfaces as InterruptedException instead and
        // is caught below.
        if (Thread.currentThread().isInterrupted())
        {
          this.logger.info("HPS", "[wifi] result state = " + this.state);
          return;
        }
        this.logger.debug("HPS", "[wifi] == " + this.state);
        switch (state)
        {
        case PAUSE:
          // No timeout here; a spurious wakeup only loops back to PAUSE and waits again.
          wakeCondition.await();
          break;
        case READY:
        {
          int result = startScanOrEnableWifi();//If wifi is not on, turn on the wifi and then scan

          if (result == SCAN_STARTED)
          {
            state = WifiMode.SCAN;
          }
          else if (result == TURN_ON_RESULT)
          {
            // The state stays READY, so after the interval the next pass scans if the radio now
            // reports enabled.
            wakeCondition.await(scanInterval, TimeUnit.MILLISECONDS);
          }
          else
          {
            // With neither a scan nor auto control possible, the loop reports an empty result.
            state = WifiMode.APZERO;
          }
          break;
        }
        case SCAN:
          this.processScanCycle();
          if (state.equals(WifiMode.SUCCESS))
          {
            logger.info("HPS", "[wifi] scan success");
          }
          else
          {
            if (state.equals(WifiMode.APZERO))
            {
              logger.info("HPS", "[wifi] scan ap zero");
            }
            else
            {
              // The scan is still in progress, so the loop waits and runs another cycle.
              wakeCondition.await(scanInterval, TimeUnit.MILLISECONDS);
            }
          }
          break;
        case SUCCESS:
          // Counters are reset here so that the next READY starts a fresh count.
          retryCount = 0;
          cycleCount = 0;
          if (assistCore != null)
            assistCore.onScanResults(this.scanResults);
          state = WifiMode.PAUSE;
          break;
        case APZERO:
          retryCount = 0;
          cycleCount = 0;
          // Clearing here makes APZERO always deliver an empty list.
          this.scanResults.clear();
          if (assistCore != null)
            assistCore.onScanResults(this.scanResults);
          state = WifiMode.PAUSE;
          break;
        case OFF:
          // only turn wifi off again if this agent forced it on
          if (AssistPreference.getBoolean(this.context, PrefKey.WIRELESS_FORCE_ON_FLAG))
          {
            this.logger.info("HPS", "[wifi] turning off...\t\t[OK]");
            // Up to five attempts: each re-enables the saved networks, switches the radio off and
            // waits up to 5 s with the lock released. The loop stops early once Wi-Fi reports off.
            int k = 0;
            int turnOffCount = 0;
            try
            {
              for (; (k < 5) && (this.wifiManager.isWifiEnabled()); k++)
              {
                this.logger.debug("HPS", "[wifi] turn off count=" + turnOffCount);
                Celizion4Utility.enableConfiguredNetworks(this.context, this.logger);
                this.wifiManager.setWifiEnabled(false);
                turnOffCount += 1;
                this.wakeCondition.await(5000L, TimeUnit.MILLISECONDS);
              }
              this.logger.info("HPS", "[wifi] turned off  [OK]");
              // The flags are cleared only if the radio really ended off; otherwise they stay set.
              if (!this.wifiManager.isWifiEnabled())
              {
                try
                {
                  AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_FORCE_ON_FLAG, Boolean.valueOf(false));
                  AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(false));
                  AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG, Boolean.valueOf(false));
                }
                catch (Exception flagException)
                {
                  this.logger.debug("HPS", "", flagException);
                }
              }
            }
            catch (Exception turnOffException)
            {
              this.logger.debug("HPS", "[wifi] turn off error", turnOffException);
            }
          }
          setState(WifiMode.PAUSE);
          // Hands control back to AssistCore as idle and wakes its runner.
          assistCore.setCoreState(CoreState.IDLE);
          assistCore.wakeRunner();
          break;
        default:
          break;
        }
      }
    }
    catch (InterruptedException interruptedException)
    {
      this.logger.info("HPS", "[wifi] interrupt occured.");
      return;
    }
    catch (Exception exception)
    {
      logger.debug("HPS", "[wifi] exception", exception);
    }
    finally
    {
      // Clears the scanning flag, may switch the radio off, and releases the lock taken before the
      // loop.
      if (this.preferences != null)
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
      try
      {
        AssistPreference.putBoolean(this.context, PrefKey.WIRELESS_SCANNING_FLAG, Boolean.valueOf(false));
        scheduleWifiDisable();
      }
      catch (Exception exception)
      {
        this.logger.debug("HPS", "[wifi] exception", exception);
      }
      this.stateLock.unlock();
      if (this != null)
        interrupt();
      // Lets the next getInstance build a new thread.
      instance = null;
      this.logger.info("HPS", "[wifi] thread stop [OK]");
    }
  }
}
