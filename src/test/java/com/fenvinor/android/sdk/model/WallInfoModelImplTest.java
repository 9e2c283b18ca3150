/*
 * Tests WallInfoModelImpl.parseUrl and its equals under Robolectric. fixtureUri builds an http URI
 * that carries the seven expected query parameters from the public fields and leaves out only the
 * one named by exclude. Each missing-parameter test expects parseUrl to give null, while
 * testParseUri expects a full URI to fill every field. testEquals pins down which fields count for
 * equality: advertiser ID and url scheme do, click time does not.
 */
package com.fenvinor.android.sdk.model;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import android.net.Uri;

import org.junit.After;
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
public class WallInfoModelImplTest {

	// サンプルURIごとの期待値
	public String ad_id = "100";
	public String advertiser_id = "abc";
	public String dat = "def";
	public String url_scheme = "testapp:";
	// appendQueryParameter encodes this already percent-encoded text once more, and testParseUri
	// expects parseUrl to give back exactly this text.
	public String redirect_url = "https%3A%2F%2Fitunes.apple.com%2Fjp%2Fapp%2Fdiaorisuta-by-gree-guri%2Fid465588102%3Fmt%3D8%26uo%3D4&session_id=abcdefg1234567";
	public String session_id = "ghi";
	public String conv_type = "1";

	// The rule turns PowerMock on while Robolectric stays the runner; @PowerMockIgnore keeps
	// android and Robolectric classes out of PowerMock's class loader.
	@Rule
	public PowerMockRule rule = new PowerMockRule();
	
	@Before
	public void setup() {
		// ログをコマンドラインに出力させる
		ShadowLog.stream = System.out;
	}

	@After
	public void teardown() {}

	// Each of these seven cases leaves out one parameter and expects null, so parseUrl must treat
	// every one of them as required.
	@Test // AdIdが無いとダメ
	public void testParseUriWithoutAdId() {
		verifyFailWhenParseUriWithout("ad_id");
	}
	@Test // AdvertiserIdが無いとダメ
	public void testParseUriWithoutAdvertisingId() {
		verifyFailWhenParseUriWithout("advertiser_id");
	}
	@Test // Datが無いとダメ
	public void testParseUriWithoutData() {
		verifyFailWhenParseUriWithout("dat");
	}
	@Test // UrlSchemeが無いとダメ
	public void testParseUriWithoutUrlScheme() {
		verifyFailWhenParseUriWithout("url_scheme");
	}
	@Test // RedirectUrlが無いとダメ
	public void testParseUriWithoutRedirectUrl() {
		verifyFailWhenParseUriWithout("redirect_url");
	}
	@Test // ConvTypeが無いとダメ
	public void testParseUriWithoutConvType() {
		verifyFailWhenParseUriWithout("conv_type");
	}
	@Test // SessionIdが無いとダメ
	public void testParseUriWithoutSessionId() {
		verifyFailWhenParseUriWithout("session_id");
	}
	@Test
	public void testParseUri() {
		// An empty exclude matches no parameter name, so all seven parameters are appended.
		Uri validUri = fixtureUri("");
		ADVSClickURLInfoModel validInfoModel = WallInfoModelImpl.parseUrl(validUri);
		verifyValidInfoModel((WallInfoModelImpl)validInfoModel);
	}

	@Test
	public void testEquals() {

		WallInfoModelImpl baseInfo = createWallInfoModel("aaa", "bbb", 1000L);
		WallInfoModelImpl sameInfo = createWallInfoModel("aaa", "bbb", 1000L);
		WallInfoModelImpl differentAdvIdInfo = createWallInfoModel("ccc", "bbb", 1000L);
		WallInfoModelImpl differentUrlSchemeInfo = createWallInfoModel("aaa", "ddd", 1000L);
		// Differs only in click time; the last assertion needs equals to ignore it, which lets the
		// monitor's remove-then-add swap in a record clicked again later.
		WallInfoModelImpl differentClickTimeInfo = createWallInfoModel("aaa", "bbb", 2000L);

		// 自分自身(同じオブジェクト)とは等しい
		assertThat(baseInfo, equalTo(baseInfo));
		// 異なるオブジェクトでも属性が等しければ等しい
		assertThat(sameInfo, equalTo(baseInfo));
		// Advertiser IDが異なればもちろん違う
		assertThat(differentAdvIdInfo, not(equalTo(baseInfo)));
		// UrlSchemeが異なる
		assertThat(differentUrlSchemeInfo, not(equalTo(baseInfo)));
		// ClickTimeが異なっても区別されない
		assertThat(differentClickTimeInfo, equalTo(baseInfo));

	}

	private Uri fixtureUri(String exclude) {

		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.encodedAuthority("localhost:5000");

		// excludeで指定したパラメータだけを付けない

		if (exclude != "ad_id") {
			// Strings are compared by reference here; the callers pass literals, which Java
			// interns, so passing the same literal gives the same object.
			builder.appendQueryParameter("ad_id", ad_id );
		}
		if (exclude != "advertiser_id") {
			builder.appendQueryParameter("advertiser_id", advertiser_id);
		}
		if (exclude != "dat") {
			builder.appendQueryParameter("dat", dat);
		}
		if (exclude != "url_scheme") {
			builder.appendQueryParameter("url_scheme", url_scheme);
		}
		if (exclude != "redirect_url") {
			builder.appendQueryParameter("redirect_url", redirect_url);
		}
		if (exclude != "session_id") {
			builder.appendQueryParameter("session_id", session_id);
		}
		if (exclude != "conv_type") {
			builder.appendQueryParameter("conv_type", conv_type);
		}

		return builder.build();

	}

	private void verifyValidInfoModel(WallInfoModelImpl infoModel) {
		assertThat(infoModel.ad_id, is(ad_id));
		assertThat(infoModel.advertiser_id, is(advertiser_id));
		assertThat(infoModel.dat, is(dat));
		assertThat(infoModel.url_scheme, is(url_scheme));
		assertThat(infoModel.redirect_url, is(redirect_url));
		assertThat(infoModel.session_id, is(session_id));
		assertThat(infoModel.conv_type, is(conv_type));
		// Checks only that click_time is present, not any particular value.
		assertThat(infoModel.click_time, notNullValue());
	}

	private void verifyFailWhenParseUriWithout(String exclude) {
		Uri invalidUri = fixtureUri(exclude);
		ADVSClickURLInfoModel inValidInfoModel = WallInfoModelImpl.parseUrl(invalidUri);
		// A missing parameter is expected to show as a null result, not as a thrown exception.
		assertThat(inValidInfoModel, nullValue());
	}

	// Sets only the three fields that testEquals varies; the other fields keep their defaults.
	private WallInfoModelImpl createWallInfoModel(String advId, String urlScheme, long clickTime) {
		WallInfoModelImpl info = new WallInfoModelImpl();
		info.setAdvertiserId(advId);
		info.setUrlScheme(urlScheme);
		info.setClickTime(clickTime);
		return info;
	}

}
