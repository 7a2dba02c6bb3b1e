/*
 * Stand-in for the device's GL surfaces (a Robolectric shadow of android.opengl.GLSurfaceView over
 * standin.ShadowDeviceSurfaceView, as Robolectric's GLSurfaceView shadow is over its SurfaceView shadow;
 * robolectric.properties names it). The engine that would render into the game's GL view is not here, so the view
 * has no renderer and gets no surface.
 */
package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowDeviceGLSurfaceView extends ShadowDeviceSurfaceView {
    @Implementation
    protected void onAttachedToWindow() {
    }
}
