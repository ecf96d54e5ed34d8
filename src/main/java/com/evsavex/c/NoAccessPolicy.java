package com.evsavex.c;

/**
 * Policy that denies all accesses.
 */
public class NoAccessPolicy implements Policy {

    /**
     * {@inheritDoc}
     */
    public void processServerResponse(int response, ResponseData rawData) {
        // Ignore response, keep default.
    }

    /**
     * {@inheritDoc}
     */
    public boolean allowAccess() {
        // Always denies, whatever responses arrived, since processServerResponse keeps no state.
        return false;
    }
}
