/*
 * Stand-in for cocos2d-x's game view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). There is no engine and so no GL
 * thread here: runOnGLThread runs the runnable on the main thread, through a Handler.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void runOnGLThread(Runnable r) {
        handler.post(r);
    }
}
