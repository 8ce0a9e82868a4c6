// Camera stand-in, shooting (part of the CameraStub program): SNAP writes a new photo P_nnnn.jpg
// into the folder (its first JPEG picture with a coloured band, or a drawn one); RECD with data
// starts recording, RECD without data stops it and writes V_nnnn.mp4 (the frames of the folder's
// H.264 file for the seconds recorded, as a raw H.264 stream). The state goes to the app as RSTA:
// int recording (1) or at rest (0), int seconds recorded, int photos on the card; every second
// while recording.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import javax.imageio.ImageIO;

public class CameraShoot {
	/** when recording started (ms), -1 at rest */
	static volatile long recordStart = -1;

	static void snap(CameraStub.Session s) throws IOException {
		File[] pictures = CameraAlbum.pictures(CameraStub.folder);
		BufferedImage img = pictures.length > 0 ? ImageIO.read(pictures[0]) : null;
		if (img == null) img = new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB);
		File f = next("P_", ".jpg");
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(f.getName().hashCode() | 0xff000000));
		g.fillRect(0, 0, img.getWidth() / 8, img.getHeight());
		g.dispose();
		// whole, under its name at once: the live stream reads the folder's pictures meanwhile
		File tmp = new File(CameraStub.folder, ".photo.tmp");
		ImageIO.write(img, "jpg", tmp);
		tmp.renameTo(f);
		System.out.println("photo " + f.getName());
		s.send("RSTA", state());
	}

	/** The status command RECD (acted on once per id): with data it starts, without it stops; answers the state. */
	static synchronized byte[] record(CameraStub.Cmd c) throws IOException {
		if (c.act && c.data.length > 0 && recordStart < 0) {
			recordStart = System.currentTimeMillis();
			new Thread(() -> tick(c.s)).start();
		} else if (c.act && c.data.length == 0 && recordStart >= 0) {
			long seconds = (System.currentTimeMillis() - recordStart) / 1000;
			recordStart = -1;
			File f = next("V_", ".mp4");
			List<byte[]> frames = CameraLive.h264Frames();
			try (OutputStream out = new FileOutputStream(f)) {
				for (int i = 0; !frames.isEmpty() && i < Math.max(1, seconds * 10); i++) {
					byte[] slot = frames.get(i % frames.size());
					out.write(slot, 1000, slot.length - 1000);
				}
			}
			System.out.println("video " + f.getName() + ", " + seconds + " s");
		}
		return state();
	}

	static void tick(CameraStub.Session s) {
		try {
			while (recordStart >= 0) {
				Thread.sleep(1000);
				s.send("RSTA", state());
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("record state: " + e);
		}
	}

	static byte[] state() {
		long start = recordStart;
		int photos = CameraAlbum.pictures(CameraStub.folder).length;
		return ByteBuffer.allocate(12).putInt(start >= 0 ? 1 : 0)
				.putInt(start >= 0 ? (int) ((System.currentTimeMillis() - start) / 1000) : 0).putInt(photos).array();
	}

	/** The next file of the card's numbering (one number past the highest P_ or V_ file). */
	static File next(String prefix, String ext) {
		int n = 0;
		for (String name : CameraStub.folder.list())
			if (name.matches("[PV]_\\d{4}\\..*")) n = Math.max(n, Integer.parseInt(name.substring(2, 6)));
		return new File(CameraStub.folder, String.format("%s%04d%s", prefix, n + 1, ext));
	}
}
