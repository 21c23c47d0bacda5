/*
 * A SurfaceView with drawing cache enabled that keeps a bitmap passed to setBitmap; its onDraw
 * draws nothing, so the bitmap is only stored.
 */
package com.bravabex.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreviewView extends SurfaceView {

	Bitmap bmp;
private	SurfaceHolder surfaceHolder; 

	public CameraPreviewView(Context context, AttributeSet attrs) {
		super(context,attrs);
		setDrawingCacheEnabled(true);

	}
	 
	public void setBitmap(Bitmap bmp) {
		this.bmp = bmp;
	}

	@Override 
	protected void onDraw(Canvas canvas) {  

	}
	
}
