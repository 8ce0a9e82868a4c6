package com.seldatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schedule files' rules that the viewer's schedule buttons rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActionFileToolTest {
	private final ActionFileTool tool = new ActionFileTool();

	private File write(String name, String text) throws Exception {
		File f = new File(tool.dirPath, name);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f;
	}

	@Test
	public void fourFieldLinesAreTheOldFormatAndOtherLinesAreSkipped() throws Exception {
		File f = write("old.txt", "150,20,-30,5\r\n1,2\r\n100,-45,10,800,300\r\n");
		assertEquals(1, tool.readDataFile(f.getPath()));
		assertEquals(2, tool.fileData.size());
		RemoteObject old = tool.getDataValue(0);
		assertEquals("1.5 0.2 -0.3 50 0", old.getZoom() + " " + old.getHori() + " " + old.getVert() + " " + old.getRunTime() + " " + old.getSpaceTime());
		assertEquals(300, tool.getDataValue(1).getSpaceTime());
		// a missing file leaves the loaded steps alone
		assertEquals(0, tool.readDataFile(tool.dirPath + "/none.txt"));
		assertEquals(2, tool.fileData.size());
		// a non-numeric field is a failed read
		assertEquals(-2, tool.readDataFile(write("bad.txt", "100,x,0,1000,0\r\n").getPath()));
	}

	@Test
	public void namesTakenAreNotGivenAgainNorRenamedOnto() throws Exception {
		for (String other : new String[] {"a.jpg", "b.mp4", "c.png"})
			write(other, "x");
		write("schedule001_old.txt", "100,0,0,1000,0\r\n");
		write("schedule002.txt", "100,0,0,1000,0\r\n");
		assertEquals("schedule003", tool.getNewFileName());

		// the position is the current schedule's place in fileList, which rename takes; a file
		// with a non-numeric field is left out
		write("bad.txt", "100,0,0,x\r\n");
		int pos = tool.getFileList("schedule002");
		assertEquals(2, tool.fileList.size());
		assertEquals("schedule002", tool.fileList.get(pos));
		assertEquals(-2, tool.renameFile(pos, "schedule001_old"));
		assertTrue(new File(tool.dirPath, "schedule002.txt").exists());
		assertEquals(-1, tool.renameFile(pos, "no/such"));
		assertEquals(1, tool.renameFile(pos, "tour"));
		assertTrue(new File(tool.dirPath, "tour.txt").exists());
	}
}
