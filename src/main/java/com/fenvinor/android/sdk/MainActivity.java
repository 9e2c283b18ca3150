package com.fenvinor.android.sdk;

import android.app.Activity;

/**
 * アプリのランチャー画面。SDKの処理は開始しない。
 */
public class MainActivity extends Activity {
}
