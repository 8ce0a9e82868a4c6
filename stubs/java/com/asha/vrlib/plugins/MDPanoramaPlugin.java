// Stand-in for the com.asha.vrlib 360 renderer library: draws the texture on the projection's mesh.
package com.asha.vrlib.plugins;

import android.opengl.GLES20;

import com.asha.vrlib.MD360Director;
import com.asha.vrlib.MD360Program;
import com.asha.vrlib.model.MDMainPluginBuilder;
import com.asha.vrlib.objects.MDAbsObject3D;
import com.asha.vrlib.strategy.projection.ProjectionModeManager;
import com.asha.vrlib.texture.MD360Texture;

/**
 * Draws the projection's current mesh with the texture: setup builds the shader program, and
 * renderer skips a frame when there is no mesh, no index or nothing to draw.
 */
public class MDPanoramaPlugin extends MDAbsPlugin {

    private final MD360Texture mTexture;
    private final ProjectionModeManager mProjectionModeManager;
    private final MD360Program mProgram;

    public MDPanoramaPlugin(MDMainPluginBuilder builder) {
        mTexture = builder.getTexture();
        mProjectionModeManager = builder.getProjectionModeManager();
        mProgram = new MD360Program(mTexture.getType());
    }

    @Override
    public void setup() {
        mProgram.build();
    }

    @Override
    public void renderer(int width, int height, MD360Director director) {
        MDAbsObject3D object3D = mProjectionModeManager.getObject3D();
        if (object3D == null || object3D.getNumIndices() == 0) return;

        mProgram.use();
        boolean drawable = mTexture.texture(mProgram);
        director.shot(mProjectionModeManager.getModelPosition());
        if (!drawable) return;

        GLES20.glViewport(0, 0, width, height);
        GLES20.glUniformMatrix4fv(mProgram.getMVPMatrixHandle(), 1, false, director.getMVPMatrix(), 0);
        GLES20.glEnableVertexAttribArray(mProgram.getPositionHandle());
        GLES20.glVertexAttribPointer(mProgram.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, object3D.getVerticesBuffer());
        GLES20.glEnableVertexAttribArray(mProgram.getTextureCoordinateHandle());
        GLES20.glVertexAttribPointer(mProgram.getTextureCoordinateHandle(), 2, GLES20.GL_FLOAT, false, 0, object3D.getTexCoordinateBuffer());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, object3D.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, object3D.getIndicesBuffer());
    }
}
