/*
 * Grants access only when the most recent server response was LICENSED; each new response
 * overwrites the previous one, and the raw data is ignored.
 */
package com.evsavex.c;

public class StrictPolicy implements Policy {
    /**
     * Starts as RETRY, so allowAccess returns false until a LICENSED response arrives.
     */
    private int mLastResponse;

    public StrictPolicy() {
        // Default is to retry
        mLastResponse = Policy.RETRY;
    }

    /**
     * {@inheritDoc}
     */
    public void processServerResponse(int response, ResponseData rawData) {
        // Update last response.
        mLastResponse = response;
    }
    
    public boolean allowAccess() {
        return (mLastResponse == Policy.LICENSED);
    }
}
