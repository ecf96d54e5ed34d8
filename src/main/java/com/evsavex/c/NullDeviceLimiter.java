package com.evsavex.c;

/**
 * Device limiter that doesn't limit any devices.
 */
public class NullDeviceLimiter implements DeviceLimiter {
	/**
	 * Never limits: every user ID, including null, maps to LICENSED.
	 */
	@Override
	public int isDeviceAllowed(String userId) {
		return Policy.LICENSED;
	}
}
