// Camera stand-in, bottom logo (part of the CameraStub program): stores the BOTM packets it gets
// (SendImageThread's: "BOTM", int 0x20180411, int name length, name, int chunk length, chunk) whole
// in <folder>/Bottom/<name>.jpg, a packet of another name, or the first after a chunk shorter than
// a full one, starting the file anew. On GBTM it sends its bottom image (the last one stored, else
// Bottom/background_bottom.jpg, its default) as GBTM frames: int total, int offset, int name
// length, name, bytes. Its bottom mode (BTMD) and text (BTTX) it keeps like every setting and sends
// back with the data swap as BTMD and BTTX frames.
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class CameraBottom {
	/** SendImageThread's full chunk (its fileBuffer): a shorter chunk ends a file */
	static final int CHUNK = 1376256;
	/** the file whose chunks are arriving, and the camera's bottom image (the last one stored) */
	static String receiving, last;

	static File dir() {
		File d = new File(CameraStub.folder, "Bottom");
		d.mkdirs();
		return d;
	}

	static synchronized void packet(byte[] p) throws IOException {
		ByteBuffer d = ByteBuffer.wrap(p);
		d.position(8);
		byte[] n = new byte[d.getInt()];
		d.get(n);
		int len = d.getInt();
		String name = new File(new String(n, "UTF-8")).getName();
		try (FileOutputStream out = new FileOutputStream(new File(dir(), name + ".jpg"), name.equals(receiving))) {
			out.write(p, d.position(), len);
		}
		receiving = len < CHUNK ? null : name;
		last = name;
		System.out.println("bottom " + name + ".jpg: " + len + " bytes");
	}

	static void send(CameraStub.Session s) throws IOException {
		String name = last != null ? last : "background_bottom";
		File f = new File(dir(), name + ".jpg");
		if (!f.isFile()) return;
		byte[] img = Files.readAllBytes(f.toPath()), n = name.getBytes("UTF-8");
		for (int at = 0; at == 0 || at < img.length; at += 65536) {
			int len = Math.min(65536, img.length - at);
			s.send("GBTM", ByteBuffer.allocate(12 + n.length + len).putInt(img.length).putInt(at).putInt(n.length).put(n)
					.put(img, at, len).array());
		}
	}

	static void settings(CameraStub.Session s) throws IOException {
		for (String kw : new String[] {"BTMD", "BTTX"}) {
			byte[] v;
			synchronized (CameraStub.class) { v = CameraStub.values.get(kw); }
			if (v != null) s.send(kw, v);
		}
	}
}
