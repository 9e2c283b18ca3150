/*
 * Registers four apps for a plain-text send intent, out of the expected order, then checks that
 * the dialog lists com.twitter.android and jp.r246.twicca first and then com.example.a before
 * com.example.b. Picking a row must hand the listener an intent aimed at that app's activity,
 * carrying FLAG_ACTIVITY_CLEAR_TOP and the original MIME type.
 */
package com.taldelix.sec;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertThat;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ShareAppListDialogTest {

	@Test
	public void testTwitterAndTwiccaFirstAndPickedIntent() {
		final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Registration order differs from the expected order, so the assertions test the dialog's
		// sorting rather than the order of insertion.
		for( final String packageName : new String[] { "com.example.b", "jp.r246.twicca", "com.example.a", "com.twitter.android" } ) {
			final ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = packageName;
			info.activityInfo.name = packageName + ".Share";
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(share, info);
		}
		final List<Intent> picked = new ArrayList<Intent>();
		final AlertDialog dialog = ShareAppListDialog.create(RuntimeEnvironment.getApplication(), share, new ShareAppListDialog.Listener() {
			@Override
			public void onClick(final Intent intent) {
				picked.add(intent);
			}
		});
		dialog.show();
		final ListView list = dialog.getListView();
		final String[] order = { "com.twitter.android", "jp.r246.twicca", "com.example.a", "com.example.b" };
		for( int i = 0; i < order.length; i++ )
			assertThat(((ResolveInfo)list.getAdapter().getItem(i)).activityInfo.packageName, is(order[i]));

		// Row 2 is com.example.a in the expected order, so the picked intent's class must be its
		// registered name, com.example.a.Share; the flags must equal CLEAR_TOP exactly, with no
		// other flag set.
		Shadows.shadowOf(list).performItemClick(2);
		assertThat(picked.get(0).getComponent().getClassName(), is("com.example.a.Share"));
		assertThat(picked.get(0).getFlags(), is(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertThat(picked.get(0).getType(), is("text/plain"));
	}
}
