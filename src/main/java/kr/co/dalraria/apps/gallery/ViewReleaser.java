package kr.co.dalraria.apps.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets a closed screen's bitmaps go: GalleryActivity calls release on its window's root view in
 * onDestroy.
 */
public class ViewReleaser {
	/**
	 * Walks the tree from root and unhooks every background and image drawable, so the drawables
	 * no longer hold the views and the views no longer hold the bitmaps.
	 */
	public static void release(View root) {
		if (root.getBackground() != null) {
			root.getBackground().setCallback(null);
			root.setBackground(null);
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				release(group.getChildAt(i));
			}
		}
	}
}
