package com.evsavex.neogeo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.DownloadServer;

/**
 * Starts the blazstar variant, whose packages are downloaded from the download stand-in. Not part
 * of the test run; the README gives the command.
 */
@RunWith(BlazstarRunner.class)
public class StartBlazstar {

	@Test
	public void blazstar() throws Exception {
		// The server is never stopped, so its proxy properties stay set for the rest of the run.
		DownloadServer.start(new File("stubs/downloads"));
		Start.start();
	}
}
