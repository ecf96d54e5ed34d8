/*
 * Installs game data archives off the UI thread. doInBackground walks the queued packages in order
 * and skips those whose hidden mark file exists. It fetches each remaining package from a raw
 * resource or over HTTP, or opens it in place for "APK", then opens it as a zip, unpacks it into
 * gameDirectory and writes the mark. The first failure or a cancel ends the whole run, and
 * onPostExecute passes the outcome to the listener on the UI thread.
 */
package com.evsavex.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fetches each game package that is not yet in the game directory, verifies it as a zip archive
 * and unpacks it there, reporting every step to the listener.
 */
public class GameInstaller extends AsyncTask<Object, Void, Boolean> {

	/**
	 * Error ids passed to onPackageError: fetching failed, the file did not open as a zip, or
	 * unpacking or writing the mark failed.
	 */
	private static final int ERROR_FETCH = 1;
	private static final int ERROR_VERIFY = 2;
	private static final int ERROR_UNPACK = 3;

	private Activity activity;
	private GameInstallerProgressListener listener;
	private ArrayList<GamePackage> packages = new ArrayList<GamePackage>();
	private File gameDirectory;

	public GameInstaller(Activity activity, GameInstallerProgressListener listener) {
		this.activity = activity;
		this.listener = listener;
		gameDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName() + "/files");
	}

	public void addPackage(GamePackage gamePackage) {
		packages.add(gamePackage);
	}

	public boolean checkSdCard() {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			listener.onSdCardError(state);
			return false;
		}
		return true;
	}

	/**
	 * True only when every package has its mark, so an empty list also counts as installed.
	 */
	public boolean checkGameInstallation() {
		for (GamePackage gamePackage : packages) {
			if (!installedMark(gamePackage).exists())
				return false;
		}
		return true;
	}

	// An empty file beside the unpacked data tells that the package was installed whole.
	private File installedMark(GamePackage gamePackage) {
		// Only the last path part is used, so fileName "data/main.zip" gives the mark ".main.zip"
		// in gameDirectory, and two packages with the same base name share one mark.
		return new File(gameDirectory, "." + new File(gamePackage.fileName).getName());
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		for (GamePackage gamePackage : packages) {
			if (isCancelled())
				return false;
			// Installed packages are skipped without any listener call.
			if (installedMark(gamePackage).exists())
				continue;

			listener.onPackageBegin(gamePackage.name, gamePackage.size);
			// Only the package size is compared with the free space. The megabytes asked for
			// always round up by one: 5,000,000 bytes gives 5000000 / 1048576 = 4, plus 1, so 5,
			// and exactly 2,097,152 bytes gives 3.
			if (new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() < gamePackage.size) {
				listener.onNoFreeSpaceError(gamePackage.size / (1024 * 1024) + 1);
				return false;
			}
			gameDirectory.mkdirs();

			File file;
			if (gamePackage.url.equals("APK")) {
				file = new File(gamePackage.fileName);
			} else {
				InputStream in;
				try {
					in = open(gamePackage);
				} catch (IOException e) {
					// After a cancel, failures are expected and are not reported.
					if (!isCancelled())
						listener.onNoInternetError();
					return false;
				}
				file = new File(gameDirectory, gamePackage.fileName);
				// A null stream means the source answered without the package, and it is reported
				// like a broken download.
				if (in == null || !download(in, file)) {
					if (!isCancelled())
						listener.onPackageError(gamePackage.name, ERROR_FETCH);
					return false;
				}
			}

			listener.onPackageVerify();
			ZipFile zip;
			try {
				zip = new ZipFile(file);
			} catch (IOException e) {
				listener.onPackageError(gamePackage.name, ERROR_VERIFY);
				return false;
			}
			try {
				unpack(zip);
				zip.close();
				// The mark is written only after unpacking and closing succeed, so a run that
				// stops halfway leaves no mark and the package is fetched again next time.
				installedMark(gamePackage).createNewFile();
			} catch (IOException e) {
				if (!isCancelled())
					listener.onPackageError(gamePackage.name, ERROR_UNPACK);
				return false;
			} finally {
				// A fetched archive is removed whether unpacking worked or not, but the "APK" file
				// is left where it is.
				if (!gamePackage.url.equals("APK"))
					file.delete();
			}
			listener.onPackageDone(gamePackage.name);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		listener.onInstallFinished(result);
	}

	// Returns null when the source answers but has no such package; an IOException means it
	// could not be reached.
	private InputStream open(GamePackage gamePackage) throws IOException {
		if (gamePackage.url.equals("STAND_ALONE")) {
			// The raw resource name is fileName without its extension, so "main.zip" looks up
			// raw/main, and fileName must contain a '.'.
			String name = gamePackage.fileName.substring(0, gamePackage.fileName.lastIndexOf('.'));
			int id = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
			return id == 0 ? null : activity.getResources().openRawResource(id);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(gamePackage.url).openConnection();
		connection.connect();
		// Any status other than 200 counts as package not found, not as unreachable.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		return connection.getInputStream();
	}

	private boolean download(InputStream in, File file) {
		byte[] buffer = new byte[65536];
		int total = 0;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				int read;
				// A read of 0 or -1 ends the copy, and a cancel stops it after the current chunk.
				// onPackageDownload gets the running total, not the chunk size.
				while ((read = in.read(buffer)) > 0 && !isCancelled()) {
					out.write(buffer, 0, read);
					total += read;
					listener.onPackageDownload(total);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return !isCancelled();
	}

	private void unpack(ZipFile zip) throws IOException {
		byte[] buffer = new byte[65536];
		// count is only used after an entry was read, so an empty archive never divides by zero.
		int count = zip.size();
		int done = 0;
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements() && !isCancelled()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(gameDirectory, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
			} else {
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				out.close();
				in.close();
			}
			done++;
			// Percent counts entries, not bytes: with 8 entries the third reports 3 * 100 / 8 =
			// 37.
			listener.onPackageUnpack(entry.getName(), done * 100 / count);
		}
		// Throwing here makes doInBackground skip the mark and return false.
		if (isCancelled())
			throw new IOException("cancelled");
	}
}
