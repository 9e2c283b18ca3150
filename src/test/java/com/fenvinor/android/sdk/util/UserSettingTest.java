/*
 * Tests UserSetting against a Robolectric activity. With nothing stored, every reader returns
 * null. Each setter's value comes back through its getter, and audienceId and audienceType follow
 * whichever id was stored. The stored values live outside the default preferences. teardown clears
 * only the default preferences file, which the last test shows is separate from UserSetting's own
 * store.
 */
package com.fenvinor.android.sdk.util;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.assertThat;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvinor.android.sdk.MainActivity;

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

@RunWith(RobolectricTestRunner.class)
@PowerMockIgnore({"org.robolectric.*", "android.*"})
public class UserSettingTest {
    private MainActivity mActivity;

    @Rule
    public PowerMockRule rule = new PowerMockRule();

    @Before
    public void setup() {
        ShadowLog.stream = System.out;
        mActivity = Robolectric.buildActivity(MainActivity.class).create().get();
    }

    @After
    public void teardown() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        sp.edit().clear().commit();
    }

    @Test
    public void testInit() {
        // With nothing stored, all four readers return null, including the derived audience id and
        // type.
        assertThat(UserSetting.advertisingId(mActivity), nullValue());
        assertThat(UserSetting.uuId(mActivity), nullValue());
        assertThat(UserSetting.audienceId(mActivity), nullValue());
        assertThat(UserSetting.audienceType(mActivity), nullValue());
    }

    @Test
    public void testAdvertisingId() {
        final String expected = "abc";
        UserSetting.setAdvertisingId(mActivity, expected);
        assertThat(UserSetting.advertisingId(mActivity), is(expected));
    }

    @Test
    public void testUUId() {
        final String expected = "def";
        UserSetting.setUUId(mActivity, expected);
        assertThat(UserSetting.uuId(mActivity), is(expected));
    }

    @Test
    public void testAudienceIdAfterSettingAdvertiserId() {
        final String advertisingId = "abc";
        UserSetting.setAdvertisingId(mActivity, advertisingId);
        final String audienceId = UserSetting.audienceId(mActivity);
        // This is the Base64.DEFAULT output of "abc", with its trailing line break.
        assertThat(audienceId, is("YWJj\n"));
    }

    @Test
    public void testAudienceIdAfterSettingUUId() {
        final String uuId = "def";
        UserSetting.setUUId(mActivity, uuId);
        final String audienceId = UserSetting.audienceId(mActivity);
        // The same encoding is applied to the UUID "def", which is used because no advertising id
        // is stored.
        assertThat(audienceId, is("ZGVm\n"));
    }

    @Test
    public void testAudienceTypeAfterSettingAdvertiserId() {
        final String advertisingId = "abc";
        UserSetting.setAdvertisingId(mActivity, advertisingId);
        final String audienceType = UserSetting.audienceType(mActivity);
        // "0" is the type code for the advertising id, the first choice whenever it is present.
        assertThat(audienceType, is(String.valueOf(0)));
    }

    @Test
    public void testAudienceTypeAfterSettingUUId() {
        final String uuId = "def";
        UserSetting.setUUId(mActivity, uuId);
        final String audienceType = UserSetting.audienceType(mActivity);
        // "1" marks the UUID as the source, because this test stores no advertising id.
        assertThat(audienceType, is(String.valueOf(1)));
    }

    @Test
    public void testNotUsingDefaultSharedPreferences() {
        final String advertisingId = "abc";
        final String uuId = "def";
        UserSetting.setAdvertisingId(mActivity, advertisingId);
        UserSetting.setUUId(mActivity, uuId);
        // Androidの標準設定の拡張領域はクリアされる
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Clearing the default preferences must leave both values in place, which shows that
        // UserSetting writes to its own named file.
        prefs.edit().clear().commit();
        // 特別指定された領域はこの通り
        assertThat(UserSetting.advertisingId(mActivity), is(advertisingId));
        assertThat(UserSetting.uuId(mActivity), is(uuId));
    }
}
