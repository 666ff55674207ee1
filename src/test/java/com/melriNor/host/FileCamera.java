/** The host's part: the phone's camera. A shot hands the JPEG callback the picture of the file that the system
 * property camera.picture names (by default stubs/data/img/label_1001.png, a wine label); Robolectric's own camera
 * hands an empty one. */
package com.melriNor.host;

import android.hardware.Camera;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class FileCamera extends ShadowCamera {
	/** The flash mode the last picture was taken with. */
	public static String flashAtShot;

	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		flashAtShot = camera.getParameters().getFlashMode();
		if (shutter != null) shutter.onShutter();
		if (jpeg != null) jpeg.onPictureTaken(picture(), camera);
	}

	/** The file's picture as JPEG (a JPEG file as it is; a file that is no picture, as it is). */
	private static byte[] picture() {
		try {
			byte[] b = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "stubs/data/img/label_1001.png")));
			BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
			if (im == null || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8)) return b;
			BufferedImage rgb = new BufferedImage(im.getWidth(), im.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(im, 0, 0, java.awt.Color.WHITE, null);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", o);
			return o.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
