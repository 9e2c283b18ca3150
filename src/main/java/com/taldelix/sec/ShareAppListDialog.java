/*
 * Builds a share chooser as an AlertDialog. The adapter lists every activity that can handle a
 * given intent, with two preferred packages first, and turns a tapped row into an explicit copy of
 * that intent. The dialog's click handler reads the adapter back from its list view and passes the
 * resulting intent to the caller's Listener instead of starting it.
 */
package com.taldelix.sec;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAppListDialog {

	public static interface Listener {
		public void onClick(final Intent intent);
	}

	public static class AppListAdapter extends ArrayAdapter<ResolveInfo> {

		public static class Holder {
			public final ImageView icon;
			public final TextView  title;
			
			public Holder(final View root) {
				icon  = (ImageView)root.findViewById(R.id.icon);
				title = (TextView)root.findViewById(R.id.title);
			}
		}

		private final Intent intent;
		private final PackageManager pm;

		public AppListAdapter(final Context context, final Intent intent) {
			super(context, R.layout.app_info, R.id.title);
			this.intent = intent;
			pm = context.getPackageManager();
			final List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
			// Twitter, twicca を先頭に、それ以外はパッケージ名順
			Collections.sort(appList, new Comparator<ResolveInfo>() {
				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs) {
					final String lPackageName = lhs.activityInfo.packageName;
					final String rPackageName = rhs.activityInfo.packageName;
					// Equal package names compare as 0, so several activities from one app keep
					// the order queryIntentActivities gave them. Otherwise the first preferred
					// package precedes everything and the second precedes the rest. All others use
					// case-sensitive compareTo, so "B.x" sorts before "a.x".
					return lPackageName.equals(rPackageName) ? 0
						: lPackageName.equalsIgnoreCase("com.twitter.android") ? -1
						: rPackageName.equalsIgnoreCase("com.twitter.android") ? 1
						: lPackageName.equalsIgnoreCase("jp.r246.twicca") ? -1
						: rPackageName.equalsIgnoreCase("jp.r246.twicca") ? 1
						: lPackageName.compareTo(rPackageName);
				}
			});
			for( final ResolveInfo info : appList )
				add(info);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// super.getView inflates or reuses app_info and writes the item's toString into
			// R.id.title, which the label below overwrites. The Holder cached in the view's tag
			// saves the findViewById calls on reused rows.
			final View view = super.getView(position, convertView, parent);
			Holder holder = (Holder)view.getTag();
			if( null == holder )
				view.setTag(holder = new Holder(view));
			final ResolveInfo info = getItem(position);
			holder.icon.setImageDrawable(info.loadIcon(pm));
			holder.title.setText(info.loadLabel(pm));
			return view;
		}

		public Intent createIntentFromPosition(final int position) {
			final ResolveInfo resolveInfo = getItem(position);
			return createIntentFromResolveInfo(resolveInfo);
		}

		public Intent createIntentFromResolveInfo(final ResolveInfo resolveInfo) {
			if( null == resolveInfo )
				return null;
			// Copies the base intent; setFlags then replaces any flags it carried with
			// FLAG_ACTIVITY_CLEAR_TOP alone, and the explicit component sends it only to the
			// chosen activity.
			final Intent intent = new Intent(this.intent);
			final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			return intent;
		}
	}

	private ShareAppListDialog() {
	}

	public static AlertDialog create(final Context context, final Intent intent, final Listener listener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("シェア");
		builder.setAdapter(new AppListAdapter(context, intent), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				final AlertDialog alertDialog = (AlertDialog)dialog;
				final AppListAdapter adapter = (AppListAdapter)alertDialog.getListView().getAdapter();
				final Intent intent = adapter.createIntentFromPosition(which);
				// With a null listener, a tap only closes the dialog.
				if( null != listener )
					listener.onClick(intent);
			}
		});
		return builder.create();
	}
}
