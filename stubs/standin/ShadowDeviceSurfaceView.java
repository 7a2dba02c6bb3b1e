/*
 * Stand-in for the device's surfaces (a Robolectric shadow of android.view.SurfaceView over Robolectric's
 * ShadowSurfaceView, whose surface never comes; robolectric.properties names it). As a device's window does, the
 * surface is created and sized (surfaceCreated, surfaceChanged) once the view is laid out in its shown window, is
 * changed again when the view's size or the holder's fixed size (setFixedSize) changes, and is destroyed when the
 * view leaves the window.
 */
package standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {
    private boolean listening;
    private boolean created;
    private int width, height, fixedWidth, fixedHeight;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public void setFixedSize(int w, int h) {
            fixedWidth = w;
            fixedHeight = h;
            realView.post(ShadowDeviceSurfaceView.this::resize);
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (listening) {
            return;
        }
        listening = true;
        realView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> resize());
        realView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View v) {
            }

            public void onViewDetachedFromWindow(View v) {
                if (created) {
                    created = false;
                    for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                        callback.surfaceDestroyed(holder);
                    }
                }
            }
        });
    }

    /** Creates the surface once the view has a size in its window, then reports each new size. */
    private void resize() {
        int w = fixedWidth > 0 ? fixedWidth : realView.getWidth();
        int h = fixedHeight > 0 ? fixedHeight : realView.getHeight();
        if (w <= 0 || h <= 0 || !realView.isAttachedToWindow() || (created && w == width && h == height)) {
            return;
        }
        if (!created) {
            created = true;
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(holder);
            }
        }
        width = w;
        height = h;
        holder.emitSurfaceChanged(holder.getRequestedFormat(), w, h);
    }
}
