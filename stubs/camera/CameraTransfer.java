// Camera stand-in, file transfer (part of the CameraStub program): port 8556 takes an upload
// ("name%size#" then the bytes, as SendImageThread sends firmware) into the folder and answers a
// line; port 8558 answers "Get%name#" with "Success%name%length#" and the file's bytes.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

public class CameraTransfer {
	/** the firmware version the camera reports (FWVR, before its FRST answer) */
	static final String VERSION = "1.0.0";

	/** Serves 8556 and 8558 from the card's folder, each connection on a thread of its own. */
	static void start() throws IOException {
		CameraStub.serve(8556, c -> { c.setSoTimeout(30000); upload(c); });
		CameraStub.serve(8558, c -> { c.setSoTimeout(30000); download(c); });
	}

	/** Reads up to '#' (or the end of the stream) as text. */
	static String header(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '#' && b.size() < 1024) b.write(c);
		return b.toString("UTF-8");
	}

	static void upload(Socket c) throws IOException {
		InputStream in = c.getInputStream();
		String[] h = header(in).split("%");
		long size = h.length == 2 ? Long.parseLong(h[1].trim()) : 0;
		File f = new File(CameraStub.folder, new File(h[0]).getName());
		long got = 0;
		if (size > 0) {
			try (OutputStream out = new FileOutputStream(f)) {
				byte[] buf = new byte[8192];
				int n;
				while (got < size && (n = in.read(buf, 0, (int) Math.min(buf.length, size - got))) != -1) {
					out.write(buf, 0, n);
					got += n;
				}
			}
		}
		boolean ok = size > 0 && got == size;
		if (!ok) f.delete();
		System.out.println("upload " + f.getName() + ": " + got + "/" + size);
		c.getOutputStream().write(((ok ? "Success%" : "Failed%") + f.getName() + "%" + got + "\n").getBytes("UTF-8"));
	}

	static void download(Socket c) throws IOException {
		InputStream in = c.getInputStream();
		OutputStream out = c.getOutputStream();
		String[] h = header(in).split("%");
		File f = new File(CameraStub.folder, h.length == 2 ? new File(h[1]).getName() : "");
		if (!h[0].equals("Get") || !f.isFile()) {
			out.write(("Failed%" + f.getName() + "#").getBytes("UTF-8"));
			return;
		}
		out.write(("Success%" + f.getName() + "%" + f.length() + "#").getBytes("UTF-8"));
		Files.copy(f.toPath(), out);
		// the app reads the file to the end of the stream, then sends its closing line
		c.shutdownOutput();
		while (in.read() != -1) { }
	}
}
