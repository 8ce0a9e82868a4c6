// Stand-in for the 360 camera (a device): serves the app's ports on this machine from a folder
// that plays the camera's card. Start: java -cp target/camera CameraStub <folder> <ssid>
// 8555 commands (frames, see README "Camera protocol"), 8557 the P2PP frame, UDP discovery beacon
// from 127.0.0.2 to 127.0.0.1:11005. Prints each command it gets; keeps every value it is sent in
// <folder>/.settings (keyword=value lines); INIT (restore defaults) goes back to its start settings.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class CameraStub {
	static final int PLAIN = 0x20160311, STATUS = 0x20170329;
	static File folder;
	static String ssid;
	/** Every value the camera was sent, per keyword; the 4-byte ones are its settings (data swap). */
	static final Map<String, byte[]> values = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		folder = new File(args[0]);
		ssid = args.length > 1 ? args[1] : "US_0001";
		folder.mkdirs();
		restoreDefaults();
		CameraTransfer.start();
		serve(8557, CameraStub::p2p);
		beacon();
		System.out.println("camera stand-in: " + folder + " as " + ssid);
		serve(8555, s -> new Session(s).run());
	}

	/** The settings it starts with, again on a restore (INIT): every value it was sent is dropped. */
	static synchronized void restoreDefaults() throws IOException {
		values.clear();
		// WifiClientThread's keywords: sleep, fan, wifi channel, light frequency, live quality, power saving (two), RTMP
		for (String kv : new String[] {"WDTM=180", "FANC=0", "WFCH=6", "EPFQ=1", "LVQT=1", "PWSV=1", "SPWT=0", "RTMP=0", "IMGQ=2", "DLAY=0", "CAPM=0", "TLPS=0"})
			values.put(kv.substring(0, 4), ByteBuffer.allocate(4).putInt(Integer.parseInt(kv.substring(5))).array());
		saveSettings();
	}

	interface Conn { void run(Socket s) throws IOException; }

	/** Accepts connections on port, each served by a thread of its own. */
	static void serve(int port, Conn conn) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> {
						try (Socket c = s) {
							conn.run(c);
						} catch (IOException e) {
							System.out.println(port + ": " + e);
						}
					}).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.start();
	}

	/** 8557: the P2PP frame with the command port, then waits until the app closes. */
	static void p2p(Socket s) throws IOException {
		new DataOutputStream(s.getOutputStream()).write(frame("P2PP", ByteBuffer.allocate(4).putInt(8555).array()));
		while (s.getInputStream().read() >= 0) { }
	}

	/** UDP discovery: "US360,port=8555,ssid=<ssid>" every second from 127.0.0.2 to 127.0.0.1:11005. */
	static void beacon() {
		Thread t = new Thread(() -> {
			try (DatagramSocket u = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
				byte[] b = ("US360,port=8555,ssid=" + ssid).getBytes();
				while (true) {
					u.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 11005));
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				System.out.println("discovery: " + e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static byte[] frame(String kw, byte[] data) {
		ByteBuffer b = ByteBuffer.allocate(16 + data.length);
		int sum = PLAIN + ByteBuffer.wrap(kw.getBytes()).getInt() + data.length;
		return b.putInt(PLAIN).put(kw.getBytes()).putInt(data.length).putInt(sum).put(data).array();
	}

	/** One command from the app: keyword, data, and for a status frame its ids and whether the camera acts on it. */
	static class Cmd {
		Session s;
		String kw;
		byte[] data;
		boolean status, act = true;
		int sid, tid;
		ByteBuffer d() { return ByteBuffer.wrap(data); }
	}

	/** One connection on 8555: reads the app's frames and answers them. */
	static class Session {
		final Socket socket;
		final DataOutputStream out;
		/** per status channel (keyword): the last source id the camera acted on */
		final Map<String, Integer> acted = new HashMap<>();
		int ownId = 1;

		Session(Socket s) throws IOException {
			socket = s;
			out = new DataOutputStream(s.getOutputStream());
		}

		void run() throws IOException {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				Cmd c = new Cmd();
				c.s = this;
				int version;
				try {
					version = in.readInt();
				} catch (EOFException e) {
					return; // the app closed (or only probed) the connection
				}
				byte[] kw = new byte[4];
				in.readFully(kw);
				int len = in.readInt(), sum = version + ByteBuffer.wrap(kw).getInt() + len;
				c.status = version == STATUS;
				if (c.status) {
					c.sid = in.readInt();
					c.tid = in.readInt();
					sum += c.sid + c.tid + in.readInt() + in.readInt();
				}
				if ((version != PLAIN && !c.status) || in.readInt() != sum || len < 0) {
					System.out.println("bad frame header: connection dropped");
					return;
				}
				c.kw = new String(kw);
				c.data = new byte[len];
				in.readFully(c.data);
				if (c.status) {
					Integer last = acted.get(c.kw);
					c.act = c.sid != c.tid && (last == null || last != c.sid);
					if (c.act) acted.put(c.kw, c.sid);
				}
				onCommand(c);
			}
		}

		/** Sends one plain frame (any thread). */
		synchronized void send(String kw, byte[] data) throws IOException {
			out.write(frame(kw, data));
			out.flush();
		}

		/** Answers a status command: same keyword, targetId = the source id it got, and the reply data. */
		synchronized void status(Cmd c, byte[] data) throws IOException {
			int src = ownId++, sum = STATUS + ByteBuffer.wrap(c.kw.getBytes()).getInt() + data.length + src + c.sid;
			out.write(ByteBuffer.allocate(32).putInt(STATUS).put(c.kw.getBytes()).putInt(data.length).putInt(src).putInt(c.sid)
					.putInt(0).putInt(0).putInt(sum).array());
			out.write(data);
			out.flush();
		}
	}

	/**
	 * The camera's dispatch: one case per keyword (a job's camera logic goes in its own file beside
	 * this one, e.g. CameraAlbum.java). reply, if set, answers the command (a status command is
	 * always answered); every value sent is kept first.
	 */
	static void onCommand(Cmd c) throws IOException {
		System.out.println(c.kw + " " + (c.data.length > 512 ? c.data.length + " bytes" : show(c.data)) + (c.status ? " (status " + c.sid + "/" + c.tid + (c.act ? ")" : ", not acted on)") : ""));
		if (c.act && c.data.length > 0 && !c.kw.equals("BOTM")) keep(c.kw, c.data);
		byte[] reply = null;
		switch (c.kw) {
			case "FRST": c.s.send("FWVR", CameraTransfer.VERSION.getBytes("UTF-8")); reply = first(); break;
			case "DSWP": reply = settings(); CameraBottom.settings(c.s); break;
			case "BOTM": CameraBottom.packet(c.data); break;
			case "GBTM": CameraBottom.send(c.s); break;
			case "MAPI": c.s.send("ROOM", CameraMap.room(c.data)); break;
			case "SSID": reply = ssid.getBytes("UTF-8"); break;
			case "MJPG": CameraLive.set(c.s, 0); break;
			case "H264": CameraLive.set(c.s, 1); break;
			case "LSTP": CameraLive.set(c.s, -1); break;
			case "SNAP": CameraShoot.snap(c.s); break;
			case "RECD": reply = CameraShoot.record(c); break;
			case "RSTA": reply = CameraShoot.state(); break;
			case "INIT": restoreDefaults(); break;
			case "GTHN": case "THMN": case "THML": case "IMGS": case "THMS": case "GFOD": case "DWNF": case "DOWN": case "DELE": reply = CameraAlbum.on(c); break;
		}
		if (c.status) c.s.status(c, reply == null ? new byte[0] : reply);
		else if (reply != null) c.s.send(c.kw, reply);
	}

	/** The status: int card state (1: in), long free and total bytes of the folder's disk, int power (%), long time (ms). */
	static byte[] first() {
		return ByteBuffer.allocate(32).putInt(1).putLong(folder.getUsableSpace()).putLong(folder.getTotalSpace()).putInt(100)
				.putLong(System.currentTimeMillis()).array();
	}

	/** The settings: (keyword, int) for every value of 4 bytes it holds. */
	static synchronized byte[] settings() {
		ByteBuffer b = ByteBuffer.allocate(8 * values.size());
		for (Map.Entry<String, byte[]> e : values.entrySet())
			if (e.getValue().length == 4) b.put(e.getKey().getBytes()).put(e.getValue());
		return java.util.Arrays.copyOf(b.array(), b.position());
	}

	static synchronized void keep(String kw, byte[] data) throws IOException {
		values.put(kw, data);
		saveSettings();
	}

	static synchronized void saveSettings() throws IOException {
		File f = new File(folder, ".settings"), tmp = new File(folder, ".settings.tmp");
		try (PrintWriter w = new PrintWriter(tmp, "UTF-8")) {
			for (Map.Entry<String, byte[]> e : values.entrySet()) w.println(e.getKey() + "=" + show(e.getValue()));
		}
		tmp.renameTo(f);
	}

	/**
	 * Data as text: ints (comma-separated), a string (int length, then that many printable bytes) in quotes; its
	 * characters when bytes are left over.
	 */
	static String show(byte[] data) {
		String all = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
		StringBuilder b = new StringBuilder();
		ByteBuffer d = ByteBuffer.wrap(data);
		while (d.remaining() >= 4) {
			int n = d.getInt(), at = d.position();
			boolean text = n > 0 && n <= d.remaining() && all.substring(at, at + n).matches("[ -~]*");
			b.append(b.length() > 0 ? "," : "").append(text ? "\"" + all.substring(at, at + n) + "\"" : String.valueOf(n));
			if (text) d.position(at + n);
		}
		return d.hasRemaining() ? all.replaceAll("[^ -~]", ".") : b.toString();
	}
}
