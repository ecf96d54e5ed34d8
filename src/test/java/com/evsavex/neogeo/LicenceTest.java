/*
 * Calls the static entry points of class a in order against a built MetalSlug3Activity. ShadowA
 * replaces a.nativeLC1 so the policy it receives lands in handed. The test counts the licence
 * error dialogs left on the main looper after each step.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import com.evsavex.c.APKExpansionPolicy;
import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LicenceTest.ShadowA.class)
public class LicenceTest {
	static APKExpansionPolicy handed;

	@Implements(a.class)
	public static class ShadowA {
		@Implementation
		protected static void nativeLC1(APKExpansionPolicy policy) {
			handed = policy;
		}
	}

	@Test
	public void engineCallsTheLicenceChecks() throws Exception {
		MetalSlug3Activity activity = Robolectric.buildActivity(MetalSlug3Activity.class).setup().get();
		a.a1();
		assertFalse(handed.allowAccess());
		assertNotNull(activity.getSharedPreferences("com.evsavex.c.APKExpansionPolicy", 0).getString("lastResponse", null));

		a.a2();
		assertEquals(1, errorDialogs());
		a.a3();
		assertEquals(2, errorDialogs());

		// Clears a's static apkPolicy and apkCallback so the a4 and a5 calls below start with
		// neither set.
		for (String name : new String[] { "apkPolicy", "apkCallback" }) {
			Field field = a.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		a.a4(activity);
		a.a4(activity);
		final APKExpansionPolicy[] result = new APKExpansionPolicy[1];
		// a5 runs on its own thread because the test expects it to block. The loop polls every 5
		// ms, for up to 5 s, until that thread parks in WAITING.
		Thread waiter = new Thread() {
			public void run() {
				result[0] = a.a5();
			}
		};
		waiter.start();
		long deadline = System.currentTimeMillis() + 5000;
		while (waiter.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline)
			Thread.sleep(5);
		assertSame(Thread.State.WAITING, waiter.getState());
		assertEquals(3, errorDialogs());
		waiter.join(5000);
		assertFalse(result[0].allowAccess());
		// A second call must return the very instance the blocked call produced.
		assertSame(result[0], a.a5());
	}

	private static int errorDialogs() {
		// Idling first shows any dialog posted to the main looper. The count covers every dialog
		// shown in this test, so it grows 1, 2, 3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Could not verify license status with Google Play service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		return ShadowDialog.getShownDialogs().size();
	}
}
