/*
 * Stand-in for the C++ engine's side of the Tnk ad plugin (a Robolectric shadow of
 * com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin; robolectric.properties names it): each sendMessage is recorded by
 * standin.Engine, e.g. "native sendMessage 11 7 42".
 */
package standin;

import com.tnkfactory.ad.cocos2dx.TnkAdCocos2dxPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TnkAdCocos2dxPlugin.class)
public class ShadowTnkAdCocos2dxPlugin {
    @Implementation
    protected static void sendMessage(int onWhat, int handleId, String args) {
        Engine.record("native", "sendMessage", onWhat, handleId, args);
    }
}
