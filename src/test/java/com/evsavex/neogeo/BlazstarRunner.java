package com.evsavex.neogeo;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class against the blazstar variant: the resources compiled with the package renamed
 * to com.evsavex.neogeo.blazstar.
 */
public class BlazstarRunner extends RobolectricTestRunner {

	public BlazstarRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		properties.putAll(super.getBuildSystemApiProperties());
		// Only the resource archive name changes; every other build property is kept.
		properties.setProperty("android_resource_apk", properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-blazstar.ap_"));
		return properties;
	}
}
