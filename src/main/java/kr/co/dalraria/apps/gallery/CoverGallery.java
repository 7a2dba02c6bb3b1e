package kr.co.dalraria.apps.gallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class CoverGallery extends Gallery {
	/**
	 * Shared by every instance; each constructor replaces it.
	 */
	private static Camera camera;
	
	public CoverGallery(Context context) {
		this(context, null);
	}
	
	public CoverGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CoverGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		camera = new Camera();		
		// Negative spacing makes neighbouring children overlap by 40 pixels.
		setSpacing(-40);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int viewCenter = (this.getWidth()-this.getPaddingLeft()-this.getPaddingRight())/2+this.getPaddingLeft();
		int childCenter = (child.getLeft() + child.getWidth() / 2);		
		int childWidth = child.getWidth();
		
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// children further from the center are pushed back in depth
		float distance = Math.abs((float) (viewCenter-childCenter) / childWidth);
		// A child one width from the center gives distance = 1 and a depth of 200. save and restore keep
		// the translation from carrying over to the next child.
		camera.save();

		Matrix matrix = t.getMatrix();
		camera.translate(0.0f, 0.0f, (float) (distance * 200.0));
		camera.getMatrix(matrix);

		// Moves the pivot to the child's center before the camera matrix and back after. Both axes
		// use the width, so this is the center only for square children.
		matrix.preTranslate(-childWidth / 2, -childWidth / 2);
		matrix.postTranslate(childWidth / 2, childWidth / 2);
		
		camera.restore();
		
		return true;
	}
}
