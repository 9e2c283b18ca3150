/*
 * Tests AppConfInfoModel.parseJson under Robolectric. One test parses a full fixture and checks
 * every getter, and each other test removes one key from the fixture and expects a JSONException.
 * fixtureConf builds the {"appconf": {...}} object from the constant fields, verifyValidConfModel
 * compares each parsed value with those constants, and verifyFailWhenParseJsonWithout removes the
 * named key before parsing. The key strings here are written literally, so they must match the
 * ones the parser reads through ResponseParameterConstants.
 */
package com.fenvinor.android.sdk.model;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.powermock.core.classloader.annotations.PowerMockIgnore;
import org.powermock.modules.junit4.rule.PowerMockRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * PowerMockIgnore lists packages that PowerMock's class loader leaves to the parent loader, so the
 * Robolectric, Android and org.json classes are not loaded a second time.
 */
@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*", "org.json.*"})
public class AppConfInfoModelTest
{

	// The rule form lets PowerMock run while RobolectricTestRunner stays the runner, since a class
	// can have only one @RunWith.
	@Rule
	public PowerMockRule rule = new PowerMockRule();

	// Expected values also serve as fixture input. Only httpTimeout and walladLoadingUrl differ
	// from the initializers in AppConfInfoModel, so for the other fields the positive test would
	// also pass with unparsed defaults. The missing-key tests are what show each key is read.
	private final double httpTimeout = 30.0;
	private final int iconadMaxNum = 6;
	private final int iconadRefreshMax = 120;
	private final int iconadRefreshMin = 30;
	private final int iconadRefreshDefault = 30;
	private final double iconadWidth = 97.5;
	private final double iconadHeight = 97.5;
	private final double iconadImgWidth = 65.0;
	private final double iconadImgHeight = 65.0;
	// Colors are given as hex text. verifyValidConfModel parses them base 16, the same way the
	// model does.
	private final String iconadTextColor = "000000";
	private final double iconadTextAlpha = 1.0;
	private final String iconadTextBgColor = "ffffff";
	private final double iconadTextBgAlpha = 0.0;
	private final boolean iconadTextVisible = true;
	private final double iconadTextFontSize = 10.4;
	private final double iconadTextWidth = 65.0;
	private final double iconadTextHeight = 16.9;
	private final double iconadTextPadding = 5.0;
	private final boolean iconadTextFontAdjustWidth = true;
	private final String walladLoadingUrl = "<html></html>";
	private final double walladRefresh = 60;
	private final double appconfRetryInterval = 3.0;

	// ShadowLog.stream sends the Log output that Robolectric captures to standard output for each
	// test.
	@Before
	public void setup()
	{
		// Enabled logging.
		ShadowLog.stream = System.out;
	}

	@After
	public void teardown()
	{
	}

	@Test
	public void testParseJson() throws JSONException
	{
		final JSONObject json = fixtureConf();
		final AppConfInfoModel appConf = AppConfInfoModel.parseJson(json.toString());
		verifyValidConfModel(appConf);
	}

	// Each expected-exception test passes only if parseJson throws JSONException. Any other
	// exception, or none, fails it.
	@Test(expected = JSONException.class)
	public void testParseJsonWithoutHttpTimeout() throws JSONException
	{
		verifyFailWhenParseJsonWithout("http_timeout");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadMaxNum() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_max_num");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadRefreshMax() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_refresh_max");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadRefreshMin() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_refresh_min");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadRefreshDefault() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_refresh_default");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadWidth() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_width");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadHeight() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_height");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadImgWidth() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_img_width");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadImgHeight() throws JSONException
	{
		// The removed key must be spelled exactly as in fixtureConf. If remove finds no match, the
		// parse succeeds and the test fails for lack of an exception.
		verifyFailWhenParseJsonWithout("iconad_imp_height");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextColor() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_color");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextAlpha() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_alpha");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextBgColor() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_bg_color");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextBgAlpha() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_bg_alpha");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextVisible() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_visible");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextFontSize() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_font_size");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextWidth() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_width");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextHeight() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_height");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextPadding() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_padding");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutIconadTextFontAdjustWidth() throws JSONException
	{
		verifyFailWhenParseJsonWithout("iconad_text_font_ajust_width");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutWalladLoadingUrl() throws JSONException
	{
		verifyFailWhenParseJsonWithout("wallad_loading_url");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutWalladRefresh() throws JSONException
	{
		verifyFailWhenParseJsonWithout("wallad_refresh");
	}

	@Test(expected = JSONException.class)
	public void testParseJsonWithoutAppconfRetryInterval() throws JSONException
	{
		verifyFailWhenParseJsonWithout("appconf_retry_interval");
	}

	// Builds the nested object with every key parseJson reads. put throws JSONException only for
	// non-finite doubles, and all the values here are finite, so the null result is not expected.
	// If it did occur, callers would fail on a null reference.
	private JSONObject fixtureConf()
	{
		JSONObject json = null;

		try
		{
			json = new JSONObject();
			final JSONObject conf = new JSONObject();
			json.put("appconf", conf);

			conf.put("http_timeout", httpTimeout);
			conf.put("iconad_max_num", iconadMaxNum);
			conf.put("iconad_refresh_max", iconadRefreshMax);
			conf.put("iconad_refresh_min", iconadRefreshMin);
			conf.put("iconad_refresh_default", iconadRefreshDefault);
			conf.put("iconad_width", iconadWidth);
			conf.put("iconad_height", iconadHeight);
			conf.put("iconad_img_width", iconadImgWidth);
			conf.put("iconad_imp_height", iconadImgHeight);
			conf.put("iconad_text_color", iconadTextColor);
			conf.put("iconad_text_alpha", iconadTextAlpha);
			conf.put("iconad_text_bg_color", iconadTextBgColor);
			conf.put("iconad_text_bg_alpha", iconadTextBgAlpha);
			// Booleans are written as 1 or 0 because the parser reads these keys with getInt and
			// treats only 1 as true.
			conf.put("iconad_text_visible", (iconadTextVisible) ? 1 : 0);
			conf.put("iconad_text_font_size", iconadTextFontSize);
			conf.put("iconad_text_width", iconadTextWidth);
			conf.put("iconad_text_height", iconadTextHeight);
			conf.put("iconad_text_padding", iconadTextPadding);
			conf.put("iconad_text_font_ajust_width", (iconadTextFontAdjustWidth) ? 1 : 0);
			conf.put("wallad_loading_url", walladLoadingUrl);
			conf.put("wallad_refresh", walladRefresh);
			conf.put("appconf_retry_interval", appconfRetryInterval);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	// is() compares doubles with equals. That works because each value round-trips exactly through
	// JSON text, e.g. 10.4 is written and read back as the same double.
	private void verifyValidConfModel(AppConfInfoModel conf)
	{
		assertThat(conf.getHttpTimeout(), is(httpTimeout));
		assertThat(conf.getAppconfRetryInterval(), is(appconfRetryInterval));
		{
			final AppConfInfoModel.IconAdConf iconAdConf = conf.getIconAdConf();
			assertThat(iconAdConf.getMaxNum(), is(iconadMaxNum));
			assertThat(iconAdConf.getRefreshMax(), is(iconadRefreshMax));
			assertThat(iconAdConf.getRefreshMin(), is(iconadRefreshMin));
			assertThat(iconAdConf.getRefreshDefault(), is(iconadRefreshDefault));
			assertThat(iconAdConf.getWidth(), is(iconadWidth));
			assertThat(iconAdConf.getHeight(), is(iconadHeight));
			assertThat(iconAdConf.getImgWidth(), is(iconadImgWidth));
			assertThat(iconAdConf.getImgHeight(), is(iconadImgHeight));
			assertThat(iconAdConf.getTextColor(), is(Integer.parseInt(iconadTextColor, 16)));
			assertThat(iconAdConf.getTextAlpha(), is(iconadTextAlpha));
			assertThat(iconAdConf.getTextBgColor(), is(Integer.parseInt(iconadTextBgColor, 16)));
			assertThat(iconAdConf.getTextBgAlpha(), is(iconadTextBgAlpha));
			assertThat(iconAdConf.isTextVisible(), is(iconadTextVisible));
			assertThat(iconAdConf.getTextFontSize(), is(iconadTextFontSize));
			assertThat(iconAdConf.getTextWidth(), is(iconadTextWidth));
			assertThat(iconAdConf.getTextHeight(), is(iconadTextHeight));
			assertThat(iconAdConf.getTextPadding(), is(iconadTextPadding));
			assertThat(iconAdConf.isTextFontAdjustWidth(), is(iconadTextFontAdjustWidth));
		}
		{
			final AppConfInfoModel.WallAdConf wallAdConf = conf.getWallAdConf();
			assertThat(wallAdConf.getLoadingUrl(), is(walladLoadingUrl));
			assertThat(wallAdConf.getRefresh(), is(walladRefresh));
		}
	}

	private void verifyFailWhenParseJsonWithout(String excluded) throws JSONException
	{
		final JSONObject conf = fixtureConf();
		try
		{
			// getJSONObject sits inside the try, so the catch only silences a missing appconf
			// object. The parse below is outside it, which lets its JSONException reach the test's
			// expected clause.
			conf.getJSONObject("appconf").remove(excluded);
		}
		catch (JSONException e)
		{
		}

		AppConfInfoModel.parseJson(conf.toString());
	}
}
