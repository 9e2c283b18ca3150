/*
 * Records in a static list which ads have had an impression sent, keyed by ad id and session id.
 * ImpTask adds entries, and getListNotContained filters out recorded ads.
 */
package com.fenvinor.android.sdk.http;

import com.fenvinor.android.sdk.model.ADVSClickURLInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImpTaskInfoCache {
	/**
	 * Each single call on the list is synchronized; adding the same key twice stores it twice.
	 */
	private static List<String> cache = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * 広告情報がキャッシュに含まれるか判定する
	 *
	 * @return キャッシュに含まれている場合はtrue
	 */
	public static boolean contains(ADVSClickURLInfoModel info) {
		return cache.contains(getCustomIdentifier(info));
	}

	/**
	 * 指定のリストからキャッシュに含まれていないものをフィルタリングして取得
	 *
	 * @param src
	 *            処理対象のリスト
	 * @return 新しいリスト
	 */
	public static List<ADVSClickURLInfoModel> getListNotContained(
			List<ADVSClickURLInfoModel> src) {
		List<ADVSClickURLInfoModel> dst = new ArrayList<ADVSClickURLInfoModel>();
		for (ADVSClickURLInfoModel adInfo : src) {
			if (!contains(adInfo)) {
				dst.add(adInfo);
			}
		}
		return dst;
	}

	/** キャッシュの消去 */
	public static void clear() {
		cache.clear();
	}

	/** imp送信済みの広告をad_idとsession_idの組でキャッシュに記録する */
	static void setInfo(ADVSClickURLInfoModel info) {
		cache.add(getCustomIdentifier(info));
	}

	private static String getCustomIdentifier(ADVSClickURLInfoModel info) {
		// Ad 340 in session S gives the key 340:S, so two ads match when both fields match,
		// whatever the object.
		return new StringBuilder().append(info.ad_id()).append(":")
				.append(info.session_id()).toString();
	}
}
