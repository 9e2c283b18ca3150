/*
 * Checks DeviceInfo against the values Robolectric's environment reports. The expected model,
 * release, language and country hold only for the SDK level and locale the runner is configured
 * with, so changing that configuration changes what these tests must expect.
 */
package com.fenvinor.android.sdk.util;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*"})
public class DeviceInfoTest {

	@Rule
	public PowerMockRule rule = new PowerMockRule();

	@Before
	public void setup() {
		ShadowLog.stream = System.out;
	}

	@After
	public void teardown() {
	}

	@Test
	public void testDeviceName() {
		Assert.assertThat(DeviceInfo.deviceName(), CoreMatchers.is("robolectric"));
	}

	@Test
	public void testOsName() {
		Assert.assertThat(DeviceInfo.osName(), CoreMatchers.is("Android"));
	}

	@Test
	public void testOsVersion() {
		// osVersion returns Build.VERSION.RELEASE as a string, so this expectation follows the
		// emulated SDK's release name.
		Assert.assertThat(DeviceInfo.osVersion(), CoreMatchers.is("15"));
	}

	@Test
	public void testLanguage() {
		Assert.assertThat(DeviceInfo.language(), CoreMatchers.is("en"));
	}

	@Test
	public void testCountry() {
		Assert.assertThat(DeviceInfo.country(), CoreMatchers.is("US"));
	}
}
