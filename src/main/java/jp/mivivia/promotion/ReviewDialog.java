/*
 * Alert asking the user to review the app, with message text taken from the ReviewInfo. The
 * positive button opens the store listing for this app's package, the neutral button persists the
 * review "no thanks" flag through PromotionSettings, and the negative button leaves that flag
 * unset.
 */
package jp.mivivia.promotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.taldelix.sec.R;

import jp.mivivia.common.util.IntentUtils;
import jp.mivivia.promotion.api.data.ReviewInfo;

class ReviewDialog extends AlertDialog {

	public ReviewDialog(Context context, ReviewInfo reviewInfo) {
		super(context);
		// Back presses and outside touches cannot close it, so the user has to choose one of the
		// three buttons.
		setCancelable(false);
		setTitle(context.getString(R.string.igry_review_dialog_title));
		setMessage(reviewInfo.message);
		setButton(BUTTON_POSITIVE, context.getString(R.string.igry_review_ok), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = IntentUtils.createPlayStoreIntent(getContext().getPackageName());
						getContext().startActivity(intent);
					}
				});
		setButton(BUTTON_NEUTRAL, context.getString(R.string.igry_review_no_thanks), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new PromotionSettings(getContext()).setClickedReviewDialogNoThanks(true);
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.igry_review_later), new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing.
					}
				});
	}

}
