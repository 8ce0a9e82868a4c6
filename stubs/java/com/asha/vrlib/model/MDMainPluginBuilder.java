// Stand-in for the com.asha.vrlib 360 renderer library: what the main plugin draws with.
package com.asha.vrlib.model;

import com.asha.vrlib.strategy.projection.ProjectionModeManager;
import com.asha.vrlib.texture.MD360Texture;

public class MDMainPluginBuilder {

    private MD360Texture texture;
    private ProjectionModeManager projectionModeManager;

    public MD360Texture getTexture() {
        return texture;
    }

    public MDMainPluginBuilder setTexture(MD360Texture texture) {
        this.texture = texture;
        return this;
    }

    public ProjectionModeManager getProjectionModeManager() {
        return projectionModeManager;
    }

    public MDMainPluginBuilder setProjectionModeManager(ProjectionModeManager projectionModeManager) {
        this.projectionModeManager = projectionModeManager;
        return this;
    }
}
