// Stand-in for the com.asha.vrlib 360 renderer library: a mesh the texture is drawn on.
package com.asha.vrlib.objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A grid of ROWS x COLS cells; each subclass places the grid's points (u, v from 0 to 1, v down the
 * texture) in space and on the texture.
 */
public abstract class MDAbsObject3D {

    protected static final int ROWS = 48;
    protected static final int COLS = 96;

    private FloatBuffer mVerticesBuffer;
    private FloatBuffer mTexCoordinateBuffer;
    private ShortBuffer mIndicesBuffer;
    private int mNumIndices;

    /**
     * Fills position (x, y, z) and texCoord (s, t) of the grid point u, v.
     */
    protected abstract void map(float u, float v, float[] position, float[] texCoord);

    public void executeLoad() {
        int points = (ROWS + 1) * (COLS + 1);
        float[] vertices = new float[points * 3];
        float[] texCoords = new float[points * 2];
        float[] position = new float[3];
        float[] texCoord = new float[2];
        for (int r = 0; r <= ROWS; r++) {
            for (int c = 0; c <= COLS; c++) {
                int i = r * (COLS + 1) + c;
                map((float) c / COLS, (float) r / ROWS, position, texCoord);
                System.arraycopy(position, 0, vertices, i * 3, 3);
                System.arraycopy(texCoord, 0, texCoords, i * 2, 2);
            }
        }

        short[] indices = new short[ROWS * COLS * 6];
        int n = 0;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                short a = (short) (r * (COLS + 1) + c);
                short b = (short) (a + COLS + 1);
                indices[n++] = a; indices[n++] = b; indices[n++] = (short) (a + 1);
                indices[n++] = (short) (a + 1); indices[n++] = b; indices[n++] = (short) (b + 1);
            }
        }

        mVerticesBuffer = floatBuffer(vertices);
        mTexCoordinateBuffer = floatBuffer(texCoords);
        mIndicesBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        mIndicesBuffer.put(indices).position(0);
        mNumIndices = indices.length;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public FloatBuffer getVerticesBuffer() {
        return mVerticesBuffer;
    }

    public FloatBuffer getTexCoordinateBuffer() {
        return mTexCoordinateBuffer;
    }

    public ShortBuffer getIndicesBuffer() {
        return mIndicesBuffer;
    }

    /**
     * 0 until executeLoad ran.
     */
    public int getNumIndices() {
        return mNumIndices;
    }
}
