/*
 * Runs one network location request on its own thread. run tries connectToSlp up to three times.
 * writeRequest then sends a binary frame with device, cell, Wi-Fi scan and optional GPS data, and
 * readResponse parses the reply into the LocationFix created in the constructor. Failures are
 * recorded as poll states on that same LocationFix, which run passes to core.onWifiLocation before
 * closing the socket. setLocation and setFixCount must be called before the thread starts, because
 * writeRequest reads both values, and run clears the static instance at its end so that the next
 * getInstance builds a new object.
 */
package com.skt.wifiagent.assist;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

public class AssistConnection extends Thread implements AssistParameter {

    /**
     * Holds the object that getInstance returns and is set back to null at the end of run, because
     * a Thread can be started only once and each request therefore needs a new object.
     */
    private static AssistConnection instance;
    /**
     * Set through setLocation; writeRequest replaces null with an empty Location and sends
     * coordinates only when both are non-zero and fixCount is at least 3.
     */
    private Location location;
    private final AssistCore core;
    private final LocationFix result;
    /**
     * Taken from the core once; its size sets the LocationFix count, the request's length and
     * entries, and scanCount in the parsed reply.
     */
    private final List scanResults;
    private int fixCount;
    private final Context context;
    private int sequence;
    private int scanCount;
    private short periodicDelay;
    private int level;
    /**
     * Set only by readResponse, to 1 on result code 0 or 5 otherwise; failure states 2 and 4 go
     * straight to result and leave this field alone, and run checks it to stamp the last fix time.
     */
    private int pollState;
    private int msgType;
    private double latitude;
    private double longitude;
    private int timestamp;
    /**
     * The socket created here is never connected; connectToSlp replaces it with a new one on every
     * attempt.
     */
    private Socket socket;
    private static final String logPrefix = "[connect] ";

    private AssistLogger logger;

    /**
     * Captures the core's context and scan list and creates a result with coordinates "0", so that
     * core.onWifiLocation always receives an object even when no reply is parsed.
     */
    private AssistConnection(AssistCore core, AssistLogger logger) {
        this.core = core;
        this.context = core.getContext();
        this.scanResults = core.getScanResults();
        this.logger = logger;
        this.socket = new Socket();
        this.result = new LocationFix("0", "0", this.scanResults.size());
        
        logger.info("HPS", logPrefix + "created with scan size("+scanResults.size()+")... \t\t[ OK ]");
    }

    private Location getLocation() {
        return location;
    }
    
    /**
     * When an instance already exists it is returned as it is, and the core and logger passed in
     * are ignored.
     */
    public static AssistConnection getInstance(AssistCore core, AssistLogger logger) {
        if (instance == null)
            synchronized (AssistConnection.class) {
                instance = new AssistConnection(core, logger);
            }
        return instance;
    }
    
    /**
     * Reads one response frame. The socket is closed in every case, and any error is logged and
     * sets poll state 4 on a timeout or 2 otherwise.
     */
    private void readResponse(DataInputStream dis) throws IOException {
        try { 
            // Numbers are read big-endian, as DataInputStream always does; a stream that ends
            // early throws EOFException, which the catch records as poll state 2.
            short len = dis.readShort();
            short cmdId = dis.readShort();
            // The length counts the whole frame: 2 length + 2 id + 24 reserved + 1 type + 1 code +
            // 4 lat + 4 lon + 4 sequence + 1 level + 4 timestamp + 2 delay = 49. Any other header
            // is logged, and result keeps its earlier state.
            if (len == 49 && cmdId == -17645) {
                byte[] reserved = new byte[24];
                dis.readFully(reserved);
                
                msgType                     = dis.readByte();
                byte resultCode             = dis.readByte();
                // Coordinates arrive as raw ints, and the two scaling helpers turn them into
                // degrees; the two axes use different helpers.
                latitude                    = Celizion4Utility.scaleCoordinate9(dis.readInt());
                longitude                   = Celizion4Utility.scaleCoordinate10(dis.readInt());
                sequence                    = dis.readInt();
                level                       = dis.readByte();                               
                // Not part of the reply; it reflects the local scan list that was sent.
                scanCount                   = this.scanResults.size();
                timestamp                   = dis.readInt();
                periodicDelay               = dis.readShort();
                
                // result code 0 means success (poll state 1), anything else failure (poll state 5)
                if (resultCode == 0) {
                    pollState = 1;
                } else {
                    pollState = 5;
                }       
                
                result.setResult (msgType, 
                        pollState, 
                        resultCode, 
                        String.valueOf(latitude), 
                        String.valueOf(longitude), 
                        sequence, 
                        level, 
                        scanCount, 
                        timestamp, 
                        periodicDelay);   

                // Only a successful reply updates the stored periodic delay, so after a failure
                // the previous value stays in place.
                if (pollState == 1)
                    AssistPreference.putLong (context, PrefKey.PERIODIC_DELAY, Long.valueOf(periodicDelay));
                
                logger.info("HPS", logPrefix+"Rx done");
                
            } else {
                logger.error("HPS", logPrefix + "Rx invalid len=" + len + " or id=" + cmdId);
            }
        } catch (Exception e) {
            logger.debug("HPS", logPrefix, e);
            result.setPollState(e instanceof SocketTimeoutException ? 4 : 2);
        } finally {
            closeSocket();
        }
    }

    /**
     * Writes the fields in a fixed order, and the leading length is computed before any body field
     * is written, so every change to a field's size or presence must also be made in that formula.
     * The socket must already be connected.
     */
    private void writeRequest(DataOutputStream dos) throws AssistException, IOException {
        boolean useGPSInfo = false;
        // A placeholder Location keeps later code from needing null checks; useGPSInfo stays
        // false, so its empty coordinates are never sent.
        if (location == null) {
            location = new Location("empty");
            useGPSInfo = false;
        }
        else {
            // Example: with valid coordinates but a fixCount of 2 the GPS block is left out and
            // only the zero flag byte is sent.
            useGPSInfo = (location.getLatitude() != 0 && location.getLongitude() != 0 && getFixCount() >= 3);
        }

        byte networkType = Celizion4Utility.getNetworkType(context);
        int slpVersion = AssistPreference.getInt(context, PrefKey.CONNECTION_SLP_PROTOCOL);
        int cellId = Celizion4Utility.getCellId (context);
        short mcc = Celizion4Utility.getMcc (context);
        
        logger.debug("HPS", "netType="+networkType+", ver="+slpVersion+", cellid="+cellId+", mcc=" + mcc);
        logger.debug("HPS", "model="+Build.MODEL+", scanSize="+this.scanResults.size()+", hasGps="+useGPSInfo);
  
        // Example: 10 scans with GPS give 107 + 10*39 + 14 = 511; no scans and no GPS give 107 + 0
        // + 1 = 108. The 14 is the flag byte plus latitude 4, longitude 4, fix count 1 and
        // accuracy 4. With 200 scans the count is capped, giving 107 + 128*39 + 14 = 5113.
        short lenBodyAfterThis = (short) (107 + (Math.min(this.scanResults.size(), 128) * 39) +
                (useGPSInfo ? 14 : 1));
        byte[] deviceProfile = Celizion4Utility.getDeviceProfile(context, useGPSInfo);

        dos.writeShort(lenBodyAfterThis);                                   // len
        // writeShort takes an int and writes only its low 16 bits, so this value goes out as those
        // two bytes.
        dos.writeShort(47890);                                              // cmdId
        dos.writeInt(0);                                                    // sessionId  
        dos.write(deviceProfile);                                           // deviceProfile
        dos.writeShort(slpVersion);                                         // SLP Version
        dos.write(Celizion4Utility.getMpc());                               // mpc
        dos.writeInt(cellId);                                               // cellid
        dos.writeShort(mcc);                                                // mcc
        dos.writeByte(networkType);                                         // network type
        dos.write(Celizion4Utility.getEmailId(context, logger));            // email id
        dos.writeByte(0);                                                   // needCell
        dos.writeByte(0);                                                   // needAssitGPS
        dos.writeByte(0);                                                   // needReverseGeocoding
        // With 1 to 128 scans every entry is written, and writeByte keeps only the low 8 bits, so
        // a count of 128 goes out as the single byte 0x80.
        if (this.scanResults.size() > 0 && this.scanResults.size() <= 128) {
            int currentCount;
            currentCount = this.scanResults.size();
            dos.writeByte(currentCount);

            for (Iterator it = this.scanResults.iterator(); it.hasNext();) {
                A4Result.Result4Scan scan = (A4Result.Result4Scan) it.next();
                
                // bssid
                byte[] bssidBytes = parseBssid(scan.getBssid());        

                dos.write(bssidBytes);                                              // bssid 
                dos.writeByte(scan.getRssi());                                      // rssi
                dos.write(Celizion4Utility.encodeSsid(scan.getSsid()));             // ssid length + ssid
            }
        } else  if (this.scanResults.size() > 0 &&  this.scanResults.size() > 128) {
            // The counter starts at 1 and goes up after each write, so it reaches 129 right after
            // the 128th entry and the loop stops, which matches the count byte of 128.
            int currentCount = 1;
            dos.writeByte(128);

            for (Iterator it = this.scanResults.iterator(); it.hasNext();) {
                A4Result.Result4Scan scan = (A4Result.Result4Scan) it.next();
                
                // bssid
                byte[] bssidBytes = parseBssid(scan.getBssid());        

                dos.write(bssidBytes);                                              // bssid 
                dos.writeByte(scan.getRssi());                                      // rssi
                dos.write(Celizion4Utility.encodeSsid(scan.getSsid()));             // ssid length + ssid
 
                currentCount++;
                if(currentCount > 128)
                    break;
            }
        } else {
            // An empty scan list sends a count of 0 and no entries.
            dos.writeByte(0);                                                     // bssidCount
        }

        dos.writeByte(!useGPSInfo ? 0 : 1);                                   // hasGPSinfo
        if (useGPSInfo) {
            // Degrees are scaled by 1e6 and truncated by the int cast, for example 37.5 becomes
            // 37500000.
            dos.writeInt((int)(location.getLatitude() * 1e6));                // latitude
            dos.writeInt((int)(location.getLongitude() *1e6));                // longitude
            dos.writeByte(getFixCount());                                     // fixcount
            // getAccuracy is in meters, and the cast drops the fraction, so 12.8 is sent as 12.
            dos.writeInt((int)location.getAccuracy());                        // accuracy
        }

        // Without the flush the request could stay in the 1024-byte buffer, and the server would
        // never see it before the read.
        dos.flush();
        logger.info("HPS", logPrefix+"Tx to SLP");
    }

    
    /**
     * Turns a colon-separated address such as "0a:1B:ff:00:00:01" into six bytes, two hex digits
     * per octet, either case. A character that is not a hex digit adds zero to its nibble, and the
     * input needs six octets of at least two characters each, or the indexing throws.
     */
    private static byte[] parseBssid(String bssid) {
        
        String[] octets = bssid.split(":");
        
        byte[] bssidArr = new byte[6];
        byte[] bytes;
        
        if (bssidArr.length != 6) {
            for (int i = 0; i < 6; i++) {
                bssidArr[i] = (byte) 0;
            }
            return bssidArr;
        }

        for(int i = 0 ;i  < 6 ; ++i) {
            byte highNibble = 0 ;
            byte lowNibble = 0 ;
            bytes = octets[i].getBytes();
            
            // high nibble from the first hex digit, low nibble from the second
            if(bytes[0] >= 48 && bytes[0] <= 57)  { 
                highNibble = (byte) ((bytes[0] - 48) << 4); }
            else  if(bytes[0] >= 97 && bytes[0] <= 102) { 
                highNibble = (byte) ((bytes[0] - 87) << 4); }
            else if(bytes[0] >= 65 && bytes[0] <= 70) {
                highNibble = (byte) ((bytes[0] - 55) << 4); }
            
            if(bytes[1] >= 48 && bytes[1] <= 57)  { 
                lowNibble = (byte) (bytes[1] - 48); }
            else  if(bytes[1] >= 97 && bytes[1] <= 102) {
                lowNibble = (byte) (bytes[1] - 87); }
            else if(bytes[1] >= 65 && bytes[1] <= 70) {
                lowNibble = (byte) (bytes[1] - 55); }
            
            // A high nibble of 8 or more makes the byte negative, but the OR keeps all eight bits,
            // so "ff" still gives 0xFF.
            bssidArr[i] = (byte) (highNibble | lowNibble);
            
        } 
        return bssidArr;
    }
 
    private int getFixCount() {
        return fixCount;
    } 

    private Socket getSocket(){
        return socket;
    }
    
    /**
     * Socket.isConnected stays true after close, so this also reports true for a socket that was
     * connected and has since been closed.
     */
    private boolean isSocketConnected(){
        return getSocket() != null && getSocket().isConnected(); 
    }
     
     /**
      * Returns true only when close was called, which happens only for a socket that was
      * connected.
      */
     private boolean closeSocket() throws IOException{
         boolean closed = false;
         if(getSocket() != null && getSocket().isConnected()){
             getSocket().close();
             closed = true;
         } 
         return closed;
     }
    
    /**
     * Waits for a network, then connects a new socket to the configured host and port with a
     * 5-second timeout. It returns true only when connected; it throws AssistException when no
     * network comes up, and records connect errors on result as poll state 2, or 4 on a timeout.
     */
    private boolean connectToSlp() throws AssistException, SocketTimeoutException {
        int retryCount = 0;
        String host = "";
        int port = 0;
        boolean retVal = false;
    
        try {
            logger.debug("HPS", logPrefix+"check connectivity");                        
            
            // check whether nw_mobile is available
            retryCount = 0;
            // Checks every 500 ms, either for a mobile network or for any network depending on the
            // stored flag; on the 21st failure retryCount is 21 and the loop ends, about 10
            // seconds in.
            while (true) {
                if (AssistPreference.getBoolean (context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG)) {
                    if (!Celizion4Utility.isMobileNetworkAvailable(context, logger)) {
                        retryCount++;
                        if (retryCount > 20) {
                            logger.warn("HPS", logPrefix+"nw_mobile is not available");
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e2) {
                                logger.verbose("HPS", logPrefix+"exception", e2);
                            }
                            continue;
                        }        
                    } else {
                        break;
                    }
                } else {            
                    if (!Celizion4Utility.isNetworkAvailable(context, logger)) {
                        retryCount++;
                        if (retryCount > 20) {
                            logger.warn("HPS", logPrefix+"network is not available");
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                logger.verbose("HPS", logPrefix+"exception", e);
                            }
                            continue;
                        }
                    } else {
                        break;
                    }
                }
            }
            
            // connectivity fail handling
            if (retryCount > 20) {
                logger.warn("HPS", logPrefix+"connectivity fail, not ready [NOK]");
                throw new AssistException("current network is not available.");
            }
            
            // The system properties ovjet.slp.host and ovjet.slp.port, when set, point at another SLP.
            host = System.getProperty("ovjet.slp.host", AssistPreference.getString (context, PrefKey.CONNECTION_SLP_URL));
            // Integer.getInteger returns the stored port when the property is missing or is not a
            // number.
            port = Integer.getInteger("ovjet.slp.port", AssistPreference.getInt (context, PrefKey.CONNECTION_SLP_PORT));
    
            logger.info("HPS", logPrefix+"connecting to SLP("+host+":"+port+")");

            // 1. SLP connect
            SocketAddress socketAddr = new InetSocketAddress(host, port);
            // A Socket whose connect failed is closed and cannot be connected again, so each
            // attempt needs a new one.
            socket = new Socket();
            socket.connect(socketAddr, 5000);

            if (socket.isConnected() == false) {
                logger.error("HPS", logPrefix+"connect fail [NOK]");
            }  else {
                logger.info("HPS", logPrefix+"connected [OK]"); retVal = true;
            }
        } catch (ConnectException e) {
            logger.verbose ("HPS", logPrefix+"** in ", e);
            // A refused connection waits 2 seconds before run makes its next attempt.
            result.setPollState(2);
            try {
                logger.debug("HPS", logPrefix+"2 sec delay");

                Thread.sleep(2000);
            } catch (Exception e2) {                
            }
        } catch (IOException e) {
            logger.verbose ("HPS", logPrefix+"** in ", e);
            result.setPollState(e instanceof SocketTimeoutException ? 4 : 2);
            try {
                closeSocket();
            } catch (IOException e1) {
                logger.debug ("HPS", logPrefix, e1);              
            }
        } finally {
            try {
                // Once a connection is up, the flag that forces a mobile network is cleared, so
                // later checks accept any network.
                if (socket.isConnected())
                    AssistPreference.putBoolean (context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG, false);
            } catch (Exception e) {
                logger.verbose("HPS", logPrefix, e);
            }
        }

        return retVal;
   
    }
    
    public final void setFixCount(int fixcount) {
        this.fixCount = fixcount;
    }

    public final void setLocation(Location location) {
        this.location = location; 
    }

    /**
     * Makes up to three connection attempts, then writes the request, sets a 10-second read
     * timeout and reads the reply. The finally block clears the mobile flag, stamps the last fix
     * time after a successful reply, hands result to the core, closes the socket and clears the
     * static instance.
     */
    @Override
    public void run() {
        super.run();
         
        int retryCount = 0; 
        
        do {    
            try {
                connectToSlp();
            }
            catch (AssistException e) { 
                logger.verbose("HPS", logPrefix, e);
                result.setPollState(2);
            } catch (SocketTimeoutException e) { 
                logger.warn("HPS", logPrefix+"SocketTimeout"); 
                logger.verbose("HPS", logPrefix, e);
                result.setPollState(4);
            } catch (Exception e) { 
                logger.debug("HPS", logPrefix+"in run method ", e);
                result.setPollState(2);
            }            
            finally { 
                if(!isSocketConnected()) {
                    // Counts each failed attempt; the log is skipped on the third, which ends the
                    // loop.
                    if (++retryCount != 3)  logger.debug("HPS", logPrefix+"connection retry=" + retryCount);
                    // A closed socket cannot connect again, so it is replaced before the next
                    // attempt.
                    if (getSocket().isClosed ()) {
                        logger.debug("HPS", logPrefix+"renew socket");
                        socket = new Socket();
                    }
                } 
            }                 
        } while(isSocketConnected() == false && retryCount != 3);
          
        // Rx  
        DataInputStream dataIn = null;
        DataOutputStream dataOut = null;
        try {   
            if(isSocketConnected()){
                BufferedInputStream bufferedIn = new BufferedInputStream(getSocket().getInputStream(),  1024);
                dataIn = new DataInputStream(bufferedIn);  
                
                BufferedOutputStream bufferedOut = new BufferedOutputStream(getSocket().getOutputStream(), 1024); 
                dataOut = new DataOutputStream(bufferedOut);  

                // 2. Tx
                writeRequest(dataOut);
                // Set after the write so that it covers the reply; a wait longer than 10 seconds
                // throws SocketTimeoutException, which readResponse records as poll state 4.
                getSocket().setSoTimeout(10000);

                // 3. Rx  
                readResponse(dataIn);          
            }
        } catch (SocketTimeoutException e) { 
            logger.debug("HPS", logPrefix+"in run method, ", e);
            result.setPollState(4);
        } catch(SocketException e){
            logger.debug("HPS", logPrefix+"in run method, ", e);
            result.setPollState(2);
        } catch (Exception e) {
            logger.debug("HPS", logPrefix+"in run method, ", e);
            result.setPollState(2);
        } finally {  
            try {
                AssistPreference.putBoolean (context, PrefKey.WIRELESS_ENFORCE_MOBILE_FLAG, false); 
                // update network time of the last fix!!
                if (pollState == 1) 
                    AssistPreference.putLong (context, PrefKey.LAST_NW_FIX_TIME, System.currentTimeMillis());
                // The core receives result whether it holds a parsed reply or only a failure poll
                // state.
                core.onWifiLocation(result);
                closeSocket();
            } catch (IOException e) { 
                logger.debug("HPS", logPrefix, e);
            } catch (Exception e) { 
                logger.debug("HPS", logPrefix, e);
            }
            // Sets this thread's own interrupt flag as run ends, and the cleared instance lets
            // getInstance create a new thread for the next request.
            this.interrupt();
            instance = null;
        }
    }   
}
