// Stand-in for the tv.danmaku.ijk.media.player media player library: media bytes the app hands in itself.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

    /**
     * Reads up to size bytes at offset into buffer from start; the count read, or -1 at the end.
     */
    int readAt(long offset, byte[] buffer, int start, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
