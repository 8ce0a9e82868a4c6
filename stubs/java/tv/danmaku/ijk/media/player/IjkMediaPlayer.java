// Stand-in for the tv.danmaku.ijk.media.player media player library: keeps source, state and listeners; decodes nothing.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * prepareAsync opens a local source (a remote URL is taken as it is) and reports onPrepared on the
 * main looper, or nothing when the source can't be read.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private Context mContext;
    private Uri mUri;
    private IMediaDataSource mMediaDataSource;
    private boolean mPrepared;
    private boolean mPlaying;
    private OnPreparedListener mOnPreparedListener;

    /**
     * The options tune the native decoder, which this stand-in has not.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) {
        mPath = path;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        mMediaDataSource = mediaDataSource;
    }

    /**
     * Nothing is drawn into the surface.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void prepareAsync() {
        try {
            if (mUri != null) {
                mContext.getContentResolver().openFileDescriptor(mUri, "r").close();
            } else if (mPath != null && !mPath.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
                new FileInputStream(mPath).close();
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public void start() {
        if (mPrepared) mPlaying = true;
    }

    @Override
    public void pause() {
        mPlaying = false;
    }

    @Override
    public void stop() {
        mPlaying = false;
        mPrepared = false;
    }

    @Override
    public void release() {
        stop();
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaDataSource != null) {
            try {
                mMediaDataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOnPreparedListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * A player that decodes nothing has no info to report.
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
