/*
 * Keeps one TCP connection to a push server, driven by repeated timeChanged calls. Each call reads
 * stored settings and decides whether to drop, open, bind or keep the socket alive. Opening a
 * socket posts a handler message, which starts a ReadTask thread and sends the first request.
 * Every frame in both directions is a 16-byte big-endian header (total length, command, and two
 * more ints) followed by NUL-terminated text fields. ReadTask loops over doRead, which parses each
 * reply, updates the shared socket, stream and flag fields, and may reconnect to an address named
 * in the reply.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * TCP连接管理
 */
public class TCPManager implements HandlerCallback {

    public static final int MSG_CONNECTED_ASK_SERVER = 1;
    public static final int MSG_CONNECTED_BIND = 2;
    /**
     * Singleton created lazily by getInstance; peekInstance returns null until getInstance has run
     * once.
     */
    private static TCPManager mTCPManager = null;
    protected com.renrarix.xxt.util.io.NormalHandler<HandlerCallback> mHandler = new com.renrarix.xxt.util.io.NormalHandler<HandlerCallback>(this);
    private InputStream mReader;
    private OutputStream mWriter;
    private Socket mSocket;
    /**
     * Set true only on the bind path and cleared by stopConnection; while it is false, timeChanged
     * tears down and reopens the socket.
     */
    private boolean mConnected;
    private ReadTask mReadTask;
    private Context mContext;
    private TCPListener mTCPListener;
    /**
     * True once the server answers a bind request with 0; it decides whether timeChanged sends a
     * bind request or a heartbeat.
     */
    private boolean mBind;

    public static synchronized TCPManager getInstance() {
        if (mTCPManager == null) {
            mTCPManager = new TCPManager();
        }
        return mTCPManager;
    }

    public static TCPManager peekInstance() {
        return mTCPManager;
    }

    /**
     * Reads only the first four bytes, high byte first, so b needs at least four elements; e.g.
     * {0,0,1,2} gives 1*256+2 = 258.
     */
    public static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift; // 往高位游
        }
        return value;
    }

    /**
     * Returns 0 when the stream ends early; doRead treats a length of 0 as invalid.
     */
    private static int readInt(InputStream inputStream) throws Exception {
        byte[] b = new byte[4];
        if (readFully(inputStream, b)) {
            return byteArrayToInt(b);
        }

        return 0;
    }

    /**
     * Loops because read may return fewer bytes than asked; returns false if the stream ends
     * before the buffer is full.
     */
    private static boolean readFully(InputStream inputStream, byte[] b) throws IOException {
        int off = 0;
        while (off < b.length) {
            int n = inputStream.read(b, off, b.length - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        return true;
    }

    /**
     * ReadTask passes the socket it was created with, so if a reply has already replaced mSocket,
     * a failure on the old thread leaves the new connection open.
     */
    private synchronized void stopConnectionIfCurrent(Socket socket) {
        if (socket == mSocket) {
            stopConnection();
        }
    }

    // 大端序：高位字节在前
    public static byte[] intToByteArray(int a) {
        // Inverse of byteArrayToInt, e.g. 258 gives {0,0,1,2}.
        byte[] ret = new byte[4];
        ret[0] = (byte) (a >> 24 & 0xFF);
        ret[1] = (byte) (a >> 16 & 0xFF);
        ret[2] = (byte) (a >> 8 & 0xFF);
        ret[3] = (byte) (a & 0xFF);
        return ret;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setTCPListener(TCPListener tcpListener) {
        mTCPListener = tcpListener;
    }

    public void onDestory() {
        stopConnection();
    }

    @Override
    public void handleMessage(Message message) {
        // Both cases start a fresh ReadTask before writing, so the reply to the request is read
        // from the current socket. Only the bind case marks the connection as connected.
        switch (message.what) {
            case MSG_CONNECTED_ASK_SERVER:
                try {
                    Log.e("new read task", "new read task");
                    mReadTask = new ReadTask();
                    mReadTask.start();
                    getConnectionInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MSG_CONNECTED_BIND:
                try {
                    Log.e("new read task", "new read task");
                    mReadTask = new ReadTask();
                    mReadTask.start();
                    mConnected = true;
                    bind();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public synchronized void timeChanged() {
        Log.e("timeChanged", "timeChanged");
        try {
            if (mTCPListener != null) {
                mTCPListener.timeChanged();
            }
            // A missing SN, a disabled service switch or a forced unbind each drop the connection;
            // a forced unbind also tells the listener with getMessage(false).
            if (StringUtil.isEmpty(GlobalManager.getSN(mContext))) {
                stopConnection();
                return;
            }
            if (!ShareManager.getServiceSwitch(mContext, true)) {
                stopConnection();
                return;
            }
            if (ShareManager.isForceUnbind(mContext, false)) {
                stopConnection();
                if (mTCPListener != null) {
                    mTCPListener.getMessage(false);
                }
                return;
            }

            // The retry flag is cleared before the reconnect, so a forced reconnect happens once
            // per request.
            if (ShareManager.isRetryTcpConnect(mContext, false)) {
                ShareManager.setRetryTcpConnect(mContext, false);
                stopConnection();
            }
            if (!mConnected) {
                stopConnection();
                // Stored info has the form millis:host:port, written by doRead. If it is over one
                // hour old (3,600,000 ms), e.g. saved 90 minutes ago, the configured server is
                // asked again; if it is e.g. 20 minutes old, the client connects directly and
                // binds.
                String connectionInfo = ShareManager.getTcpConnectionInfo(mContext);
                if (!StringUtil.isEmpty(connectionInfo)) {
                    String[] split = connectionInfo.split("\\:");
                    if (System.currentTimeMillis() - Long.parseLong(split[0]) > 60 * 60 * 1000) {
                        mSocket = new Socket(ShareManager.getTcpHostAddress(mContext), ShareManager.getTcpPort(mContext));
                        mWriter = mSocket.getOutputStream();
                        mReader = mSocket.getInputStream();
                        mHandler.sendEmptyMessage(MSG_CONNECTED_ASK_SERVER);
                    } else {
                        mSocket = new Socket(split[1], Integer.parseInt(split[2]));
                        mWriter = mSocket.getOutputStream();
                        mReader = mSocket.getInputStream();
                        mHandler.sendEmptyMessage(MSG_CONNECTED_BIND);
                    }
                } else {
                    mSocket = new Socket(ShareManager.getTcpHostAddress(mContext), ShareManager.getTcpPort(mContext));
                    mWriter = mSocket.getOutputStream();
                    mReader = mSocket.getInputStream();
                    mHandler.sendEmptyMessage(MSG_CONNECTED_ASK_SERVER);
                }
            } else {
                // When already connected, it keeps sending bind requests until the server accepts
                // one, then sends a heartbeat on each call.
                if (!mBind) {
                    bind();
                } else {
                    linkTime();
                }
            }
        } catch (Exception e) {
            // Any failure, including a refused connect or an unparsable stored entry, clears the
            // cached address, so the next call starts from the configured server.
            stopConnection();
            ShareManager.setTcpConnectionInfo(mContext, "");
            e.printStackTrace();
        }
    }

    /**
     * Closes whatever is open and interrupts the reader thread; resetting both flags makes the
     * next timeChanged reconnect and rebind.
     */
    private void stopConnection() {
        try {
            if (mReader != null) {
                mReader.close();
            }
            if (mWriter != null) {
                mWriter.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
            if (mReadTask != null) {
                mReadTask.interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mConnected = false;
        mBind = false;
    }

    private boolean doRead() throws Exception {

        // The length counts the whole frame including the 16-byte header; 0, negative or above
        // 102400 throws, which ends the ReadTask.
        int length = readInt(mReader);
        Log.e("tcp length", length + "");
        if (length > 0 && length <= 100 * 1024) {
            int cmdType = readInt(mReader);
            // 跳过头部剩余的两个字段
            readInt(mReader);
            readInt(mReader);
            // The body is everything after the 16-byte header, read in full before dispatch.
            byte[] data = new byte[length - 16];
            if (!readFully(mReader, data)) {
                throw new Exception();
            }
            switch (cmdType) {
                case -2147483627: {
                    Log.e("read link", new String(data) + "");
                }
                break;
                case -2147483616: {
                    Log.e("read info", new String(data) + "");
                    // The first NUL-terminated field holds host:port; it is saved with the current
                    // time, then the client reconnects to it. stopConnection interrupts the
                    // ReadTask running this code, so its loop exits after this call, and
                    // MSG_CONNECTED_BIND starts a new one.
                    String[] split1 = new String(data).split("\0");
                    String[] split2 = split1[0].split("\\:");
                    ShareManager.setTcpConnectionInfo(mContext, System.currentTimeMillis() + ":" + split2[0] + ":" + split2[1]);
                    stopConnection();
                    mSocket = new Socket(split2[0], Integer.parseInt(split2[1]));
                    mWriter = mSocket.getOutputStream();
                    mReader = mSocket.getInputStream();
                    Log.e("tcp connect", "tcp address:" + split2[0] + "tcp port:" + split2[1]);

                    mHandler.sendEmptyMessage(MSG_CONNECTED_BIND);
                }
                break;
                case -2147483615: {
                    String msg = new String(data);
                    // A first field of 0 means the bind was accepted: the force-bind flag is
                    // cleared and mBind lets timeChanged switch to heartbeats.
                    int value = Integer.parseInt(msg.split("\0")[0]);
                    if (value == 0) {
                        ShareManager.setForceBind(mContext, false);
                        mBind = true;
                    }
                    Log.e("read bind", msg + "");
                }
                break;
                case 34: {
                    // The persisted flag keeps later timeChanged calls disconnected and makes them
                    // report getMessage(false).
                    ShareManager.setForceUnbind(mContext, true);
                    stopConnection();
                    Log.e("read unbind", new String(data) + "read unbind");
                }
                break;
                case 35: {
                    if (mTCPListener != null) {
                        mTCPListener.getMessage(true);
                    }
                    String msg = new String(data);
                    String[] split = msg.split("\0");
                    // Acknowledges using the first and third NUL-separated fields.
                    newMessageResponse(split[0], split[2]);
                    Log.e("read new message", msg + "");
                }
                break;
                default:
                    break;
            }
        } else {
            throw new Exception();
        }
        return true;
    }

    /**
     * Sends the request that asks the server for an address. E.g. SN "AB", device id "123" and
     * loginTime "0" give 1+2+3+1+0+5+16 = 28.
     */
    public void getConnectionInfo() throws Exception {
        String SN = GlobalManager.getSN(mContext);
        if (StringUtil.isEmpty(SN)) {
            return;
        }
        Log.e("write info", "write info");
        String phoneSN = SystemInfoUtil.getDeviceId(mContext);
        String loginTime = ShareManager.getLoginTimestamp(mContext, 0L) + "";
        String data = "";
        String version = "2";
        byte[] split = new byte[]{0};
        int header = 16;
        // Five separators, one after each of the five fields, plus the header.
        int dataLength = version.getBytes().length
                + SN.getBytes().length
                + phoneSN.getBytes().length
                + loginTime.getBytes().length
                + data.getBytes().length
                + split.length * 5
                + header;
        mWriter.write(intToByteArray(dataLength));
        mWriter.write(intToByteArray(32));
        mWriter.write(intToByteArray(0));
        mWriter.write(intToByteArray(1));
        mWriter.write(SN.getBytes());
        mWriter.write(split);
        mWriter.write(version.getBytes());
        mWriter.write(split);
        mWriter.write(phoneSN.getBytes());
        mWriter.write(split);
        mWriter.write(loginTime.getBytes());
        mWriter.write(split);
        mWriter.write(data.getBytes());
        mWriter.write(split);
        mWriter.flush();
    }

    /**
     * The bind frame carries eight NUL-terminated fields; tip is "1" when a forced bind is stored,
     * else "0".
     */
    public void bind() throws Exception {
        String SN = GlobalManager.getSN(mContext);
        if (StringUtil.isEmpty(SN)) {
            return;
        }
        String userName = ShareManager.getUserId(mContext);
        String password = ShareManager.getPassWord(mContext);
        String phoneSN = SystemInfoUtil.getDeviceId(mContext);
        String loginTime = ShareManager.getLoginTimestamp(mContext, 0L) + "";
        String tip = (ShareManager.isForceBind(mContext, false) ? 1 : 0) + "";
        Log.e("write bind", "username:" + userName + "   forceBind:" + tip);
        String data = "";
        String version = "2";
        byte[] split = new byte[]{0};
        int header = 16;
        // The lengths use the same getBytes calls as the writes below, so the declared length
        // matches the bytes sent.
        int bodyLength = userName.getBytes().length
                + password.getBytes().length
                + SN.getBytes().length
                + version.getBytes().length
                + phoneSN.getBytes().length
                + loginTime.getBytes().length
                + tip.getBytes().length
                + data.getBytes().length
                + split.length * 8
                + header;
        mWriter.write(intToByteArray(bodyLength));
        mWriter.write(intToByteArray(33));
        mWriter.write(intToByteArray(0));
        mWriter.write(intToByteArray(1));
        mWriter.write(userName.getBytes());
        mWriter.write(split);
        mWriter.write(password.getBytes());
        mWriter.write(split);
        mWriter.write(SN.getBytes());
        mWriter.write(split);
        mWriter.write(version.getBytes());
        mWriter.write(split);
        mWriter.write(phoneSN.getBytes());
        mWriter.write(split);
        mWriter.write(loginTime.getBytes());
        mWriter.write(split);
        mWriter.write(tip.getBytes());
        mWriter.write(split);
        mWriter.write(data.getBytes());
        mWriter.write(split);
        mWriter.flush();
    }

    /**
     * A header-only heartbeat: length 16 with no body.
     */
    public void linkTime() throws Exception {
        Log.e("write link", "write link");
        int linkTime = 16;
        mWriter.write(intToByteArray(linkTime));
        mWriter.write(intToByteArray(21));
        mWriter.write(intToByteArray(0));
        mWriter.write(intToByteArray(1));
        mWriter.flush();
    }

    /**
     * Acknowledges a pushed message with a fixed "0", the result, the SN and the message id.
     */
    public void newMessageResponse(String result, String MessageId) throws Exception {
        String SN = GlobalManager.getSN(mContext);
        if (StringUtil.isEmpty(SN)) {
            return;
        }
        Log.e("write new message", "write new message");
        int header = 16;
        byte[] split = new byte[]{0};
        String data = "0";
        int bodyLength = data.getBytes().length
                + result.getBytes().length
                + SN.getBytes().length
                + MessageId.getBytes().length
                + header
                + split.length * 4;
        mWriter.write(intToByteArray(bodyLength));
        mWriter.write(intToByteArray(-2147483613));
        mWriter.write(intToByteArray(0));
        mWriter.write(intToByteArray(1));
        mWriter.write(data.getBytes());
        mWriter.write(split);
        mWriter.write(result.getBytes());
        mWriter.write(split);
        mWriter.write(SN.getBytes());
        mWriter.write(split);
        mWriter.write(MessageId.getBytes());
        mWriter.write(split);
        mWriter.flush();
    }

    /**
     * Reads frames until it is interrupted or doRead throws; it keeps the mSocket value from the
     * moment it was created.
     */
    public class ReadTask extends Thread {
        private final Socket mTaskSocket = mSocket;

        @Override
        public void run() {
            while (true) {
                try {
                    if (isInterrupted()) {
                        break;
                    } else {
                        doRead();
                    }
                } catch (Exception e) {
                    stopConnectionIfCurrent(mTaskSocket);
                    e.printStackTrace();
                    Log.e("close read task", "close read task");
                    break;
                }
            }
        }
    }

    /**
     * getMessage receives true for a new message and false for a forced unbind; timeChanged is
     * forwarded at the start of each tick.
     */
    public interface TCPListener {
        void getMessage(boolean isShowDialog);

        void timeChanged();
    }
}
