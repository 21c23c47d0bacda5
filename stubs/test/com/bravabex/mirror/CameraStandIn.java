// Stand-in for the camera device, as a Robolectric shadow of android.hardware.Camera: a picture
// is a small black JPEG, and a camera that is open and not yet released can't be opened again.
package com.bravabex.mirror;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

	/** The open cameras by id; the host clears it when it starts the app afresh. */
	static final Map<Integer, Camera> inUse = new HashMap<Integer, Camera>();

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (inUse.containsKey(cameraId))
			throw new RuntimeException("Fail to connect to camera service");
		Camera camera = ShadowCamera.open(cameraId);
		inUse.put(cameraId, camera);
		return camera;
	}

	@Implementation
	protected void release() {
		super.release();
		inUse.values().remove(camera);
	}

	/** Like the device, stops the preview and hands the jpeg callback a picture. */
	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
		stopPreview();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Only the jpeg callback runs; a device would also call shutter, raw and postview.
		if (jpeg != null)
			jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
