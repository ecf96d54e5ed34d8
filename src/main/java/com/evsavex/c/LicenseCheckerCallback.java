/*
 * Receives the outcome of a license check: allow and dontAllow each carry a policy reason, while
 * applicationError carries one of the error codes 1 to 6 declared below.
 */
package com.evsavex.c;

public interface LicenseCheckerCallback {
  
    public static final int ERROR_INVALID_PACKAGE_NAME = 1;
    public static final int ERROR_NON_MATCHING_UID = 2;
    public static final int ERROR_NOT_MARKET_MANAGED = 3;
    public static final int ERROR_CHECK_IN_PROGRESS = 4;
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;
    public static final int ERROR_MISSING_PERMISSION = 6;
    
    
    public void allow(int policyReason);
    public void dontAllow(int policyReason);
    public void applicationError(int errorCode);
}
