// Camera stand-in, room map (part of the CameraStub program): answers a map item (MAPI: int number,
// int move x, int move y) with the room items of <folder>/room.map as a ROOM frame: int number,
// int 60, then for each 6-degree block int cenX, int cenY, int like.
//
// room.map is plain text, one block a line: "<block 0..59> <cenX> <cenY> <like>", where cenX is the
// block's picture offset in pixels (15 is the picture's centre, -1 none), cenY its vertical offset
// and like how well the block matched (0..100). '#' starts a comment; a block without a line is
// sent as -1 0 0.
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class CameraMap {
	static byte[] room(byte[] item) throws IOException {
		int[][] b = new int[60][];
		File f = new File(CameraStub.folder, "room.map");
		if (f.isFile()) {
			for (String line : Files.readAllLines(f.toPath())) {
				String[] v = line.replaceAll("#.*", "").trim().split("\\s+");
				if (v.length < 4) continue;
				int n = Integer.parseInt(v[0]);
				if (n >= 0 && n < 60) b[n] = new int[] {Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])};
			}
		}
		ByteBuffer r = ByteBuffer.allocate(8 + 60 * 12).putInt(ByteBuffer.wrap(item).getInt()).putInt(60);
		for (int[] one : b) {
			if (one == null) one = new int[] {-1, 0, 0};
			r.putInt(one[0]).putInt(one[1]).putInt(one[2]);
		}
		return r.array();
	}
}
