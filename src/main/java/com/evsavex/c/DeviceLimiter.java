package com.evsavex.c;

/**
 * Lets a licence check reject a device; NullDeviceLimiter is the variant that admits every device.
 */
public interface DeviceLimiter {

	
	/**
	 * Implementors of this interface can control if a particular device is allowed to receive a
	 * response.
	 * 
	 * @param userId the user ID for this device
	 * @return the reason for denying the user. If the user is allowed, return
	 *     {@link Policy#LICENSED}.
	 */
	public int isDeviceAllowed(String userId);
	
}
