package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for Cocos2d-x's GL view: made from a layout, it holds the text field and draws
 * nothing, since the renderer is the native engine's.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	/**
	 * Empty here, whereas GLSurfaceView pauses its render thread.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
}
