/*
 * Wraps an ijkplayer instance and drives it through a small status machine: IDLE after init,
 * PREPARING after prepare, PREPARED and then STARTED once the async prepare callback arrives, then
 * PAUSED or STOPPED. Callers call init, open a source, then prepare; playback starts by itself in
 * onPrepared, before the external prepared listener is told. The surface is kept in a field so it
 * can be given before or after init. Prepare, stop, pause and resume check the status and do
 * nothing on a call that does not fit it, and after destroy they return early because the player
 * reference is null.
 */
package com.velrotix.panoram;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class MediaPlayerWrapper implements IMediaPlayer.OnPreparedListener {

    private static final int STATUS_IDLE = 0x00;
    private static final int STATUS_PREPARING = 0x01;
    private static final int STATUS_PREPARED = 0x02;
    private static final int STATUS_STARTED = 0x03;
    private static final int STATUS_PAUSED = 0x04;
    private static final int STATUS_STOPPED = 0x05;

    protected IMediaPlayer mPlayer;

    /**
     * Gates which calls reach mPlayer; only this class changes it.
     */
    private int mStatus = STATUS_IDLE;

    private Surface mSurface;

    private IMediaPlayer.OnPreparedListener mPreparedListener;

    /**
     * Set only by the two-argument init and read by enableHardwareDecoding; the one-argument init
     * leaves it as it was, 0 unless set earlier.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Makes a fresh player and resets status to IDLE; an existing player is overwritten without
     * being released, so call destroy before initialising again.
     */
    public void init() {
        mStatus = STATUS_IDLE;

        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                return false;
            }
        });
        mPlayer.setSurface(mSurface);

        enableHardwareDecoding();
    }
    public void init(int imagewidth, int imageHeight) {
        imageWidth = imagewidth;
        this.imageHeight = imageHeight;

        mStatus = STATUS_IDLE;

        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                return false;
            }
        });
        mPlayer.setSurface(mSurface);

        // Runs after the size fields are stored, since the decoder choice reads imageWidth.
        enableHardwareDecoding();
    }
    private void enableHardwareDecoding() {
        if (mPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkMediaPlayer = (IjkMediaPlayer) mPlayer;

            // Example: init(7680, 3840) skips the MediaCodec option, so decoding stays in
            // software, while init(3840, 1920) turns it on.
            if(imageWidth > 3840){
                Log.d("test","use soft solution");
            }
            else{
                // use hardware decode
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
            }
            // YV12 overlay format
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842094169L);
        }
    }

    /**
     * The surface is passed on only if a player exists, but it is stored either way, and init
     * hands it to the player it makes.
     */
    public void setSurface(Surface surface) {
        if (null != getPlayer()) {
            getPlayer().setSurface(surface);
        }
        mSurface = surface;
    }

    /**
     * Must follow init and precede prepare; an IOException is only printed, so the caller cannot
     * tell whether the source was set.
     */
    public void openRemoteFile(String path) {
        try {
            mPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void openRemoteFile(Context context,Uri uri) {
        try {
            mPlayer.setDataSource(context,uri);
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Serves a bundled asset through a data source that reads from one open stream, which is
     * closed when the player closes the source.
     */
    public void openAssetFile(Context context,String assetname) {
        try {
            final InputStream inputStream = context.getResources().getAssets().open(assetname);
            mPlayer.setDataSource(new IMediaDataSource() {
                @Override
                public int readAt(long offset, byte[] buffer, int start, int size) throws IOException {
                    // back to the asset's start, then on to the offset the player asks for
                    inputStream.reset();
                    inputStream.skip(offset);
                    return inputStream.read(buffer,start,size);
                }

                @Override
                public long getSize() throws IOException {
                    return inputStream.available();
                }

                @Override
                public void close() throws IOException {
                    inputStream.close();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public IMediaPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Preparation is asynchronous and allowed only from IDLE or STOPPED, so a second call while
     * PREPARING is ignored; playback then begins in onPrepared.
     */
    public void prepare() {
        if (null == mPlayer)
            return;
        if (mStatus == STATUS_IDLE || mStatus == STATUS_STOPPED) {
            mPlayer.prepareAsync();
            mStatus = STATUS_PREPARING;
        }
    }

    /**
     * After a stop, prepare must run again before resume can play.
     */
    public void stop() {
        if (null == mPlayer)
            return;
        if (mStatus == STATUS_STARTED ||
                mStatus == STATUS_PAUSED) {
            mPlayer.stop();
            mStatus = STATUS_STOPPED;
        }
    }

    /**
     * Needs both a playing player and STARTED status, so a pause before playback has begun is
     * ignored.
     */
    public void pause() {
        if (null == mPlayer)
            return;
        if (mPlayer.isPlaying() && mStatus == STATUS_STARTED) {
            mPlayer.pause();
            mStatus = STATUS_PAUSED;
        }
    }

    private void start() {
        if (mPlayer == null)
            return;
        if (mStatus == STATUS_PREPARED || mStatus == STATUS_PAUSED) {
            mPlayer.start();
            mStatus = STATUS_STARTED;
        }
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    /**
     * Status must become PREPARED before start, or start would ignore the call; the external
     * listener therefore runs with playback already started.
     */
    @Override
    public void onPrepared(IMediaPlayer player) {
        mStatus = STATUS_PREPARED;
        start();
        if (null != mPreparedListener) {
            mPreparedListener.onPrepared(player);
        }
    }

    /**
     * Plays again only from PAUSED or PREPARED; after stop it does nothing until prepare has
     * finished.
     */
    public void resume() {
        start();
    }

    /**
     * Stopping first leaves status STOPPED; the surface is detached before release, and only a new
     * init makes the object usable again.
     */
    public void destroy() {
        stop();
        if (null != mPlayer) {
            mPlayer.setSurface(null);
            mPlayer.release();
        }
        mPlayer = null;
    }
}
