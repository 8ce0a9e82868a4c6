/*
 * Shows the photo or video named in the Intent through MDVRLibrary on a GLSurfaceView, as a bitmap
 * texture or a MediaPlayerWrapper surface, in a projection chosen from what the file type parser
 * detects. Touches, a 100 ms follow loop while resumed, the fish-eye switch and the schedule tick
 * all copy the director's pan, tilt and zoom into the static remoteHori, remoteVert and
 * remoteZoom. The schedule buttons record those values into PaintBoard and ActionFileTool files,
 * and the schedule tick pushes PaintBoard's values back into every director every 33 ms. A list of
 * the folder's other media restarts this activity on the picked file. A bound RecordService
 * records the screen through a MediaProjection the user grants.
 */
package com.velrotix.panoram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.seldatix.viewer.R;
import com.seldatix.viewer.ActionAdapter;
import com.seldatix.viewer.ActionFileTool;
import com.seldatix.viewer.MainActivity;
import com.seldatix.viewer.PaintBoard;
import com.seldatix.viewer.RecordService;
import com.seldatix.viewer.RemoteObject;
import com.velrotix.us360filetypeparser.us360FileTypeParser;

import java.io.File;
import java.util.Vector;

/**
 * The panorama viewer: shows one photo or video from the albums. Other classes read its static
 * members: the open file, the view position and the camera models whose photos carry the
 * panorama XMP.
 */
public class PanoramaGLActivity extends Activity {
	/**
	 * Set on each onCreate; being static, it keeps the last opened file's name after the activity
	 * finishes.
	 */
	public static String readFileName = "";
	public static String[] remoteRestrict = {"US360"};
	/**
	 * Overwritten by followView on each touch, each follow tick while resumed, each fish-eye
	 * switch and each schedule tick that moves the view; the schedule Set and New buttons read
	 * them back.
	 */
	public static float remoteHori = 0;
	public static float remoteVert = 0;
	public static float remoteZoom = 1;
	// the Intent extra with the path of the photo or video to show
	public static final String EXTRA_PATH = "path";

	/**
	 * Null when the Intent has no EXTRA_PATH, in which case onCreate finishes before anything else
	 * is built.
	 */
	private String mPath;
	// HeaderInfo's modes: 0 photo, 1 video
	private int mMediaType;
	// the projection the file calls for; the fish-eye button switches between it and the fish-eye
	private int mProjectionMode;
	/**
	 * Reads the file's header: its hasCroppedArea picks the sphere projection and its getInfoMsg
	 * fills the Info dialog.
	 */
	private HeaderInfo mHeaderInfo;
	/**
	 * Decoded on the first texture request and handed again on any later request without decoding
	 * anew.
	 */
	private Bitmap mBitmap;
	MDVRLibrary mVRLibrary;
	/**
	 * Only made for videos; it stays null for photos, so the lifecycle methods check it.
	 */
	MediaPlayerWrapper mMediaPlayer;
	/**
	 * The follow loop, the schedule tick and the projection's stop callback run on the main
	 * thread, as do the touch and click handlers that share these fields.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// a drag goes on after the finger left (continue, inertia): the remote values follow the view
	private final Runnable mFollowView = new Runnable() {
		@Override
		public void run() {
			followView();
			// Reposts itself until onPause removes it; onResume starts it again.
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra(EXTRA_PATH);
		final us360FileTypeParser.ProjectionTypeWithResolution projection = mPath == null ? null : us360FileTypeParser.GetProjectionType(mPath);
		// A null path skips the parser, and a null result from it ends the activity before any
		// view, library or binding is made; this is why onResume, onPause, onDestroy and
		// destroyRecord check their fields for null.
		if (projection == null) {
			Toast.makeText(this, "Neither a photo nor a video: " + mPath, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_panorama);
		readFileName = new File(mPath).getName();
		// Any file the parser does not call VIDEO is treated as a photo here.
		mMediaType = us360FileTypeParser.GetFileType(mPath) == us360FileTypeParser.FileType.VIDEO ? 1 : 0;
		mHeaderInfo = new HeaderInfo(this);
		mHeaderInfo.setFileInfo(mPath, mMediaType);

		// SPHERICAL, the one ProjectionType not named in a case, takes the default branch.
		switch (projection.Type) {
			case CYLINDER:
				mProjectionMode = MDVRLibrary.PROJECTION_MODE_CYLINDER;
				break;
			case PLANE:
				mProjectionMode = MDVRLibrary.PROJECTION_MODE_PLANE_FIT;
				break;
			default:
				// a panorama that covers a band of the sphere only (its XMP cropped area)
				mProjectionMode = mHeaderInfo.hasCroppedArea ? MDVRLibrary.PROJECTION_MODE_SPHERE_PARCEL : MDVRLibrary.PROJECTION_MODE_SPHERE;
		}
		// Starts in touch-inertia mode, which the touch button toggles; CustomProjectionFactory
		// supplies the fish-eye projection the other button switches to.
		MDVRLibrary.Builder builder = MDVRLibrary.with(this)
				.interactiveMode(MDVRLibrary.INTERACTIVE_MODE_TOUCH_INERTIA)
				.projectionMode(mProjectionMode)
				.projectionFactory(new CustomProjectionFactory())
				.pinchEnabled(true);
		// The player is opened and prepared now, but it only gets a surface when the library
		// reports one ready.
		if (mMediaType == 1) {
			mMediaPlayer = new MediaPlayerWrapper();
			mMediaPlayer.init(projection.Width, projection.Height);
			mMediaPlayer.openRemoteFile(mPath);
			mMediaPlayer.prepare();
			builder.asVideo(new MDVRLibrary.IOnSurfaceReadyCallback() {
				@Override
				public void onSurfaceReady(Surface surface) {
					mMediaPlayer.setSurface(surface);
				}
			});
		} else {
			builder.asBitmap(new MDVRLibrary.IBitmapProvider() {
				@Override
				public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
					// The decode is capped at the largest texture side the GPU reports.
					if (mBitmap == null) {
						int maxSize;
						try {
							maxSize = SystemCapability.getMaxTextureSize();
						} catch (LinkageError e) {
							// no EGL (a host without a GPU, as under Robolectric): SystemCapability's own floor
							maxSize = 2048;
						}
						// loadBitmap scales from the parser's width and height, not from a size
						// read from the file.
						mBitmap = loadBitmap(mPath, projection.Width, projection.Height, maxSize);
					}
					callback.texture(mBitmap);
				}
			});
		}
		GLSurfaceView glView = findViewById(R.id.gl_view);
		mVRLibrary = builder.build(glView);
		// Uses the parser's dimensions for photos and videos alike, not the size of a bitmap
		// loadBitmap may have shrunk.
		mVRLibrary.onTextureResize(projection.Width, projection.Height);
		glView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// followView runs after handleTouchEvent so it reads the angles this event has
				// just set; the library's result is passed back unchanged.
				boolean handled = mVRLibrary.handleTouchEvent(event);
				followView();
				return handled;
			}
		});

		final Button touchMode = findViewById(R.id.btn_touch_mode);
		touchMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two touch modes; the label names the mode just switched to.
				boolean inertia = mVRLibrary.getInteractiveMode() == MDVRLibrary.INTERACTIVE_MODE_TOUCH_INERTIA;
				mVRLibrary.switchInteractiveMode(PanoramaGLActivity.this, inertia ? MDVRLibrary.INTERACTIVE_MODE_TOUCH_CONTINUE : MDVRLibrary.INTERACTIVE_MODE_TOUCH_INERTIA);
				touchMode.setText(inertia ? "Touch: continue" : "Touch: inertia");
			}
		});
		final Button fishEye = findViewById(R.id.btn_projection);
		fishEye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the fish-eye projection and the file's own mProjectionMode, then
				// reads the director again so the remote values match the new projection.
				boolean on = mVRLibrary.getProjectionMode() == CustomProjectionFactory.CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL;
				mVRLibrary.switchProjectionMode(PanoramaGLActivity.this, on ? mProjectionMode : CustomProjectionFactory.CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL);
				fishEye.setText(on ? "Fish-eye" : "Panorama");
				followView();
			}
		});
		findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PanoramaGLActivity.this)
						.setTitle("Info")
						.setMessage(mHeaderInfo.getInfoMsg(mMediaType))
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});

		// the folder's other photos and videos; picking one opens it in place of this one
		final Vector<us360FileTypeParser.us360File> files = us360FileTypeParser.GetFileList(new File(mPath).getParent());
		// Walking from the end keeps the unvisited indices valid while removing; File.equals
		// compares normalized paths, so a doubled separator in mPath still matches the listed
		// path.
		for (int i = files.size() - 1; i >= 0; i--) {
			if (new File(files.get(i).getfilePath()).equals(new File(mPath))) {
				files.remove(i);
			}
		}
		ListView list = findViewById(R.id.list_files);
		list.setAdapter(new SelectAdapter(this, files));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This activity finishes, so its onDestroy releases the player, the library, the
				// schedule tick and the service binding while the new instance opens the picked
				// file.
				startActivity(new Intent(PanoramaGLActivity.this, PanoramaGLActivity.class)
						.putExtra(EXTRA_PATH, files.get(position).getfilePath()));
				finish();
			}
		});
		// setupSchedule needs the layout set above, since it inflates into schedule_area and looks
		// up the bar's views.
		setupSchedule();
		setupRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mVRLibrary stays null when onCreate finished early.
		if (mVRLibrary != null) {
			mVRLibrary.onResume(this);
			mHandler.post(mFollowView);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the follow loop stops here; the schedule tick keeps running while paused until
		// onDestroy removes it.
		mHandler.removeCallbacks(mFollowView);
		if (mVRLibrary != null) {
			mVRLibrary.onPause(this);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroySchedule();
		destroyRecord();
		if (mVRLibrary != null) {
			mVRLibrary.onDestroy();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.destroy();
		}
	}

	// remoteHori, remoteVert and remoteZoom follow the view: its degrees across and up, its zoom
	private void followView() {
		// getDirector gives one director, while the schedule tick sets every director from
		// getDirectors.
		MD360Director director = mVRLibrary.getDirector();
		remoteHori = director.getDeltaX();
		remoteVert = director.getDeltaY();
		// The near scale is the same value the schedule tick writes back with setNearScale.
		remoteZoom = director.getNearScale();
	}

	// a photo (of the size the file type parser read) larger than the biggest texture is decoded smaller, by powers of 2
	private static Bitmap loadBitmap(String path, int width, int height, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves until both sides fit, e.g. 8000x4000 with maxSize 4096: 8000 is over, so 2 gives
		// 4000x2000, which fits, and the decoded bitmap is 4000x2000.
		while (width / options.inSampleSize > maxSize || height / options.inSampleSize > maxSize) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	// ---- Action schedule: PaintBoard's timeline of view positions, kept by ActionFileTool ----
	private PaintBoard mPaintBoard;
	/**
	 * Keeps the file list, loaded steps and pending data between calls, so call order matters:
	 * getFileList fills fileList before an index into it is used, and clearData comes before
	 * addData.
	 */
	private final ActionFileTool mActionTool = new ActionFileTool();
	/**
	 * The schedule that Save, Rename and Delete act on; New and Delete take a fresh name from
	 * getNewFileName.
	 */
	private String mActionName;
	private TextView mActionNameText;
	// while PaintBoard raises isRemoteSet (a scroll, a tap, its easing), the view goes where it says
	private final Runnable mScheduleTick = new Runnable() {
		@Override
		public void run() {
			// The flag is consumed once; a value PaintBoard raises after this is picked up on the
			// next tick.
			if (PaintBoard.isRemoteSet) {
				PaintBoard.isRemoteSet = false;
				// Sets every director the library has, not only the one followView reads.
				for (MD360Director director : mVRLibrary.getDirectors()) {
					director.setDeltaX(PaintBoard.remoteHori);
					director.setDeltaY(PaintBoard.remoteVert);
					director.setNearScale(PaintBoard.remoteZoom);
				}
				// Keeps the static remote values equal to where the schedule moved the view.
				followView();
			}
			// Reposts from setupSchedule until destroySchedule, whether paused or not.
			mHandler.postDelayed(this, 33);
		}
	};

	private void setupSchedule() {
		// The bar's views exist only after this inflate, so every lookup below comes after it.
		getLayoutInflater().inflate(R.layout.schedule_bar, (ViewGroup) findViewById(R.id.schedule_area));
		mPaintBoard = findViewById(R.id.paint_board);
		mActionNameText = findViewById(R.id.txt_action_name);
		// With schedule001_old.txt and schedule002.txt in the folder, as ActionFileToolTest sets
		// up, the fresh name is schedule003.
		setActionName(mActionTool.getNewFileName());
		// The flag is static and may still be raised from an earlier instance, which would move
		// this view on the first tick.
		PaintBoard.isRemoteSet = false;
		mHandler.post(mScheduleTick);
		findViewById(R.id.btn_action_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the view first so PaintBoard gets the current position even if no touch or
				// tick has run since it moved.
				followView();
				mPaintBoard.setActionData(remoteZoom, remoteHori, remoteVert);
				mPaintBoard.invalidate();
			}
		});
		findViewById(R.id.btn_action_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setActionName(mActionTool.getNewFileName());
				mPaintBoard.resetAction();
				// PaintBoard's touches need a first item: the view as it is now
				followView();
				// Adds that first item with run time 1000 and space time 0, before resetTotalTime
				// sums the board.
				mPaintBoard.addAction(remoteZoom, remoteHori, remoteVert, 1000, 0);
				mPaintBoard.resetTotalTime();
				mPaintBoard.invalidate();
			}
		});
		findViewById(R.id.btn_action_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first makes the file hold only the board's current items, not those of
				// an earlier save or read.
				mActionTool.clearData();
				for (PaintBoard.ActionItem item : mPaintBoard.actionList) {
					mActionTool.addData(item.getZoom(), item.getHori(), item.getVert(), item.getRunTime(), item.getSpaceTime());
				}
				// The folder may not exist on a first save; saveDataFile returns 1 on success.
				new File(mActionTool.dirPath).mkdirs();
				boolean saved = mActionTool.saveDataFile(actionFile(mActionName)) == 1;
				toast(saved ? "Saved " + mActionName : "Could not save " + mActionName);
			}
		});
		findViewById(R.id.btn_action_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refills fileList with the saved schedules; ActionFileToolTest shows a file with
				// a non-numeric field is left out. The returned index is not needed here.
				mActionTool.getFileList(mActionName);
				if (mActionTool.fileList.isEmpty()) {
					toast("No saved schedules");
					return;
				}
				new AlertDialog.Builder(PanoramaGLActivity.this)
						.setTitle("Open schedule")
						.setAdapter(new ActionAdapter(PanoramaGLActivity.this, mActionTool.fileList), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the position in fileList, the list the adapter shows.
								openSchedule(mActionTool.fileList.get(which));
							}
						})
						.show();
			}
		});
		findViewById(R.id.btn_action_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index of the current name in fileList, which renameFile takes.
				final int index = mActionTool.getFileList(mActionName);
				// A schedule counts as saved only if the entry at that index is its name.
				if (mActionTool.fileList.isEmpty() || !mActionTool.fileList.get(index).equals(mActionName)) {
					toast("Save " + mActionName + " first");
					return;
				}
				final EditText input = new EditText(PanoramaGLActivity.this);
				input.setText(mActionName);
				new AlertDialog.Builder(PanoramaGLActivity.this)
						.setTitle("Rename schedule")
						.setView(input)
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name = input.getText().toString().trim();
								// An empty name gives -1 without calling renameFile; per
								// ActionFileToolTest, renameFile gives -2 when the target exists,
								// -1 for a name like no/such, and 1 on success.
								int result = name.isEmpty() ? -1 : mActionTool.renameFile(index, name);
								if (result == 1) {
									setActionName(name);
								}
								toast(result == 1 ? "Renamed to " + name : result == -2 ? name + " exists already" : "Cannot rename to " + name);
							}
						})
						.show();
			}
		});
		findViewById(R.id.btn_action_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name changes afterwards; the board keeps its items under the fresh
				// name.
				mActionTool.deleteDataFile(actionFile(mActionName));
				toast("Deleted " + mActionName);
				setActionName(mActionTool.getNewFileName());
			}
		});
	}

	private void openSchedule(String name) {
		// readDataFile gives 1 on success, 0 for a missing file and -2 for a non-numeric field; a
		// failed read leaves older steps in fileData, so they are checked before the board is
		// touched, and an empty file is refused too.
		if (mActionTool.readDataFile(actionFile(name)) != 1 || mActionTool.fileData.isEmpty()) {
			toast("Could not read " + name);
			return;
		}
		// The board is emptied and refilled in the file's order, then resetTotalTime sums the new
		// items.
		mPaintBoard.resetAction();
		for (RemoteObject step : mActionTool.fileData) {
			mPaintBoard.addAction(step.getZoom(), step.getHori(), step.getVert(), step.getRunTime(), step.getSpaceTime());
		}
		mPaintBoard.resetTotalTime();
		mPaintBoard.invalidate();
		// The name changes only after a successful read.
		setActionName(name);
	}

	private void destroySchedule() {
		mHandler.removeCallbacks(mScheduleTick);
	}

	/**
	 * For example, the name tour gives dirPath/tour.txt.
	 */
	private String actionFile(String name) {
		return mActionTool.dirPath + "/" + name + ".txt";
	}

	private void setActionName(String name) {
		mActionName = name;
		mActionNameText.setText("Schedule: " + name);
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// ---- Screen recording: RecordService records the screen through a MediaProjection ----
	private static final int REQUEST_SCREEN_CAPTURE = 9;
	private RecordService mRecordService;
	private Button mRecordButton;
	private final ServiceConnection mRecordConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof RecordService.RecordBinder) {
				mRecordService = ((RecordService.RecordBinder) service).getRecordService();
				// A recording already running shows Stop.
				mRecordButton.setText(mRecordService.isRunning() ? "Stop" : "Record");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With no service, the record button and onActivityResult do nothing.
			mRecordService = null;
		}
	};

	private void setupRecord() {
		mRecordButton = findViewById(R.id.btn_record);
		// BIND_AUTO_CREATE creates the service if needed; clicks are ignored until
		// onServiceConnected sets mRecordService.
		bindService(new Intent(this, RecordService.class), mRecordConnection, BIND_AUTO_CREATE);
		mRecordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecordService == null) {
					return;
				}
				if (mRecordService.isRunning()) {
					// RecordService says where the file went (a Toast with its path)
					mRecordService.stopRecord();
					mRecordButton.setText("Record");
				} else {
					MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
					// The user's answer arrives in onActivityResult.
					startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Also returns when the service was disconnected while the capture prompt was open.
		if (requestCode != REQUEST_SCREEN_CAPTURE || mRecordService == null) {
			return;
		}
		MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		// null when the user refused the capture
		MediaProjection projection = manager.getMediaProjection(resultCode, data);
		if (projection == null) {
			toast("Screen capture refused");
			return;
		}
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		// The real metrics cover the whole display, while getMetrics leaves out system decorations
		// such as the navigation bar.
		getWindowManager().getDefaultDisplay().getRealMetrics(real);
		getWindowManager().getDefaultDisplay().getMetrics(usable);
		// Android 14 captures only with a callback; the system's own stop (its status bar) ends the recording too
		projection.registerCallback(new MediaProjection.Callback() {
			@Override
			public void onStop() {
				if (mRecordService != null && mRecordService.isRunning()) {
					mRecordService.stopRecord();
				}
				// The label is reset even when the service is gone.
				mRecordButton.setText("Record");
			}
		}, mHandler);
		// The projection, screen size and bar size are all given before startRecord.
		mRecordService.setMediaProjection(projection);
		mRecordService.setConfig(real.widthPixels, real.heightPixels, real.densityDpi);
		// the bar's own size: a bar at the side is as tall as the screen, one at the bottom as wide
		int barWidth = real.widthPixels - usable.widthPixels;
		mRecordService.setNavigationBarWH(barWidth > 0 ? barWidth : real.widthPixels, barWidth > 0 ? real.heightPixels : real.heightPixels - usable.heightPixels);
		// With no ssid, the recording is named after the viewed file in its folder, e.g.
		// /x/pano.jpg gives folder /x and name pano, and a.b.jpg gives a.b.
		if (!MainActivity.ssid.equals("")) {
			mRecordService.setSSID(MainActivity.ssid);
		} else {
			String name = new File(mPath).getName();
			mRecordService.setFileParentAndName(new File(mPath).getParent(), name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		}
		// 1 records the microphone only when RECORD_AUDIO is granted, 0 otherwise.
		mRecordService.setMicState(checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ? 1 : 0);
		// startRecord reports whether the recording began; the label changes only then.
		if (mRecordService.startRecord()) {
			mRecordButton.setText("Stop");
		} else {
			toast("Recording did not start");
		}
	}

	private void destroyRecord() {
		// mRecordButton is null only when onCreate finished before setupRecord, so there is no
		// binding to undo.
		if (mRecordButton != null) {
			if (mRecordService != null && mRecordService.isRunning()) {
				mRecordService.stopRecord();
			}
			unbindService(mRecordConnection);
		}
	}
}
