/*
 * Tests the file-type detector and HeaderInfo directly, without the viewer activity. detect asks
 * the parser for a file's projection and size; headerInfo builds a HeaderInfo for a path and mode,
 * and the tests read its hasCroppedArea flag, cropped height and getInfoMsg text. Photos come from
 * PanoramaGLActivityTest.jpeg, some with their EXIF rewritten; videos are copied from test
 * resources.
 */
package com.velrotix.panoram;

import static com.velrotix.panoram.PanoramaGLActivityTest.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import com.velrotix.us360filetypeparser.us360FileTypeParser;
import com.velrotix.us360filetypeparser.us360FileTypeParser.ProjectionType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the viewer rests on: the detectors' projection of a file and HeaderInfo's fields. */
@RunWith(RobolectricTestRunner.class)
public class ViewerRulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static us360FileTypeParser.ProjectionTypeWithResolution detect(File f) {
		return us360FileTypeParser.GetProjectionType(f.getPath());
	}

	/**
	 * The mode is 0 for the photos here and 1 for the videos, and getInfoMsg is called with the
	 * same value.
	 */
	static HeaderInfo headerInfo(File f, int mode) {
		HeaderInfo info = new HeaderInfo(RuntimeEnvironment.getApplication());
		info.setFileInfo(f.getPath(), mode);
		return info;
	}

	@Test
	public void spherical2To1IsExactAndAVideoWithoutPictureIsAPlane() throws Exception {
		// 300x150 is exactly 2:1 and reads as spherical; one pixel wider, 301x150, is already a
		// plane.
		assertEquals(ProjectionType.SPHERICAL, detect(jpeg(tmp.newFile("s.jpg"), 300, 150, null, null)).Type);
		assertEquals(ProjectionType.PLANE, detect(jpeg(tmp.newFile("p.jpg"), 301, 150, null, null)).Type);
		// the native size reader finds no video stream
		File broken = tmp.newFile("broken.mp4");
		Files.write(broken.toPath(), "no video here".getBytes());
		// A file with no video stream still yields a result: a plane of width 0.
		us360FileTypeParser.ProjectionTypeWithResolution video = detect(broken);
		assertEquals(ProjectionType.PLANE, video.Type);
		assertEquals(0, video.Width);
	}

	@Test
	public void aCroppedAreaTopOfAnyLengthMakesACylinder() throws Exception {
		// The same 3:1 size both times; only the XMP crop top differs, 320 giving a cylinder and 0
		// a sphere.
		assertEquals(ProjectionType.CYLINDER, detect(jpeg(tmp.newFile("c.jpg"), 3840, 1280, "320", null)).Type);
		assertEquals(ProjectionType.SPHERICAL, detect(jpeg(tmp.newFile("s.jpg"), 3840, 1280, "0", null)).Type);
	}

	@Test
	public void aPhotoThatCannotBeOpenedHasNoInfo() {
		// The file is never created, so there is nothing to read and the fixed message comes back.
		assertEquals("No file information", headerInfo(new File(tmp.getRoot(), "gone.jpg"), 0).getInfoMsg(0));
	}

	@Test
	public void croppedAreaIsReadForTheListedModelsOnly() throws Exception {
		// The cropped height of 1000 is the XMP value written by jpeg, not the 100 px height of
		// the picture itself.
		HeaderInfo listed = headerInfo(jpeg(tmp.newFile("a.jpg"), 400, 100, "0", "US360 X"), 0);
		assertTrue(listed.hasCroppedArea);
		assertEquals(1000, listed.CroppedAreaImageHeightPixels);
		// The same XMP, but a model outside the list, so the crop fields are not read.
		assertFalse(headerInfo(jpeg(tmp.newFile("b.jpg"), 400, 100, "0", "Other"), 0).hasCroppedArea);
	}

	@Test
	public void photoInfoShowsTheExifFields() throws Exception {
		File f = jpeg(tmp.newFile("exif.jpg"), 200, 100, null, null);
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");
		exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, "200");
		exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, "100");
		exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
		exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
		exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "25/1,30/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,15/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		// the camera writes the pixel sizes as LONG (HeaderInfo reads 4 bytes); ExifInterface as SHORT
		byte[] b = Files.readAllBytes(f.toPath());
		// Each match is a 12-byte IFD entry: tag 0xA002 or 0xA003 with type 3 (SHORT) in
		// big-endian order. The type becomes 4 (LONG) and the value, left-justified in bytes 8-9
		// for a SHORT, moves to bytes 10-11 with 8-9 zeroed, so a big-endian LONG reads the same
		// number. The bound keeps all 12 bytes inside the array.
		for (int i = 0; i + 12 < b.length; i++) {
			if (b[i] == (byte) 0xA0 && (b[i + 1] == 2 || b[i + 1] == 3) && b[i + 2] == 0 && b[i + 3] == 3) {
				b[i + 3] = 4;
				b[i + 10] = b[i + 8];
				b[i + 11] = b[i + 9];
				b[i + 8] = b[i + 9] = 0;
			}
		}
		Files.write(f.toPath(), b);
		// readFileName is set to the name the File name line is expected to show.
		PanoramaGLActivity.readFileName = "exif.jpg";
		// Worked values: an exposure of 0.004 s shows as 40/10000 s; 25°30' S gives -25.5 and
		// 121°15' E gives 121.25.
		assertEquals("File name: exif.jpg\nDate taken: 2024/05/06 07:08:09\nResolution: 200 x 100\nExposure time: 40/10000 s\n"
				+ "F-number: f/2.8\nISO: 200\nLatitude: -25.500000\nLongitude: 121.250000\n", headerInfo(f, 0).getInfoMsg(0));
	}

	@Test
	public void sizesAreReadByTheirTypeAndVideosByTheirTrackTimescaleAndUnsignedTimes() throws Exception {
		// ExifInterface writes the pixel sizes as SHORT (type 3)
		File photo = jpeg(tmp.newFile("short.jpg"), 1600, 1200, null, null);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, "1600");
		exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, "1200");
		exif.saveAttributes();
		// Here no bytes are rewritten, so the sizes stay SHORT and must still read as 1600 x 1200.
		String info = headerInfo(photo, 0).getInfoMsg(0);
		assertTrue(info, info.contains("Resolution: 1600 x 1200\n"));
		// ffmpeg's MP4s (timescales 15360 and 12288), made 2024-05-06 07:08:09 UTC
		String made = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date.from(Instant.parse("2024-05-06T07:08:09Z")));
		// The two files use different track timescales, so a frame rate taken from one fixed
		// timescale could not give both 30 and 24.
		for (int fps : new int[] {30, 24}) {
			File video = new File(tmp.getRoot(), fps + ".mp4");
			Files.copy(getClass().getResourceAsStream("/ffmpeg_" + fps + "fps.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// MP4 creation and modification times count seconds from 1904 and pass the signed
			// 32-bit range for recent dates, so they must be read unsigned to match.
			info = headerInfo(video, 1).getInfoMsg(1);
			assertTrue(info, info.contains("Created: " + made + "\nModified: " + made + "\n") && info.contains("Frame rate: " + fps + " fps\n"));
		}
	}
}
