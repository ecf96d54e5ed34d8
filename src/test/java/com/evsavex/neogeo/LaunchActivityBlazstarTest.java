/*
 * Checks the blazstar variant of the launcher under BlazstarRunner. A local http server serves the
 * stubs/downloads folder, and the launcher is then expected to install blazstar.txt and
 * resources/blazstar.txt under the app's external files folder and hand over to
 * BlazingStarActivity.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.evsavex.neogeo.blazstar.BlazingStarActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.sun.net.httpserver.HttpServer;

import stubs.DownloadServer;

@RunWith(BlazstarRunner.class)
public class LaunchActivityBlazstarTest {

	@Test
	public void blazstarDownloadsThenStarts() throws Exception {
		HttpServer server = DownloadServer.start(new File("stubs/downloads"));
		try {
			LaunchActivity launch = LaunchActivityTest.start(true, 1 << 20);
			assertEquals(R.drawable.logoblazstar, shadowOf(((ImageView) launch.findViewById(R.id.logoView)).getDrawable()).getCreatedFromResId());
			assertTrue(LaunchActivityTest.installed(launch, "blazstar.txt").isFile());
			assertTrue(LaunchActivityTest.installed(launch, "resources/blazstar.txt").isFile());
			assertEquals(BlazingStarActivity.class, LaunchActivityTest.next(launch));
		} finally {
			// DownloadServer.start pointed the JVM-wide http proxy at this server, so both
			// properties are cleared to keep later tests from dialling a stopped port.
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
