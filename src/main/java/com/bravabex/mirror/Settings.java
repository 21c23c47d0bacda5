/*
 * Holds margin, rotation and exposure in memory and persists them in the private SharedPreferences
 * file "settings.dat". save() writes all three plus a marker key, and load() reads them back.
 * Getters reflect stored values only after load().
 */
package com.bravabex.mirror;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings
{
	
	private Context ctx;
	private int margin;
	private int exposure;
	private int rotate;
	/**
	 * Set by load() from the "first" marker that save() writes.
	 */
	boolean firstStart;
	
	public boolean isFirstStart() {
		return firstStart;
	}
	
	public Settings(Context ctx)
	{
		this.ctx = ctx;
	}
	
	public int getMargin()
	{
		return margin;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public int getExposure()
	{
		return exposure;
	}

	public void setExposure(int exposure)
	{
		this.exposure = exposure;
	}
	
	
	
	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	/**
	 * commit() writes synchronously on the calling thread, so the values are stored once this
	 * returns.
	 */
	public void save()
	{
		firstStart = true;
		SharedPreferences settings = ctx.getSharedPreferences("settings.dat", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("margin", margin);
		editor.putInt("rotate", rotate);
		editor.putInt("exposure", exposure);
		editor.putString("first", "ok");

		editor.commit();
	}

	public void load()
	{
		SharedPreferences settings = ctx.getSharedPreferences("settings.dat", Context.MODE_PRIVATE);
		// The current field values are the defaults, so a missing key leaves a field unchanged, at
		// 0 for a new instance.
		this.margin = settings.getInt("margin", margin);
		this.rotate = settings.getInt("rotate", rotate);
		this.exposure = settings.getInt("exposure", exposure);
		this.firstStart = settings.getString("first", "") == "";
	}	
}
