// Camera stand-in, live view (part of the CameraStub program): while MJPEG is on (MJPG) it sends
// the folder's JPEG pictures in turn as LJPG frames; while H.264 is on (H264) the frames of the
// folder's Annex-B .264/.h264 file as L264 frames, each a 1000-byte header (the video's size as a
// JPEG SOF0 at byte 192, the key-frame flag as an int at 996) and the frame; LSTP stops it.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraLive {
	/** the stream's type (0 MJPEG, 1 H.264, -1 off) and the connection it goes to: one stream, to the app that asked last */
	static volatile int type = -1;
	static volatile CameraStub.Session to;
	static Thread stream;
	/** how many times a stream was asked for: each ask starts it again from its file's first frame */
	static volatile int asked;

	static synchronized void set(CameraStub.Session s, int t) {
		to = s;
		type = t;
		asked++;
		if (t >= 0 && stream == null) {
			stream = new Thread(CameraLive::run);
			stream.start();
		}
	}

	/** The type to send now; -1 ends the stream thread. */
	static synchronized int now() {
		if (type < 0) stream = null;
		return type;
	}

	/** About ten frames a second, each picture or frame in turn, from the start again after the last. */
	static void run() {
		int shown = -1, seen = -1, i = 0, t;
		List<byte[]> frames = null;
		while ((t = now()) >= 0) {
			CameraStub.Session s = to;
			try {
				if (t != shown || seen != asked) {
					seen = asked;
					i = 0;
					frames = t == 1 ? h264Frames() : null;
				}
				shown = t;
				if (t == 0) {
					File[] pictures = CameraAlbum.pictures(CameraStub.folder);
					if (pictures.length > 0) s.send("LJPG", Files.readAllBytes(pictures[i++ % pictures.length].toPath()));
				} else if (!frames.isEmpty()) {
					s.send("L264", frames.get(i++ % frames.size()));
				}
				Thread.sleep(100);
			} catch (IOException | InterruptedException e) {
				System.out.println("live: " + e);
				synchronized (CameraLive.class) {
					if (to == s) type = -1;
				}
			}
		}
	}

	/** The folder's H.264 file as slots: a frame is the NAL units of one picture; a key frame holds an IDR slice or an SPS. */
	static List<byte[]> h264Frames() throws IOException {
		List<byte[]> frames = new ArrayList<>();
		File[] files = CameraStub.folder.listFiles((d, n) -> n.toLowerCase().matches(".*\\.h?264"));
		if (files.length == 0) return frames;
		Arrays.sort(files);
		byte[] b = Files.readAllBytes(files[0].toPath());
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		boolean key = false, slice = false;
		int[] size = {0, 0};
		for (int p = next(b, 0); p <= b.length; ) {
			int start = p + 3 + (p + 2 < b.length && b[p + 2] == 0 ? 1 : 0), nal = p < b.length ? b[start] & 31 : 0;
			// a picture ends before the next SEI, SPS, PPS, delimiter or first slice of a picture (first_mb_in_slice 0)
			boolean first = nal >= 1 && nal <= 5 && start + 1 < b.length && (b[start + 1] & 0x80) != 0;
			if (slice && (p == b.length || first || nal >= 6 && nal <= 9)) {
				ByteBuffer slot = ByteBuffer.allocate(1000 + frame.size());
				slot.position(192);
				slot.put(new byte[] {(byte) 0xff, (byte) 0xc0, 0, 0x11, 8}).putShort((short) size[1]).putShort((short) size[0]);
				slot.position(996);
				slot.putInt(key ? 1 : 0).put(frame.toByteArray());
				frames.add(slot.array());
				frame.reset();
				key = slice = false;
			}
			if (p == b.length) break;
			int end = next(b, start);
			frame.write(b, p, end - p);
			key |= nal == 5 || nal == 7;
			slice |= nal >= 1 && nal <= 5;
			if (nal == 7) size = spsSize(b, start + 1, end);
			p = end;
		}
		return frames;
	}

	/** The offset of the next start code (00 00 01 or 00 00 00 01) from p, or the length. */
	static int next(byte[] b, int p) {
		for (; p + 3 <= b.length; p++)
			if (b[p] == 0 && b[p + 1] == 0 && (b[p + 2] == 1 || (b[p + 2] == 0 && p + 3 < b.length && b[p + 3] == 1))) return p;
		return b.length;
	}

	/** Width and height from an SPS (from its profile byte to end), 4:2:0 crop units. */
	static int[] spsSize(byte[] b, int from, int to) {
		ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
		for (int i = from, zeros = 0; i < to; i++) {
			if (zeros >= 2 && b[i] == 3) { zeros = 0; continue; } // emulation prevention byte
			zeros = b[i] == 0 ? zeros + 1 : 0;
			rbsp.write(b[i]);
		}
		Bits r = new Bits(rbsp.toByteArray());
		int profile = r.u(8);
		r.u(16);
		r.ue();
		if (Arrays.asList(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135).contains(profile)) {
			int chroma = r.ue();
			if (chroma == 3) r.u(1);
			r.ue();
			r.ue();
			r.u(1);
			if (r.u(1) == 1) for (int i = 0; i < (chroma == 3 ? 12 : 8); i++) if (r.u(1) == 1) r.scalingList(i < 6 ? 16 : 64);
		}
		r.ue();
		int poc = r.ue();
		if (poc == 0) r.ue();
		else if (poc == 1) {
			r.u(1);
			r.se();
			r.se();
			for (int n = r.ue(); n > 0; n--) r.se();
		}
		r.ue();
		r.u(1);
		int w = (r.ue() + 1) * 16, mapUnits = r.ue() + 1, frameMbsOnly = r.u(1);
		if (frameMbsOnly == 0) r.u(1);
		r.u(1);
		int h = (2 - frameMbsOnly) * mapUnits * 16;
		if (r.u(1) == 1) {
			w -= 2 * (r.ue() + r.ue());
			h -= 2 * (2 - frameMbsOnly) * (r.ue() + r.ue());
		}
		return new int[] {w, h};
	}

	static class Bits {
		final byte[] b;
		int bit;
		Bits(byte[] b) { this.b = b; }
		int u(int n) {
			int v = 0;
			for (; n > 0; n--, bit++) v = v << 1 | (bit / 8 < b.length ? b[bit / 8] >> (7 - bit % 8) & 1 : 0);
			return v;
		}
		int ue() {
			int zeros = 0;
			while (u(1) == 0 && zeros < 32) zeros++;
			return (1 << zeros) - 1 + u(zeros);
		}
		int se() {
			int k = ue();
			return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
		}
		void scalingList(int n) {
			for (int j = 0, last = 8, next = 8; j < n; j++) {
				if (next != 0) next = (last + se() + 256) % 256;
				last = next == 0 ? last : next;
			}
		}
	}
}
