// Stand-in for the com.asha.vrlib 360 renderer library: the shader program of one texture type.
package com.asha.vrlib;

import android.opengl.GLES20;

import com.asha.vrlib.common.GLUtil;
import com.asha.vrlib.texture.MD360Texture;

public class MD360Program {

    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  v_TexCoordinate = a_TexCoordinate;\n"
            + "  gl_Position = u_MVPMatrix * a_Position;\n"
            + "}\n";

    private static final String BITMAP_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() { gl_FragColor = texture2D(u_Texture, v_TexCoordinate); }\n";

    private static final String VIDEO_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES u_Texture;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() { gl_FragColor = texture2D(u_Texture, v_TexCoordinate); }\n";

    // Y in luminance; interleaved V, U (NV21) in luminance and alpha.
    private static final String YUV_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_TextureY;\n"
            + "uniform sampler2D u_TextureUV;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  float y = texture2D(u_TextureY, v_TexCoordinate).r;\n"
            + "  vec4 vu = texture2D(u_TextureUV, v_TexCoordinate);\n"
            + "  float u = vu.a - 0.5;\n"
            + "  float v = vu.r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    private final int mType;
    private int mProgramHandle;
    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mTextureCoordinateHandle;
    private int mTextureUniformHandle;
    private int mYTextureUniformHandle;
    private int mUVTextureUniformHandle;

    /**
     * type is one of MD360Texture's TYPE_ values.
     */
    public MD360Program(int type) {
        mType = type;
    }

    public void build() {
        String fragment = mType == MD360Texture.TYPE_YUV ? YUV_SHADER
                : mType == MD360Texture.TYPE_VIDEO ? VIDEO_SHADER : BITMAP_SHADER;
        mProgramHandle = GLUtil.createProgram(VERTEX_SHADER, fragment);
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        mYTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureY");
        mUVTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_TextureUV");
    }

    public void use() {
        GLES20.glUseProgram(mProgramHandle);
    }

    public int getMVPMatrixHandle() {
        return mMVPMatrixHandle;
    }

    public int getPositionHandle() {
        return mPositionHandle;
    }

    public int getTextureCoordinateHandle() {
        return mTextureCoordinateHandle;
    }

    public int getTextureUniformHandle() {
        return mTextureUniformHandle;
    }

    public int getYTextureUniformHandle() {
        return mYTextureUniformHandle;
    }

    public int getUVTextureUniformHandle() {
        return mUVTextureUniformHandle;
    }
}
