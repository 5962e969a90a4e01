/*
 * Appends timestamped text lines to a log file on external storage whose path is fixed once, when
 * the logger is built. The no-argument and two-argument constructors name the file from a prefix
 * and the current day, so loggers built on the same day share one file and a new day gives a new
 * one. saveLog and saveResult each open the file for append, write, close it and return whether
 * the write completed; only saveLog adds a device header, and only to a file that did not exist
 * yet.
 */
package com.skt.wifiagent;

import android.os.Build;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
* agent_log 생성을 위한 Logging Utility
* 
*/
public class AgentLogger {
    
    /**
     * Set at construction and never changed, so a logger kept past midnight goes on writing to the
     * earlier day's file.
     */
    private String mFileName;
    private static final String LOG_PREFIX = "agent_log";
    private static final String TAG = "AgentLogger";
    
    /**
     * default constructor
     */
    public AgentLogger() {
        // Built from the fixed agent_log prefix and today's day stamp under /sdcard.
        mFileName = buildFileName();
        if (mFileName == null) {
            mFileName = "/sdcard/templog.log";
        }
    }
    
    /**
     * constructor
     * @param strFile fullFileName
     */
    public AgentLogger(String strFile) {
        // The caller's path is used as given; only a null path falls back to the temporary log
        // file.
        mFileName = strFile;
        if (mFileName == null) {
            mFileName = "/sdcard/templog.log";
        }
    }
    
    /**
     * constructor
     * 
     * 
     * @param callPkg - 로그 파일명의 prefix로 사용함.
     * @param bflag - boolean 값을 넘겨 주는 것은 Constructor추가를 위한 의미없는 파라메터.
     * 
     */
    public AgentLogger(String callPkg, boolean bflag) {
        
        // callPkg takes the place of the fixed prefix; bflag only tells this constructor apart
        // from the one-string one and is never read.
        mFileName = buildFileName(callPkg);
        if (mFileName == null) {
            mFileName = "/sdcard/templog.log";
        }
    }
    
    /** 
     * save log string to text file
     * 
     * @param strLog Log String
     * @return true : succes, false: fail
     */
    public boolean saveLog(String strLog) {
        boolean result = false;
        OutputStream fout = null;
        File  myFile = null;
        String strBuff = null;
        String formLog;
        
        myFile = new File(mFileName);
        
        try {
            // Existence is checked before opening because opening in append mode creates a missing
            // file; checked afterwards, the file would always exist and the header would never be
            // written.
            boolean existFlag = myFile.exists();
            
            fout = new FileOutputStream(myFile, true);
            if ( fout != null) {
                
                // 처음 생성할때는 기기와 관련된 정보를 기록한다.
                // 모드명, Product, Brand 명등..
                if ( existFlag == false) {
                    
                    strBuff = "MODEL=" + Build.MODEL + "\r\n";
                    strBuff += "PRODUCT=" + Build.PRODUCT + "\r\n";
                    strBuff += "BRAND=" + Build.BRAND + "\r\n";
                    strBuff += "DEVICE=" + Build.DEVICE + "\r\n";
                    strBuff += "CODENAME is :" + Build.VERSION.CODENAME + "\r\n";
                    strBuff += "SDK_INT is :" + Build.VERSION.SDK_INT + "\r\n";
                    strBuff += "lib ver= :" + AgentParam.VERSION + "\r\n";
                    fout.write(strBuff.getBytes());
                }
                // Each entry is the timestamp, a colon, a space, the message and CRLF, encoded by
                // getBytes with the platform default charset.
                formLog = String.format("%s: %s\r\n", getTimeStringLog(), strLog);
                fout.write(formLog.getBytes());
                result = true;
                fout.close();
            }
            
        } catch (FileNotFoundException e) {
            // Open or write failures return false; any other Throwable is caught and result keeps
            // the value it had when it was thrown.
            result = false;
        } catch (IOException e) {
            result = false;
        } catch (Throwable t) {
        } finally {
            // This close also covers the exception paths, where the close inside try was skipped;
            // an IOException from it is ignored.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        
        return result;
    }
    
    /**
     * save result to text file
     * 
     * @param reason wlsCode
     * @param lat mLatitude
     * @param lon mLongitude
     * @param acc mAccuracy
     * @param numUsedAp ap count
     * @return 성공 : true, 실패: false
     */
    public boolean saveResult(int reason,
                              int lat, int lon, int acc,
                              int numUsedAp
                              ) {
        boolean result = false;
        OutputStream fout = null;
        File  myFile = null;
        String formLog;
        
        myFile = new File(mFileName);
        
        try {
            boolean existFlag = myFile.exists();
            
            // Unlike saveLog, no header is written here, even to a new file.
            fout = new FileOutputStream(myFile, true);
            
            // lat and lon arrive as integers in millionths and are scaled back to six decimals:
            // lat 1234567 prints as 1.234567.
            formLog = String.format("%s: wlsCode(%d), %.6f, %.6f, acc(%d), numUsedAp(%d)\r\n",
                    getTimeStringLog(),
                    reason, ((double) lat)/1000000, ((double)lon)/1000000, acc, numUsedAp);
            fout.write(formLog.getBytes());
            result = true;
            fout.close();
            
        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        } catch (Throwable t) {
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        
        return result;
        
    }
    
    /**
     * get time string
     * @return yyyy_MMdd
     */
    private String getTimeString() {
        String strTime;
        Date now = new Date();
        // Day stamp for file names: four-digit year, underscore, then month and day with two
        // digits each.
        strTime = DateFormat.format("yyyy_MMdd", now).toString();
        if (strTime == null) {
            strTime = "0000";
        }
        return strTime;
    }
    
    /**
     * get time string for Log
     * @return yyyy-MM-dd kk:mm:ss
     */
    private String getTimeStringLog() {
        
        String strTime;
        Date now = new Date();
        // Stamp at the start of each log line, to the second.
        strTime = DateFormat.format("yyyy-MM-dd kk:mm:ss", now).toString();
        if (strTime == null) {
            strTime = "0000";
        }
        return strTime;
    }
    
    /**
     * build filename
     * @return "/sdcard/agent_log_" + strTime + ".log"
     */
    private String buildFileName() {
        String strTime;
        String strFile;
        
        strTime = getTimeString();
        // Joins directory, prefix, underscore, day stamp and .log; the one-argument overload below
        // does the same with a caller prefix.
        strFile = "/sdcard/" + LOG_PREFIX + "_" + strTime + ".log";
        
        return strFile;
    }
    
    /**
     * build filename
     * @param prefix 
     * @return "/sdcard/" + prefix + "_" + strTime + ".log"
     */
    private String buildFileName(String prefix) {
        String strTime;
        String strFile;
        
        strTime = getTimeString();
        strFile = "/sdcard/" + prefix + "_" + strTime + ".log";
        
        return strFile;
    }
}
