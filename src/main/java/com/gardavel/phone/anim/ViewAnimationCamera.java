/*
 * Runs a one-way 3-D exit effect on a view. initialize records the view's centre, and every frame
 * applyTransformation builds a camera matrix that pushes the view away from the viewer and tilts
 * it about the X axis around that centre while fading it out. Duration and interpolator are fixed
 * in the constructor.
 */
package com.gardavel.phone.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3-D animation of a view: it tilts back around its horizontal middle and shrinks away, as if
 * sent off. It sets its own duration.
 */
public class ViewAnimationCamera extends Animation {

	private final Camera mCamera = new Camera();
	private float mCenterX;
	private float mCenterY;

	public ViewAnimationCamera() {
		setDuration(800);
		setInterpolator(new AccelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The centre is taken from the animated view's own size, so the tilt and shrink stay
		// centred on the view itself.
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		// save and restore return the camera to its start state, so each frame's translate and
		// rotate start from zero instead of adding up.
		mCamera.save();
		// With the accelerate interpolator, halfway through (400 ms) the time is 0.25. That gives
		// depth 150, a tilt of 11.25 degrees and alpha 0.75; at the end they are 600, 45 and 0.
		mCamera.translate(0, 0, 600 * interpolatedTime);
		mCamera.rotateX(45 * interpolatedTime);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Shifting before and after the camera matrix moves the pivot from the top-left corner to
		// the centre.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
		t.setAlpha(1 - interpolatedTime);
	}
}
