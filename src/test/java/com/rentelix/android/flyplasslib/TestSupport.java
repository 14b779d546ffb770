package com.rentelix.android.flyplasslib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the job tests: the data files of the stub server, and waiting for the app's
 * background tasks while the main looper runs what they post.
 */
public class TestSupport {

	public static void write(File folder, String file, String... lines) throws IOException {
		Files.write(new File(folder, file).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}
}
