/*
 * Stand-in for cocos2d-x's typeface cache (org.cocos2dx.lib.Cocos2dxTypefaces): a font from the app's assets,
 * loaded once per name; the default typeface when the asset is missing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized Typeface get(Context context, String assetName) {
        Typeface t = typefaces.get(assetName);
        if (t == null) {
            try {
                t = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (RuntimeException e) {
                t = Typeface.DEFAULT;
            }
            typefaces.put(assetName, t);
        }
        return t;
    }
}
