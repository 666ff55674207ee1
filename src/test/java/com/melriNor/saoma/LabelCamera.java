package com.melriNor.saoma;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The phone's camera pointed at a wine label: a shot hands the JPEG callback that photo (Robolectric's camera hands an empty one). */
@Implements(Camera.class)
public class LabelCamera extends ShadowCamera {
	/** What the lens sees, as JPEG. */
	static byte[] view;
	/** The flash mode set when the last picture was taken. */
	static String flashAtShot;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		flashAtShot = camera.getParameters().getFlashMode();
		if (shutter != null) shutter.onShutter();
		jpeg.onPictureTaken(view, camera);
	}
}
