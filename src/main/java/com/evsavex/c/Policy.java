package com.evsavex.c;

/**
 * Policy used to determine whether a user should have access to the application.
 * <p>The {@link #allowAccess()} method should return <code>true</code> if the user should be
 * given access, <code>false</code> otherwise.
 * <p>The {@link #processServerResponse(int, ResponseData)} method informs the policy of
 * server responses. Based on these and the strategy implemented in the policy,
 * {@link #allowAccess()} should return the proper response.
 */
public interface Policy {
    // provided to Policy
    public static final int LICENSED = 0x100;
    /**
     * The three response codes are distinct values, so a policy can compare a stored code against
     * any one of them.
     */
    public static final int NOT_LICENSED = 0x231;
    public static final int RETRY = 0x123;  

    /**
     * Process a new response from the license server.
     * @param response the response code received from the server
     * @param rawData the raw server response data
     */
    public void processServerResponse(int response, ResponseData rawData);

    /**
     * Check if the user should have access to the application.
     * @return true if access should be allowed, false otherwise
     */
    public boolean allowAccess();
}
