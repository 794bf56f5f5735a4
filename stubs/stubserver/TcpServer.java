package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP side of the stand-in, the peer of the app's TCPManager. One
 * listener on 127.0.0.1 is both the dispatcher and the connection server: cmd 32 is answered with
 * "127.0.0.1:<this port>", so the app comes back here and binds.
 *
 * Frames: 16-byte header of big-endian ints [total length incl. header][cmd][0][1], then strings
 * each ended by \0. Answers set the high bit on the cmd. The app reads the header and then takes
 * available() bytes as the body, so every frame goes out in one write, and frames to the same
 * connection are spaced FRAME_GAP ms apart so they do not run together.
 *
 * Handled: 32 (server address), 33 (bind: user name and password checked against the account of the
 * SN), 21 (heartbeat), 0x80000023 (ack of a new-message notice). notifyNewMessage sends cmd 35 to
 * the connections bound to an SN; Store.addMessage calls it for the receiver of every new message.
 * A bind with force bind "1" (the first after a login) takes the SN from the connections of other
 * device ids: each gets cmd 34 (unbind) and no more notices.
 */
public class TcpServer
{
	public static final int		CMD_LINK			= 21;
	public static final int		CMD_SERVER_INFO		= 32;
	public static final int		CMD_BIND			= 33;
	public static final int		CMD_UNBIND			= 34;
	public static final int		CMD_NEW_MESSAGE		= 35;
	/** Answers carry the request's cmd with this bit set (0x80000020, 0x80000021, ...). */
	public static final int		ANSWER				= 0x80000000;
	public static final int		HEADER_LENGTH		= 16;
	/** The app drops the connection on a length above this. */
	public static final int		MAX_LENGTH			= 100 * 1024;
	/** Least time between two frames to one connection, in ms. */
	public static final long	FRAME_GAP			= 300;

	private final Store							mStore;
	private ServerSocket						mServerSocket;
	private final List<Connection>				mConnections	= new ArrayList<Connection>();
	/** SN -> connections bound to it. */
	private final Map<String, List<Connection>>	mBound			= new HashMap<String, List<Connection>>();
	/** msgIds the app has acked (0x80000023), in order of arrival. */
	private final List<String>					mAcks			= new ArrayList<String>();
	// Notices go out on their own thread: a caller holding the Store lock does not wait for the gap.
	private final ExecutorService				mNotifier		= Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "stub-tcp-notify");
		thread.setDaemon(true);
		return thread;
	});

	public TcpServer(Store store)
	{
		mStore = store;
	}

	/** Listens on 127.0.0.1:port (0 = a free port). */
	public void listen(int port) throws IOException
	{
		mServerSocket = new ServerSocket(port, 50, InetAddress.getByName(StubServer.HOST));
		Thread accept = new Thread(this::accept, "stub-tcp-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort()
	{
		return mServerSocket.getLocalPort();
	}

	public void stop()
	{
		try
		{
			mServerSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		List<Connection> connections;
		synchronized (this)
		{
			connections = new ArrayList<Connection>(mConnections);
		}
		for (Connection connection : connections)
		{
			connection.close();
		}
		mNotifier.shutdownNow();
	}

	/** Closes every connection, as a dropped network does; the app has to connect and bind again. */
	public void dropConnections()
	{
		List<Connection> connections;
		synchronized (this)
		{
			connections = new ArrayList<Connection>(mConnections);
		}
		for (Connection connection : connections)
		{
			connection.close();
		}
	}

	/** Sends a new-message notice (cmd 35: "0"\0 SN\0 msgId\0) to every connection bound to this SN. */
	public void notifyNewMessage(String sn, long msgId)
	{
		List<Connection> connections;
		synchronized (this)
		{
			List<Connection> bound = mBound.get(sn);
			if (bound == null || bound.isEmpty())
			{
				return;
			}
			connections = new ArrayList<Connection>(bound);
		}
		for (Connection connection : connections)
		{
			mNotifier.execute(() -> connection.send(CMD_NEW_MESSAGE, "0", sn, String.valueOf(msgId)));
		}
	}

	/** Whether a connection is bound to this SN now. */
	public synchronized boolean isBound(String sn)
	{
		List<Connection> bound = mBound.get(sn);
		return bound != null && !bound.isEmpty();
	}

	/** msgIds the app has acked so far. */
	public synchronized List<String> getAcks()
	{
		return new ArrayList<String>(mAcks);
	}

	/** One frame: the header, then each field ended by \0. */
	public static byte[] frame(int cmd, String... fields) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String field : fields)
		{
			body.write(field.getBytes(StandardCharsets.UTF_8));
			body.write(0);
		}
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(frame);
		header.writeInt(HEADER_LENGTH + body.size());
		header.writeInt(cmd);
		header.writeInt(0);
		header.writeInt(1);
		body.writeTo(frame);
		return frame.toByteArray();
	}

	private void accept()
	{
		while (!mServerSocket.isClosed())
		{
			try
			{
				Connection connection = new Connection(mServerSocket.accept());
				synchronized (this)
				{
					mConnections.add(connection);
				}
				connection.start();
			}
			catch (IOException e)
			{
				if (!mServerSocket.isClosed())
				{
					e.printStackTrace();
				}
			}
		}
	}

	/** Binds the connection to the SN; with force, unbinds the SN's connections of other device ids and returns them. */
	private synchronized List<Connection> bind(Connection connection, String sn, String deviceId, boolean force)
	{
		List<Connection> bound = mBound.get(sn);
		if (bound == null)
		{
			bound = new ArrayList<Connection>();
			mBound.put(sn, bound);
		}
		List<Connection> unbound = new ArrayList<Connection>();
		for (Connection other : bound)
		{
			if (force && !deviceId.equals(other.mDeviceId))
			{
				unbound.add(other);
			}
		}
		bound.removeAll(unbound);
		if (!bound.contains(connection))
		{
			bound.add(connection);
		}
		connection.mSN = sn;
		connection.mDeviceId = deviceId;
		return unbound;
	}

	private synchronized void remove(Connection connection)
	{
		mConnections.remove(connection);
		if (connection.mSN != null && mBound.containsKey(connection.mSN))
		{
			mBound.get(connection.mSN).remove(connection);
		}
	}

	/** One client connection: reads frames by their length and answers them. */
	private class Connection extends Thread
	{
		private final Socket			mSocket;
		private final DataInputStream	mIn;
		private final DataOutputStream	mOut;
		private long					mLastWrite;
		/** The SN bound on this connection, null before a bind. */
		private String					mSN;
		/** The device id of the bind. */
		private String					mDeviceId;

		Connection(Socket socket) throws IOException
		{
			super("stub-tcp-" + socket.getPort());
			setDaemon(true);
			mSocket = socket;
			mIn = new DataInputStream(socket.getInputStream());
			mOut = new DataOutputStream(socket.getOutputStream());
		}

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					int length = mIn.readInt();
					int cmd = mIn.readInt();
					mIn.readInt();
					mIn.readInt();
					if (length < HEADER_LENGTH || length > MAX_LENGTH)
					{
						System.err.println("stub tcp: bad length " + length + " (cmd " + cmd + ")");
						break;
					}
					byte[] body = new byte[length - HEADER_LENGTH];
					mIn.readFully(body);
					handle(cmd, new String(body, StandardCharsets.UTF_8).split("\0", -1));
				}
			}
			catch (EOFException e)
			{
				// The app closed the connection (it does so after the server-address answer).
			}
			catch (IOException e)
			{
				if (!mSocket.isClosed())
				{
					e.printStackTrace();
				}
			}
			close();
		}

		private void handle(int cmd, String[] fields)
		{
			switch (cmd)
			{
				case CMD_SERVER_INFO:
					// Fields: SN, "2", device id, login time. The connection server is this one.
					send(ANSWER | CMD_SERVER_INFO, StubServer.HOST + ":" + getPort());
					break;
				case CMD_BIND:
				{
					// Fields: user name, password, SN, "2", device id, login time, force bind.
					String userName = field(fields, 0);
					String sn = field(fields, 2);
					Store.Account account = mStore.getAccountBySN(sn);
					if (account != null && account.userName.equals(userName) && account.password.equals(field(fields, 1)))
					{
						for (Connection other : bind(this, sn, field(fields, 4), "1".equals(field(fields, 6))))
						{
							other.send(CMD_UNBIND, sn);
						}
						send(ANSWER | CMD_BIND, "0");
					}
					else
					{
						System.err.println("stub tcp: bind refused for " + userName + " / " + sn);
						send(ANSWER | CMD_BIND, "1");
					}
					break;
				}
				case CMD_LINK:
					send(ANSWER | CMD_LINK, "0");
					break;
				case ANSWER | CMD_NEW_MESSAGE:
					// Fields: "0", the notice's first field, SN, msgId.
					synchronized (TcpServer.this)
					{
						mAcks.add(field(fields, 3));
					}
					break;
				default:
					System.err.println("stub tcp: unknown cmd " + cmd);
					break;
			}
		}

		private String field(String[] fields, int index)
		{
			return index < fields.length ? fields[index] : "";
		}

		/** Writes one frame in a single write, at least FRAME_GAP ms after the previous one. */
		synchronized void send(int cmd, String... fields)
		{
			try
			{
				byte[] frame = frame(cmd, fields);
				long wait = mLastWrite + FRAME_GAP - System.currentTimeMillis();
				if (wait > 0)
				{
					Thread.sleep(wait);
				}
				mOut.write(frame);
				mOut.flush();
				mLastWrite = System.currentTimeMillis();
			}
			catch (IOException | InterruptedException e)
			{
				close();
			}
		}

		void close()
		{
			remove(this);
			try
			{
				mSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
