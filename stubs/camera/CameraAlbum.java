// Camera stand-in, album (part of the CameraStub program): the card's photos P*.jpg, videos V*.mp4
// and folders H*, T*, R* (of .jpg files) as the app names them. GTHN lists them (name, size, LiDAR
// data size); THML sends every thumbnail, THMN names one and IMGS sends those named (THMF frames:
// name, size, JPEG made from the picture, a plain one for a video); GFOD lists a folder's files;
// DWNF picks an entry of the list sent last by its index, DOWN 1 sends it in DWND chunks (name, whole
// size, bytes), DOWN 2 stops that, DELE deletes it.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

public class CameraAlbum {
	static final int CHUNK = 64 * 1024;
	/** the entries of the list sent last (the card's or a folder's): DWNF picks one by its index */
	static List<File> listed = new ArrayList<>();
	static File chosen;
	static final List<String> need = new ArrayList<>();
	static volatile boolean stop;
	static Thread sending;

	static synchronized byte[] on(CameraStub.Cmd c) throws IOException {
		ByteBuffer d = c.d();
		switch (c.kw) {
			case "GTHN": return names();
			case "THMN": need.add(text(d)); return null;
			case "THML": return c.act ? thumbnails(c.s, entries(), null) : null;
			case "IMGS": if (!c.act) return null; byte[] r = thumbnails(c.s, entries(), new ArrayList<>(need)); need.clear(); return r;
			case "GFOD": return folder(text(d));
			case "DWNF": int i = d.getInt(); chosen = i >= 0 && i < listed.size() ? listed.get(i) : null; return null;
			case "DOWN": download(c.s, d.getInt()); return null;
			case "DELE": return delete();
		}
		return null; // THMS: the thumbnails go out whole before the answer, nothing to stop
	}

	static String text(ByteBuffer d) {
		byte[] b = new byte[d.getInt()];
		d.get(b);
		return new String(b, java.nio.charset.StandardCharsets.UTF_8);
	}

	static void text(DataOutputStream o, String s) throws IOException {
		byte[] b = s.getBytes("UTF-8");
		o.writeInt(b.length);
		o.write(b);
	}

	/** The card's entries by name: P*.jpg, V*.mp4, and folders H*, T*, R* that hold a .jpg. */
	static List<File> entries() {
		List<File> l = new ArrayList<>();
		for (File f : sorted(CameraStub.folder)) {
			String n = f.getName();
			if (f.isDirectory() ? n.matches("[HTR].*") && pictures(f).length > 0 : n.matches("P.*\\.jpg|V.*\\.mp4")) l.add(f);
		}
		return l;
	}

	static File[] sorted(File dir) {
		File[] f = dir.listFiles();
		Arrays.sort(f);
		return f;
	}

	static File[] pictures(File dir) {
		File[] f = dir.listFiles((x, n) -> n.endsWith(".jpg"));
		Arrays.sort(f);
		return f;
	}

	static String base(File f) {
		String n = f.getName();
		return f.isDirectory() ? n : n.substring(0, n.lastIndexOf('.'));
	}

	static long size(File f) {
		long s = 0;
		if (!f.isDirectory()) return f.length();
		for (File p : pictures(f)) s += p.length();
		return s;
	}

	/** name, int size, int OBJ size and int PCD size (both that of its LiDAR data <name>.l63, 0 without) per entry. */
	static byte[] names() throws IOException {
		listed = entries();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		for (File f : listed) {
			int lidar = (int) new File(CameraStub.folder, base(f) + ".l63").length();
			text(o, base(f));
			o.writeInt((int) size(f));
			o.writeInt(lidar);
			o.writeInt(lidar);
		}
		return b.toByteArray();
	}

	/** A THMF frame for each entry (only those named in only, when not null); answers their count. */
	static byte[] thumbnails(CameraStub.Session s, List<File> entries, List<String> only) throws IOException {
		int n = 0;
		for (File f : entries) {
			if (only != null && !only.contains(base(f))) continue;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			text(o, base(f));
			o.writeInt((int) size(f));
			ImageIO.write(thumbnail(f), "jpg", o);
			s.send("THMF", b.toByteArray());
			n++;
		}
		return ByteBuffer.allocate(4).putInt(n).array();
	}

	/** The picture (a folder's first) scaled to 256 wide; a plain grey one for a video or a picture it cannot read. */
	static BufferedImage thumbnail(File f) throws IOException {
		BufferedImage src = f.isDirectory() ? ImageIO.read(pictures(f)[0]) : f.getName().endsWith(".jpg") ? ImageIO.read(f) : null;
		int h = src == null ? 128 : Math.max(1, 256 * src.getHeight() / src.getWidth());
		BufferedImage t = new BufferedImage(256, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, 256, h);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if (src != null) g.drawImage(src, 0, 0, 256, h, null);
		g.dispose();
		return t;
	}

	/** A folder's files: its name, long total size, names and sizes (comma-separated); they become the list. */
	static byte[] folder(String name) throws IOException {
		File dir = new File(CameraStub.folder, name);
		listed = new ArrayList<>(Arrays.asList(dir.isDirectory() ? pictures(dir) : new File[0]));
		StringBuilder names = new StringBuilder(), sizes = new StringBuilder();
		for (File f : listed) {
			names.append(names.length() > 0 ? "," : "").append(base(f));
			sizes.append(sizes.length() > 0 ? "," : "").append(f.length());
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		text(o, name);
		o.writeLong(size(dir));
		text(o, names.toString());
		text(o, sizes.toString());
		return b.toByteArray();
	}

	/** 1: sends the chosen entry (a folder's files one after another) on a thread of its own; 2: stops that. */
	static void download(CameraStub.Session s, int what) {
		stop = true;
		try {
			if (sending != null) sending.join();
		} catch (InterruptedException e) {
			return;
		}
		stop = false;
		if (what != 1 || chosen == null) return;
		File[] files = chosen.isDirectory() ? pictures(chosen) : new File[] {chosen};
		sending = new Thread(() -> {
			try {
				for (File f : files) chunks(s, f);
			} catch (IOException e) {
				System.out.println("download: " + e);
			}
		});
		sending.start();
	}

	static void chunks(CameraStub.Session s, File f) throws IOException {
		byte[] all = Files.readAllBytes(f.toPath());
		int at = 0;
		do {
			if (stop) {
				System.out.println("download of " + f.getName() + " stopped at " + at);
				return;
			}
			int n = Math.min(CHUNK, all.length - at);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			text(o, base(f));
			o.writeInt(all.length);
			o.write(all, at, n);
			s.send("DWND", b.toByteArray());
			at += n;
		} while (at < all.length);
	}

	/** Deletes the chosen entry (a folder with its files); answers int 0, or 1 when nothing was deleted. */
	static byte[] delete() {
		boolean ok = chosen != null;
		if (ok && chosen.isDirectory())
			for (File f : chosen.listFiles()) f.delete();
		ok = ok && chosen.delete();
		System.out.println("delete " + chosen + (ok ? "" : " failed"));
		chosen = null;
		return ByteBuffer.allocate(4).putInt(ok ? 0 : 1).array();
	}
}
