// Stand-in for the tv.danmaku.ijk.media.player media player library: keeps source, state and listeners; decodes nothing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * prepareAsync opens the source and reads the video size from an MP4/MOV header (0 when there is
 * none, or for a remote URL), then reports onPrepared, or onError when the source can't be read,
 * on the main looper.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_IDLE;
    private String mPath;
    private Context mContext;
    private Uri mUri;
    private IMediaDataSource mMediaDataSource;
    private Surface mSurface;
    private int mVideoWidth;
    private int mVideoHeight;
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;

    /**
     * The options tune the native decoder, which this stand-in has not.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        setSource(path, null, null, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setSource(null, context, uri, null);
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        setSource(null, null, null, mediaDataSource);
    }

    private void setSource(String path, Context context, Uri uri, IMediaDataSource dataSource) {
        if (mState != STATE_IDLE) throw new IllegalStateException("setDataSource in state " + mState);
        mPath = path;
        mContext = context;
        mUri = uri;
        mMediaDataSource = dataSource;
        mState = STATE_INITIALIZED;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void prepareAsync() {
        if (mState != STATE_INITIALIZED && mState != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + mState);
        }
        mState = STATE_PREPARING;
        boolean readable;
        try {
            int[] size = readVideoSize();
            mVideoWidth = size == null ? 0 : size[0];
            mVideoHeight = size == null ? 0 : size[1];
            readable = true;
        } catch (IOException | RuntimeException e) {
            readable = false;
        }
        final boolean prepared = readable;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_PREPARING) return;
                if (prepared) {
                    mState = STATE_PREPARED;
                    if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                } else {
                    mState = STATE_ERROR;
                    if (mOnErrorListener != null) mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                }
            }
        });
    }

    @Override
    public void start() {
        if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_STARTED) mState = STATE_STARTED;
    }

    @Override
    public void pause() {
        if (mState == STATE_STARTED) mState = STATE_PAUSED;
    }

    @Override
    public void stop() {
        if (mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED) mState = STATE_STOPPED;
    }

    @Override
    public void release() {
        mState = STATE_END;
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaDataSource != null) {
            try {
                mMediaDataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSurface = null;
        mOnPreparedListener = null;
        mOnInfoListener = null;
        mOnErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private interface Reader {
        int read(long offset, byte[] buffer, int size) throws IOException;
    }

    /**
     * Width and height of the source's first video track, null for none; throws when a local
     * source can't be opened.
     */
    private int[] readVideoSize() throws IOException {
        if (mMediaDataSource != null) {
            final IMediaDataSource source = mMediaDataSource;
            long size = source.getSize();
            return findTrackSize(new Reader() {
                @Override
                public int read(long offset, byte[] buffer, int length) throws IOException {
                    return source.readAt(offset, buffer, 0, length);
                }
            }, 0, size < 0 ? Long.MAX_VALUE : size);
        }
        if (mPath != null && mPath.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*") && !mPath.startsWith("file://")) {
            return null;
        }
        ParcelFileDescriptor descriptor = null;
        FileInputStream stream;
        if (mUri != null) {
            descriptor = mContext.getContentResolver().openFileDescriptor(mUri, "r");
            stream = new FileInputStream(descriptor.getFileDescriptor());
        } else {
            stream = new FileInputStream(mPath.startsWith("file://") ? mPath.substring(7) : mPath);
        }
        try {
            final FileChannel channel = stream.getChannel();
            return findTrackSize(new Reader() {
                @Override
                public int read(long offset, byte[] buffer, int length) throws IOException {
                    return channel.read(ByteBuffer.wrap(buffer, 0, length), offset);
                }
            }, 0, channel.size());
        } finally {
            stream.close();
            if (descriptor != null) descriptor.close();
        }
    }

    /**
     * Walks the boxes from start to end, into moov and trak, to the first tkhd with a size: its
     * last 8 bytes are width and height as 16.16 fixed point numbers.
     */
    private static int[] findTrackSize(Reader in, long start, long end) throws IOException {
        byte[] header = new byte[16];
        long pos = start;
        while (pos + 8 <= end) {
            int read = in.read(pos, header, 16);
            if (read < 8) break;
            long boxSize = readInt(header, 0) & 0xffffffffL;
            String type = new String(header, 4, 4, StandardCharsets.US_ASCII);
            int headerSize = 8;
            if (boxSize == 1) {
                if (read < 16) break;
                boxSize = ((long) readInt(header, 8) << 32) | (readInt(header, 12) & 0xffffffffL);
                headerSize = 16;
            } else if (boxSize == 0) {
                boxSize = end - pos;
            }
            if (boxSize < headerSize) break;

            if (type.equals("moov") || type.equals("trak")) {
                int[] size = findTrackSize(in, pos + headerSize, Math.min(end, pos + boxSize));
                if (size != null) return size;
            } else if (type.equals("tkhd") && boxSize >= headerSize + 8) {
                byte[] tail = new byte[8];
                if (in.read(pos + boxSize - 8, tail, 8) == 8) {
                    int width = readInt(tail, 0) >>> 16;
                    int height = readInt(tail, 4) >>> 16;
                    if (width > 0 && height > 0) return new int[]{width, height};
                }
            }
            pos += boxSize;
        }
        return null;
    }

    private static int readInt(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }
}
