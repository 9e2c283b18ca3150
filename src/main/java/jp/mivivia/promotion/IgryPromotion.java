/*
 * Runs the promotion flow once per activity launch. init() bumps the stored launch count, pings
 * the server when the app was opened from a push notification, starts LoadApplicationsTask and
 * registers for push messages. The task fetches settings off the main thread through
 * ApplicationsInfoUpdater, then on the main thread picks at most one dialog: the update dialog
 * when LeadingChecker passes, otherwise the promotion dialog when it is not the first day and
 * PromotionChecker passes, otherwise a review dialog when ReviewChecker passes. The launch count
 * incremented here drives the every-third-launch rules in the checkers.
 */
package jp.mivivia.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.mivivia.common.net.HttpException;
import jp.mivivia.common.resource.ResourcesAccessor;
import jp.mivivia.common.util.ApplicationUtils;
import jp.mivivia.common.util.ParallelsAsyncTask;
import jp.mivivia.common.util.VersionName;
import jp.mivivia.promotion.api.Ping;
import jp.mivivia.promotion.api.data.ApplicationsInfo;
import jp.mivivia.promotion.api.data.LeadingInfo;
import jp.mivivia.promotion.api.data.PromotionInfo;
import jp.mivivia.promotion.api.data.ReviewInfo;

public class IgryPromotion {

    /**
     * 初期化
     * 
     * @param activity
     */
    public static void init(Activity activity, Settings settings) {
        final PromotionSettings promotionSettings = new PromotionSettings(activity);
        // Incremented before any check runs, so the count tested modulo 3 later already includes
        // this launch.
        promotionSettings.setLaunchCount(promotionSettings.getLaunchCount() + 1);

        // Only a launch from the notification built by PromotionService carries this extra; its
        // pid is posted back to the server by PingTask.
        if (PromotionService.containsLaunchFromPushNotificationFlag(activity.getIntent())) {
            final String pid = PromotionService.getPidFromIntent(activity.getIntent());
            new PingTask(settings.apiServerAuthority, pid).execute();
        }
        new LoadApplicationsTask(activity, settings).execute();

        PushServerRegistrar registrar = new PushServerRegistrar(activity, settings.apiServerAuthority);
        registrar.register(activity, settings.gcmSenderId);
    }


    /**
     * 設定情報をサーバから取得
     * 
     * @param activity
     */
    private static class LoadApplicationsTask extends ParallelsAsyncTask<Void, Void, ApplicationsInfo> {
        /**
         * Weak so the task does not keep a destroyed activity alive; both the background step and
         * the result step stop when it is gone.
         */
        WeakReference<Activity> activity;
        final String authority;
        final String packageName;
        
        final boolean isDapanMode;
        final String reviewDialogFontPath;

        LoadApplicationsTask(Activity activity, Settings settings) {
            this.activity = new WeakReference<Activity>(activity);
            this.authority = settings.apiServerAuthority;
            this.packageName = settings.packageName;
            
            this.isDapanMode = settings.isDapanMode;
            this.reviewDialogFontPath = settings.reviewDialogFontPath;
        }

        @Override
        protected ApplicationsInfo doInBackground(Void... params) {
            // Returning NULL here leads to no dialog, because onPostExecute then finds the same
            // reference empty.
            Activity activity = this.activity.get();
            if (activity == null) {
                return ApplicationsInfo.NULL;
            }
            ApplicationsInfoUpdater applicationsInfoUpdater = new ApplicationsInfoUpdater(activity, authority, packageName);
            // Blocks on the network, so it must stay on the task's worker thread.
            return applicationsInfoUpdater.update();
        }

        @Override
        protected void onPostExecute(ApplicationsInfo applicationsInfo) {
            Activity activity = this.activity.get();
            // Dialogs attach to this activity's window, so none is shown once it is gone or
            // finishing.
            if (activity == null || activity.isFinishing()) return;

            final LeadingChecker leadingChecker = new LeadingChecker(activity);
            // The update dialog takes priority; when it is shown, the promotion and review dialogs
            // are skipped for this launch.
            if (leadingChecker.check(applicationsInfo.leading)) {
                // 強制アップデートダイアログ
                final LeadingDialog dialog = new LeadingDialog(activity, applicationsInfo.leading);
                dialog.show();
            } else {
                // 初日はプロモーションダイアログを出さない
                final PromotionSettings promotionSettings = new PromotionSettings(activity);
                // On the first day only the promotion step is skipped; the review check below
                // still runs.
                final boolean isFirstDay = promotionSettings.isFirstDay();

                if (!isFirstDay) {
                    final PromotionChecker promotionChecker = new PromotionChecker(activity);
                    if (promotionChecker.check(applicationsInfo.promotion)) {
                        // プロモーションダイアログ
                        final PromotionDialog dialog = new PromotionDialog(activity, applicationsInfo.promotion);
                        dialog.show();

                        // Return so that a shown promotion suppresses the review dialog on the
                        // same launch.
                        return;
                    }
                }

                // プロモーションダイアログを表示しない場合
                // レビューダイアログを表示する
                final ReviewChecker reviewChecker = new ReviewChecker(activity);
                if (reviewChecker.check(applicationsInfo.review)) {
                    Dialog dialog;
                    // The mode comes from Settings; the font path is only used by the alternate
                    // dialog.
                    if (isDapanMode) {
                        dialog = new DapanReviewDialog(activity, applicationsInfo.review, reviewDialogFontPath);
                    } else {
                        dialog = new ReviewDialog(activity, applicationsInfo.review);
                    }
                    dialog.show();
                }
            }
        }
    }


    /**
     * pingサーバに送信タスク
     *
     */
    private static class PingTask extends ParallelsAsyncTask<Void, Void, Void> {
        /**
         * Whatever pid the notification intent carried; getStringExtra gives null when the extra
         * is absent.
         */
        private final String pid;
        private final String authority;

        PingTask(String authority, String pid) {
            this.authority = authority;
            this.pid = pid;
        }
        @Override
        protected Void doInBackground(Void... params) {
            Ping ping = new Ping(authority, pid);
            try {
                // Failures are swallowed: the ping is best effort and its result is never read.
                ping.post();
            } catch (IOException e) {
            } catch (HttpException e) {
            }
            return null;
        }
    }


    /**
     * leading をチェック
     * 
     */
    private static class LeadingChecker {

        private WeakReference<Context> context;

        LeadingChecker(Context context) {
            this.context = new WeakReference<Context>(context);
        }

        private LeadingInfo getOldLeadingInfo() {
            final PromotionSettings settings = new PromotionSettings(context.get());
            // Used to tell whether an unversioned message is new; check() has already confirmed
            // the context is present before this is called.
            return settings.loadOldApplicationsInfo().leading;
        }

        /**
         * アップデートダイアログを表示するか
         * 
         * @return
         */
        private boolean isShowDialog() {
            PromotionSettings settings = new PromotionSettings(context.get());

            // アップデートダイアログで 「次回更新しない」を押下した場合は表示しない
            if (settings.isClickedUpdateDialogNoThanks()) {
                // The neutral button of the non-forced update dialog sets this flag.
                return false;
            }

            // アップデートダイアログは3回に1回表示
            int launchCount = settings.getLaunchCount();
            // Example: launch counts 3, 6 and 9 pass while 4 and 5 do not, so a pending update is
            // offered on every third launch.
            return launchCount % 3 == 0;
        }

        /**
         * チェック
         * 
         * @return
         */
        boolean check(LeadingInfo newLeadingInfo) {
            final Context c = context.get();
            // A missing context, missing info or info whose isNull() is true all mean no dialog.
            if (c == null || newLeadingInfo == null || newLeadingInfo.isNull()) return false;

            final LeadingInfo oldLeadingInfo = getOldLeadingInfo();

            // An empty message never shows a dialog, whatever the version or force flag says.
            if (!TextUtils.isEmpty(newLeadingInfo.message)) {
                // Without a version the installed version cannot be compared, so a forced update
                // always shows and a normal one shows only when its message text differs from the
                // stored one.
                if (TextUtils.isEmpty(newLeadingInfo.version)) {
                    // バージョンが取得できない場合はアップデート可能とみなす
                    if (newLeadingInfo.force) {
                        // 強制アップデートの場合は表示
                        return true;
                    } else {
                        // メッセージが以前のものと違うなら表示
                        return !newLeadingInfo.message.equals(oldLeadingInfo.message);
                    }
                } else {
                    // 現在のバージョンを取得
                    final VersionName currentVersion = new VersionName(ApplicationUtils.getVersionName(c));
                    // サーバ側のバージョンを比較
                    final VersionName newVersion = new VersionName(newLeadingInfo.version);

                    // Only a server version that compares higher than the installed one qualifies;
                    // a version-bearing entry then goes through isShowDialog whether or not force
                    // is set.
                    if (currentVersion.compareTo(newVersion) < 0) {
                        return isShowDialog();
                    }
                }
            }

            return false;
        }
    }


    /**
     * 設定情報クラス
     *
     */
    public static class Settings {
        
        /** xmlリソース 対応設定 **/
        private static final String XML_PACKAGE_NAME = "igry_package_name";
        /**
         * Resource names looked up through ResourcesAccessor by createSettingsFromXmlResources.
         */
        public static final String XML_API_SERVER_AUTHORITY = "igry_api_server_authority";
        public static final String XML_GCM_SENDER_ID = "igry_gcm_sender_id";
        public static final String XML_DAPAN_MODE = "igry_dapan_mode";
        public static final String XML_REVIEW_DIALOG_FONT_PATH = "igry_review_dialog_font_path";
        
        /** パッケージ名 **/
        public final String packageName;
        
        /** IGRYサーバーアドレス **/
        public final String apiServerAuthority;
        
        /** GCM SENDER ID **/
        public final String gcmSenderId;

        /** 脱GooglePlayモード **/
        public final boolean isDapanMode;
        
        /** レビューダイアログのフォントパス **/
        public final String reviewDialogFontPath;
        
        /**
         * プライベートコンストラクタ.<br>
         * Builderを介してインスタンス化を行う.
         * @param builder
         */
        private Settings(Builder builder) {
            packageName = builder.packageName;
            apiServerAuthority = builder.apiServerAuthority;
            gcmSenderId = builder.gcmSenderId;
            isDapanMode = builder.isDapanMode;
            reviewDialogFontPath = builder.reviewDialogFontPath;
        }

        /**
         * XMLリソースから設定値を生成する
         * 
         * @param context
         * @return
         */
        public static Settings createSettingsFromXmlResources(Context context) {
            ResourcesAccessor resources = new ResourcesAccessor(context);
            Builder builder = new Builder();
            
            // The package name falls back to the running app's own package; the other strings are
            // passed through as read and are validated by build().
            builder.setPackageName(resources.getString(XML_PACKAGE_NAME, context.getPackageName()));
            builder.setApiServerAuthority(resources.getString(XML_API_SERVER_AUTHORITY));
            builder.setGcmSenderId(resources.getString(XML_GCM_SENDER_ID));
            // The mode defaults to false when the boolean resource is absent.
            builder.setDapanMode(resources.getBoolean(XML_DAPAN_MODE, false));
            builder.setReviewDialogFontPath(resources.getString(XML_REVIEW_DIALOG_FONT_PATH));
            return builder.build();
        }
        
        
        
        /**
         * 設定値を構築するビルダークラス.
         */
        public static class Builder {
            
            private String packageName;
            private String apiServerAuthority;
            private String gcmSenderId;
            private boolean isDapanMode = false;
            public String reviewDialogFontPath;

            /**
             * 設定値のインスタンスを生成する.<br>
             * もし、必須のパラメータが足りない場合、IllegalStateExceptionを発生する.
             * @see #check()
             * @return 設定値
             */
            public Settings build() {
                // Validation runs before construction, so every Settings instance has non-empty
                // packageName, apiServerAuthority and gcmSenderId.
                check();
                return new Settings(this);
            }
            
            /**
             * 設定値が正しいかチェックする.<br>
             * @throws IllegalStateException if required parameter is empty.
             */
            private void check() {
                final List<String> errorParameters = new ArrayList<String>();
                if (TextUtils.isEmpty(packageName)) {
                    errorParameters.add("packageName");
                }
                if (TextUtils.isEmpty(apiServerAuthority)) {
                    errorParameters.add("apiServerAuthority");
                }
                if (TextUtils.isEmpty(gcmSenderId)) {
                    errorParameters.add("gcmSenderId");
                }
                // All missing names are collected before throwing; for example, an empty
                // packageName and gcmSenderId give "[packageName, gcmSenderId] value is empty!".
                // The font path and mode are optional and never checked.
                if (errorParameters.size() != 0) {
                    throw new IllegalStateException(errorParameters.toString() + " value is empty!");
                }
            }
            
            /**
             * アプリのパッケージ名を設定する.
             * @param packageName パッケージ名
             * @return Builder
             */
            public Builder setPackageName(String packageName) {
                this.packageName = packageName;
                return this;
            }
            
            /**
             * APIサーバのホスト名を設定する.
             * @param authority Authority文字列
             * @return Builder
             */
            public Builder setApiServerAuthority(String authority) {
                this.apiServerAuthority = authority;
                return this;
            }
            
            /**
             * GCMのSenderIDを設定する.
             * @param senderId SenderID
             * @return Builder
             */
            public Builder setGcmSenderId(String senderId) {
                this.gcmSenderId = senderId;
                return this;
            }
            
            /**
             * 脱GooglePlayモードを指定する
             * @param isDapanMode
             * @return
             */
            public Builder setDapanMode(boolean isDapanMode) {
                this.isDapanMode = isDapanMode;
                return this;
            }
            
            /**
             * レビューダイアログのフォントパスを指定する
             * @param fontPath
             * @return
             */
            public Builder setReviewDialogFontPath(String fontPath) {
                this.reviewDialogFontPath = fontPath;
                return this;
            }
        }
    }
    
    /**
     * プロモーション情報をチェック
     *  
     */
    private static class PromotionChecker {
        private WeakReference<Context> context;

        PromotionChecker(Context context) {
            this.context = new WeakReference<Context>(context); 
        }

        /**
         * チェック
         * 
         * @return
         */
        boolean check(PromotionInfo newPromotionInfo) {
            final Context c = context.get();
            if (c == null || newPromotionInfo == null || newPromotionInfo.isNull()) return false;

            final PromotionSettings settings = new PromotionSettings(c);
            final int lastId = settings.getLastPromotionId();

            // 前回のプロモーションIDと異なるなら新しいプロモーションがある
            return lastId != newPromotionInfo.id && !TextUtils.isEmpty(newPromotionInfo.url);
        }
    }

    /**
     * レビュー情報をチェック 
     * 
     */
    private static class ReviewChecker {

        private WeakReference<Context> context;

        ReviewChecker(Context context) {
            this.context = new WeakReference<Context>(context);
        }

        /**
         * チェック
         * 
         * @return
         */
        boolean check(ReviewInfo newReviewInfo) {
            final Context c = context.get();
            if (c == null || newReviewInfo == null || newReviewInfo.isNull()) return false;

            // A review entry without message text is never shown.
            if (TextUtils.isEmpty(newReviewInfo.message)) return false;

            final PromotionSettings settings = new PromotionSettings(c);

            // レビュー促しダイアログで 「評価しない」を押下した場合は表示しない
            if (settings.isClickedReviewDialogNoThanks()) {
                return false;
            }
            
            // レビュー促しダイアログは3回に1回表示
            final int launchCount = settings.getLaunchCount();
            // Same every-third-launch rule as the update dialog, using the count bumped in init();
            // dismissing without setting the no-thanks flag only defers the dialog to the next
            // multiple of 3.
            return launchCount % 3 == 0;
        }
    }
}
