/*
 * Unit tests for ImpTaskInfoCache that run under Robolectric with a PowerMock rule, building ad
 * models by parsing a fixed instream JSON string with InstreamInfoModelImpl.parseJson. They check
 * that lookup follows the current ad_id and session_id values, that list filtering drops recorded
 * ads one by one, and that clear empties the cache. Because the cache is static and shared,
 * teardown clears it after every test so results do not depend on test order.
 */
package com.fenvinor.android.sdk.http;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;
import com.fenvinor.android.sdk.model.InstreamInfoModelImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PowerMockIgnore leaves Robolectric, Android and org.json classes to the normal class loader
 * rather than PowerMock's.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
public class ImpTaskInfoCacheTest {
	@Rule
	public PowerMockRule rule = new PowerMockRule();

	@Before
	public void setup() {
		// Sends Android log output to standard output so it appears in the test console.
		ShadowLog.stream = System.out;
	}

	@After
	public void teardown() {
		ImpTaskInfoCache.clear();
	}

	@Test
	public void testContains() throws JSONException {
		// setup
		ADVSClickURLInfoModel info = (ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0);

		// target and test
		assertThat(ImpTaskInfoCache.contains(info), is(false));

		// target
		ImpTaskInfoCache.setInfo(info);

		// test
		assertThat(ImpTaskInfoCache.contains(info), is(true));

		// target
		info.setAdId(new StringBuilder().append(info.ad_id()).append(1).toString());

		// test
		assertThat(ImpTaskInfoCache.contains(info), is(false));
	}

	@Test
	public void testGetListNotContained() throws JSONException {
		// setup
		List<ADVSClickURLInfoModel> base = new ArrayList<ADVSClickURLInfoModel>();
		ADVSClickURLInfoModel info = (ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0);
		base.add(info);
		// Parsing again gives a second object for the same first item. Its ad_id then becomes
		// 3401, so the two differ only by key.
		ADVSClickURLInfoModel secondInfo = (ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0);
		secondInfo.setAdId(new StringBuilder().append(secondInfo.ad_id()).append(1).toString());
		base.add(secondInfo);

		// test
		assertThat(ImpTaskInfoCache.getListNotContained(base).size(), is(2));

		// target
		ImpTaskInfoCache.setInfo(info);

		// test
		assertThat(ImpTaskInfoCache.getListNotContained(base).size(), is(1));
		// The one remaining element is the second object, left unchanged.
		assertThat(ImpTaskInfoCache.getListNotContained(base).get(0), is(secondInfo));

		// target
		ImpTaskInfoCache.setInfo(secondInfo);

		// test
		assertThat(ImpTaskInfoCache.getListNotContained(base).size(), is(0));
	}

	@Test
	public void testClear() throws JSONException {
		// setup
		ADVSClickURLInfoModel info = (ADVSClickURLInfoModel) InstreamInfoModelImpl.parseJson(instreamAdJsonString()).get(0);
		// Records the first item so the test starts from a non-empty cache.
		ImpTaskInfoCache.setInfo(info);

		// test
		assertThat(ImpTaskInfoCache.contains(info), is(true));

		// target
		ImpTaskInfoCache.clear();

		// test
		assertThat(ImpTaskInfoCache.contains(info), is(false));
	}

	private String instreamAdJsonString() {
		// Two items with ad ids 340 and 341 in one session; the tests use only the first.
		return "{\"visual_format\":\"0\",\"items\":[" +
				"{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"340\",\"position\":\"3\",\"icon_creative_url\":\"http://banner.sample-cdn.example/mtbimg/instream-icon/b94/b943291170154d28b01c00097ade213e13355032\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.sample-cdn.example/mtbimg/b94/b943291170154d28b01c00097ade213e13355032\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4M7KEydGjbt3cle78osoL0Uy7ip1yLSgQ\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"},"+
				"{\"advertiser_id\":\"2\",\"session_id\":\"5369CCCA-FB43-11E3-8217-CBAB867B35CC\",\"ad_id\":\"341\",\"position\":\"6\",\"icon_creative_url\":\"http://banner.sample-cdn.example/mtbimg/instream-icon/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"description\":\"\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\u3042\",\"creative_url\":\"http://banner.sample-cdn.example/mtbimg/9e8/9e8f50a6ddfb268d17c888cc9d46ee920cd7cee7\",\"url_scheme\":\"sample_url_scheme://\",\"conv_type\":\"0\",\"dat\":\"Qj6QYrBDs_1JiRmakg4WZYLmR7nucnt4JyvQlrrQwQN4HYy2PpY2p05gUv4TEJbD\",\"redirect_url\":\"https://www.google.co.jp\",\"title\":\"サンプルアプリ\"}" +
				"]}";
	}
}
