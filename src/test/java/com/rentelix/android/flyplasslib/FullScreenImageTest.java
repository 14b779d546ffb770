/*
 * Starts the full-screen image screen on a webcam address and waits, with waitFor running the main
 * looper, until the downloaded image is in the view. It then picks the update menu item and waits
 * until the view holds another Bitmap.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rentelix.android.flyplasslib.avinor.FullScreenImage;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 5: the webcam image. The webcam is a pro function, so the test starts behind the check, with
 * the URL that ChooseAirportMode.OpenWebcam gives for OSL.
 */
public class FullScreenImageTest extends JobTest {

	@Test
	public void showsTheDownloadedImageAndTheMenuReloadsIt() {
		FullScreenImage screen = Robolectric.buildActivity(FullScreenImage.class,
				new Intent(app, FullScreenImage.class).putExtra("URL", "http://www.osl.no/webcam/image.jpg?airport=osl"))
				.setup().get();
		ImageView image = (ImageView) screen.findViewById(R.id.fullImage);
		waitFor(() -> image.getDrawable() != null);
		Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// StubServer.sendImage draws every image at 320 by 240, so this size shows that the
		// decoded picture came from the stub server.
		assertEquals(320, first.getWidth());
		assertEquals(240, first.getHeight());

		shadowOf(screen).clickMenuItem(R.id.update_image);
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != first);
		assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
