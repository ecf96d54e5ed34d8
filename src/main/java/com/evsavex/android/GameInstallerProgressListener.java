/*
 * Callbacks from GameInstaller: per package onPackageBegin, onPackageDownload as bytes arrive,
 * onPackageVerify, onPackageUnpack per entry, then onPackageDone or an error, and
 * onInstallFinished once at the end.
 */
package com.evsavex.android;

public interface GameInstallerProgressListener {

	public void onPackageBegin(String packageName, int packageSize);
	public void onPackageDownload(int bytesDownloaded);
	public void onPackageVerify();
	public void onPackageUnpack(String fileName, int filePercentComplete);
	public void onPackageError(String packageName, int errorID);
	public void onPackageDone(String packageName);
	public void onNoFreeSpaceError(int nbrMBRequired);
	public void onSdCardError(String errorState);
	public void onNoInternetError();
	public void onInstallFinished(boolean bSuccess);
}
