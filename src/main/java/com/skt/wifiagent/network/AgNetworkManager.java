package com.skt.wifiagent.network;

import com.skt.wifiagent.AgentParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * One TCP connection to the SLP server for a single exchange. The system properties
 * ovjet.slp.host and ovjet.slp.port, when set, replace the address the caller names.
 */
public class AgNetworkManager {

	private final String mIp;
	private final int mPort;
	private Socket mSocket;
	private DataInputStream mIn;
	private DataOutputStream mOut;

	public AgNetworkManager(String ip, int port) {
		mIp = System.getProperty("ovjet.slp.host", ip);
		mPort = Integer.getInteger("ovjet.slp.port", port);
	}

	/** Connects within AgentParam.TO_SOCKET_CONNECT ms; returns 0 on success, 1 on failure. */
	public int setupSocket() {
		try {
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(mIp, mPort), AgentParam.TO_SOCKET_CONNECT);
			mIn = new DataInputStream(new BufferedInputStream(mSocket.getInputStream(), 1024));
			mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream(), 1024));
			return 0;
		} catch (IOException e) {
			NetworkDrop();
			return 1;
		}
	}

	/** null while not connected */
	public DataOutputStream getOutStream() {
		return mOut;
	}

	/** null while not connected */
	public DataInputStream getInStream() {
		return mIn;
	}

	public void setSoTimeout(int timeout) throws SocketException {
		mSocket.setSoTimeout(timeout);
	}

	public void NetworkDrop() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		mIn = null;
		mOut = null;
	}
}
