/*
 * Update prompt built from the server's leading info, shown by IgryPromotion when LeadingChecker
 * passes, and not cancelable with back or outside taps. A forced update offers only opening the
 * server URL or leaving the activity. A normal update offers the store page, a never-ask-again
 * choice or a plain dismiss.
 */
package jp.mivivia.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldelix.sec.R;

import jp.mivivia.common.util.IntentUtils;
import jp.mivivia.promotion.api.data.LeadingInfo;

class LeadingDialog extends AlertDialog {

    protected LeadingDialog(final Activity activity, final LeadingInfo leadingInfo) {
        super(activity);
        setCancelable(false);

        setTitle(leadingInfo.title);
        setMessage(leadingInfo.message);
        
        // AlertDialog dismisses itself after any of these buttons, so each listener only adds its
        // side effect.
        if (leadingInfo.force) {
            // 強制アップデートは必ず取得できたアップデートURLにいく
            setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.igry_update_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens leadingInfo.url with a view intent, not the store page used by
                            // the non-forced branch.
                            final Intent intent = IntentUtils.createViewActionIntent(leadingInfo.url);
                            activity.startActivity(intent);
                        }
                    });

            setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.igry_update_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining a forced update finishes the activity that showed the
                            // dialog.
                            activity.finish();
                        }
                    });
        } else {
            setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.igry_update_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this app's own package name.
                            final Intent intent = IntentUtils.createPlayStoreIntent(getContext().getPackageName());
                            activity.startActivity(intent);
                        }
                    });

            setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.igry_update_no_thanks),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final PromotionSettings s = new PromotionSettings(activity);
                            // LeadingChecker.isShowDialog reads this flag and stops offering
                            // updates that carry a version.
                            s.setClickedUpdateDialogNoThanks(true);
                        }
                    });

            setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.igry_update_cancel),
                    new DialogInterface.OnClickListener() {

                        // Nothing beyond the dismissal, so the dialog may come back on a later
                        // eligible launch.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
    }
}
