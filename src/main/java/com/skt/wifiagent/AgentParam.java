/*
 * Shared constants for the agent: library version, report target packages, server endpoint and
 * ports, retry limits, service and intent action names, command IDs sent in the CMD_ID extra,
 * handler message codes, timeouts in milliseconds, and result and error codes. Every value is a
 * compile-time constant, so Java inlines it into the classes that read it, and those classes must
 * be recompiled after a change here.
 */
package com.skt.wifiagent;

public class AgentParam {

    /**
     * Written into the header of each new AgentLogger file.
     */
    public static final String VERSION = "1.1.1 lib";
    
    // Report 받을 패키지 이름
    public static final String PKG_NAME_OVJET = "package:com.obrara.ovjet";
    public static final String PKG_NAME_WCLIENT = "package:com.skt.wilasclientsa";
    
    // Test용 패키지
    public static final String PKG_NAME_TESTLIB = "package:com.skt.launcher";
    
    public static final String AGENT_PKG_TYPE = "LIB_TYPE";
    
    // 기본 Server URL
    public static final String SERVER_URL = "locserver.example";
    /**
     * InstallRptService opens its socket to this address on SERVER_PORT_INSTALLRPT.
     */
    public static final String SERVER_IP = "203.0.113.10";
    public static final int SLP_IF_VERSION = 0x0102;
    
    // SLP server port
    public static final int SERVER_PORT_LOC = 7277;
    /**
     * The keep-alive and install-report ports share the value 17277, so changing one does not move
     * the other.
     */
    public static final int SERVER_PORT_KEEPALIVE = 17277;
    public static final int SERVER_PORT_INSTALLRPT = 17277;
    
    // SLP Server Connection 실패시 재시도 Count
    public static final int MAX_CONNECT_RETRY_CNT = 1;
    
    // AP Scan 결과가 zero인 경우 재시도 Count.
    public static final int MAX_APZERO_RETRY_COUNT = 1;
    
    // AP Scan을 재수행 하고자 할때 Count
    public static final int MAX_SCAN_RETRY_COUNT = 1;
    
    /**
     * MYFILE, LOC_DATA_FILE below and the logger paths all use the absolute /sdcard root, while
     * CONFIG_FILE is a bare file name.
     */
    public static final String MYFILE = "/sdcard/config.txt";

    // Package Installation Report Service
    public static final String SERVICE_INSTALL_RPT = "com.skt.wifiagent.INSTALL_RPT_SVC";
    // Keep-Alive Service
    public static final String SERVICE_KEEP_ALIVE = "com.skt.wifiagent.KEEP_ALIVE_SVC";
    // Location Request Service
    public static final String SERVICE_LOC_REQUEST = "com.skt.wifiagent.LOC_REQUEST_SVC";

    // Action Name In Application
    public static final String ACTION_SVC_START = "com.skt.wifiagent.MAIN_SERVICE_START";
    public static final String ACTION_WIFI_LOC_REQ = "com.skt.intent.action.WIFI_LOC_REQ";
    public static final String ACTION_WIFI_LOC_RESP = "com.skt.intent.action.WIFI_LOC_RESP";
    public static final String ACTION_GET_CONFIG_ACK = "com.skt.intent.action.GET_CONFIG_ACK";
    public static final String ACTION_CHG_CONFIG_ACK = "com.skt.intent.action.CHG_CONFIG_ACK";
    public static final String ACTION_STOP_LIB_SVC = "STOP_LIB_SVC";
    public static final String ACTION_AGENT_STATUS = "com.skt.intent.action.AGENT_STATUS";
    public static final String ACTION_PRD_SCAN = "com.skt.intent.action.PRD_SCAN";
    public static final String ACTION_INSTALL_RPT = "com.skt.intent.action.INSTALL_RPT";
    public static final String ACTION_INSTALL_RPT_ACK = "com.skt.intent.action.INSTALL_RPT_ACK";

    // Get GPS Information Intent Filter
    public static final String GPS_FILTER = "com.cz.gps.GPS_LOCATION";

    // CMD ID for Application Intent Message
    public static final String CMDID_SCAN_RESULT = "SCAN_RESULT";
    public static final String CMDID_CONNECTIVITY_RESULT = "CONNECTIVITY_RESULT";
    public static final String CMDID_SET_INIT_LOC_REQ = "SET_INIT_LOC_REQ";
    public static final String CMDID_RSP_SET_INIT_LOC_REQ = "RSP_SET_INIT_LOC_REQ";
    /**
     * InstallRptService acts only on CMDID_INSTALL_REPORT and answers MainControlService with
     * CMDID_RSP_INSTALL_REPORT; any other CMD_ID value is only logged there.
     */
    public static final String CMDID_INSTALL_REPORT = "INSTALL_REPORT";
    public static final String CMDID_RSP_INSTALL_REPORT = "RSP_INSTALL_REPORT";
    public static final String CMDID_KEEP_ALIVE = "KEEP_ALIVE";
    public static final String CMDID_RSP_KEEP_ALIVE = "RSP_KEEP_ALIVE";
    public static final String CMDID_WAPPUSH_CMD = "WAPPUSH_CMD";
    public static final String CMDID_RSP_CMD_ACK = "RSP_CMD_ACK";
    public static final String CMDID_FILESAVE_DONE = "FILE_SAVE_DONE";
    public static final String CMDID_NW_INIT_LOC_REQ = "NW_INIT_LOC_REQ";
    public static final String CMDID_RSP_NW_INIT_LOC_REQ = "RSP_NW_INIT_LOC_REQ";
    public static final String CMDID_KEEPALIVE_CANCEL = "KEEPALIVE_CANCEL";
    public static final String CMDID_CHG_CONFIG = "CHG_CONFIG";
    public static final String CMDID_GET_CONFIG = "GET_CONFIG";

    // MainControlService Self Message ID
    public static final int HMSG_MAIN_RX_NETWORK_SETUP_DONE = 0x01;
    /**
     * Handler message codes, used as msg.what; each must stay distinct, since a handler switch on
     * two equal constants would not compile. InstallRptService posts SETUP_DONE, SETUP_FAIL,
     * RX_FAIL and INSTALL_RPT_ACK.
     */
    public static final int HMSG_MAIN_RX_NETWORK_SETUP_FAIL = 0x02;
    public static final int HMSG_MAIN_RX_NETWORK_RX_FAIL = 0x03;
    public static final int HMSG_MAIN_RX_CONNECTIVITY_FAIL = 0x04;
    public static final int HMSG_MAIN_RX_POS_RESULT = 0x05;
    public static final int HMSG_MAIN_RX_INSTALL_RPT_ACK = 0x06;
    public static final int HMSG_MAIN_RX_KEEPALIVE_ACK = 0x07;
    public static final int HMSG_MAIN_TIMEOUT = 0x08;
    public static final int HMSG_MAIN_WIFI_ON = 0x09;
    public static final int HMSG_MAIN_WIFI_ON_TOUT = 0x0a;
    public static final int HMSG_MAIN_GET_ACT_MOBILE = 0x0b;
    public static final int HMSG_MAIN_GET_ACT_MOBILE_TOUT = 0x0c;
    public static final int HMSG_MAIN_WIFI_OFF = 0x0d;
    public static final int HMSG_MAIN_SCAN_TOUT = 0x0e;
    public static final int HMSG_MAIN_RX_CONNECTIVITY_TOUT = 0x0f;
    public static final int HMSG_MAIN_RX_LOOKUPHOST = 0x10;
    public static final int HMSG_MAIN_RX_LOOKUPHOST_TOUT = 0x11;
    public static final int HMSG_MAIN_SERVICE_TOUT = 0x12;
    public static final int HMSG_MAIN_SCAN_RESULT = 0x13;
    public static final int HMSG_MAIN_CONNECTIVITY_RESULT = 0x14;
    public static final int HMSG_MAIN_LOC_RESULT = 0x15;
    

    // Timer (ms)
    public static final int TOUT_SCAN_RESULT1 = 5000;
    public static final int TOUT_SCAN_RESULT2 = 6000;
    public static final int TOUT_SCAN_RESULT = 10000;
    public static final int TOUT_FEATURE_NW = 10000;
    public static final int TOUT_LOOKUP_HOST = 8000;
    public static final int TO_SOCKET_CONNECT = 7000;
    /**
     * TO_SOCKET_RECV is the read timeout InstallRptService sets on its socket before waiting for
     * the server reply; a reply slower than 10000 ms ends the report with RX_MSG_TOUT.
     */
    public static final int TO_SOCKET_RECV = 10000;

    // TimeOut Cause
    public static final int TOUT_CAUSE_SCAN_TOUT = 0x01;
    /**
     * Timeout causes start at 1 and do not line up with the ERROR_CAUSE codes of the same name
     * below: scan timeout is 1 here but 4 there.
     */
    public static final int TOUT_CAUSE_WIFI_ON_TOUT = 0x02;

    
    // SLP Protocol Result values
    public static final int LOC_RESP_REASON_SUCCESS = 0x01;
    /**
     * Location response reasons start at 1 for success, while the SLP response codes below use 0
     * for success and 1 for fail, so the same number means opposite results in the two sets.
     */
    public static final int LOC_RESP_REASON_NW_FAIL = 0x02;
    public static final int LOC_RESP_REASON_DENIAL = 0x03;
    public static final int LOC_RESP_REASON_TIMEOUT = 0x04;
    public static final int LOC_RESP_REASON_WLS_FAIL = 0x05;
    
    
    // SLP Response Fail 원인코드
    public static final int SLP_RESP_REASON_SUCCESS = 0x00;
    public static final int SLP_RESP_REASON_FAIL = 0x01;
    public static final int SLP_RESP_REASON_NOT_FOUND = 0x02;
    public static final int SLP_RESP_REASON_DBCHANGE = 0x03;
    
    
    // KeepAlive 주기를 정의 한다.
    public static final int KEEPALIVE_PERIOD = 1000*60*60*24;   // 24시간
    
    // WiFi On 및 Active Mobile 상태 체크 Count
    public static final int WIFI_ON_LOOPCNT = 20;
    public static final int ACT_MOBILE_LOOPCNT = 20;
    
    // SLP Confirm Response Result
    public static final int ERROR_CAUSE_SUCCESS = 0;
    /**
     * The error causes here and in the next group share one number space and are not in order,
     * with 8, 4 and 5 after 40, so check both groups for a free number before adding one.
     */
    public static final int ERROR_CAUSE_NOT_SKT_IMSI = 2;
    
    // WiFiAgent Main Service 에서 정의한 오류 코드
    public static final int ERROR_CAUSE_SVC_BUSY = 1;
    public static final int ERROR_CAUSE_WIFI_ON_TOUT = 3;
    public static final int ERROR_CAUSE_ACT_MOBILE_TOUT = 6;
    public static final int ERROR_CAUSE_CONNECTIVITY_TOUT = 7;
    public static final int ERROR_CAUSE_LOOKUPHOST_FAIL = 9;
    public static final int ERROR_CAUSE_LOOKUPHOST_TOUT = 10;
    public static final int ERROR_CAUSE_MAINSVC_TOUT = 11;
    /**
     * InstallRptService reports SUCCESS 0 on an ack, SOCK_CONNECT_TOUT 20 once connection retries
     * run out, SUB_SVC_BUSY 21 when a report is already running, and RX_MSG_TOUT 22 on a failed or
     * unexpected reply.
     */
    public static final int ERROR_CAUSE_SOCK_CONNECT_TOUT = 20;
    public static final int ERROR_CAUSE_SUB_SVC_BUSY = 21;
    public static final int ERROR_CAUSE_RX_MSG_TOUT = 22;
    public static final int ERROR_CAUSE_UNKNOWN_CMD = 23;
    public static final int ERROR_CAUSE_WLS_FAIL = 40;
    public static final int ERROR_CAUSE_CONNECTIVITY_FAIL = 8;  // 공통 Connectivity Fail로 사용.
    public static final int ERROR_CAUSE_SCAN_TOUT = 4;
    public static final int ERROR_CAUSE_ACT_MOBILE_FAIL = 5;

    
    // Connectivity 상태 결과 정의
    public static final int CON_RESULT_FAIL = 0;
    public static final int CON_RESULT_SUCCESS = 1;
    /**
     * CON_RESULT_REQ 2 is a third state beside fail 0 and success 1.
     */
    public static final int CON_RESULT_REQ = 2;

    
    // DAEMON Command Code for Push
    public static final int OPCODE_PUSH_STOP_SVC = 0x01;
    public static final int OPCODE_PUSH_START_SVC = 0x02;
    public static final int OPCODE_PUSH_CHANGE_PARA = 0x03;
    
    
    /**
     * 30000 ms is 30 seconds.
     */
    public static final int TOUT_SERVICE_KILL = 30000;   // 30초
    public static final String CONFIG_FILE = "config_info.dat";
    public static final String LOC_DATA_FILE = "/sdcard/locdata.txt";
}
