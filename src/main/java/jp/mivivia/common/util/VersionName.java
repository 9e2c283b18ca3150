/*
 * Holds a version as four integers (major, minor, revision, build). The version can be parsed from
 * or formatted as a dot-separated string. Versions are ordered slot by slot, starting from major.
 */
package jp.mivivia.common.util;

public class VersionName implements Comparable<VersionName> {
	
	public static final int MAJOR = 0;
	public static final int MINOR = 1;
	public static final int REVISION = 2;
	public static final int BUILD = 3;
	
	/**
	 * Indexed by the MAJOR to BUILD constants; any slot that is not given stays 0.
	 */
	int versions[] = new int[4];

	public VersionName() {
		clear();
	}
	
	/**
	 * コンストラクタ
	 * @param nameStr
	 */
	public VersionName(String nameStr) {
		super();
		// Parsing is lenient: missing parts become 0, and bad number text is not thrown as an
		// error.
		setVersion(nameStr);
	}
	/**
	 * バージョンを0に初期化する。
	 */
	private void clear() {
		for(int i=0; i < versions.length; ++i) {
			versions[i] = 0;
		}
	}
	/**
	 * バージョン情報を文字列で設定する。
	 * @param nameStr
	 */
	public void setVersion(String nameStr) {
		clear();
		// The split limit of 4 keeps any further dots in the last part: "1.2.3.4.5" leaves "4.5",
		// which fails to parse, so build stays 0.
		String nameStrs[] = nameStr.split("\\.", versions.length);
		for(int i=0; i < nameStrs.length; ++i) {
			try {
				// A non-numeric part such as "2b" in "1.2b.3" leaves that slot at 0, giving
				// 1.0.3.0.
				versions[i] = Integer.parseInt(nameStrs[i]);
			} catch(NumberFormatException e) {
				
			}
		}
	}
	
	public void setVersion(int major, int minor, int revision, int build) {
		versions[MAJOR] = major;
		versions[MINOR] = minor;
		versions[REVISION] = revision;
		versions[BUILD] = build;
	}
	
	public void setVersion(int major, int minor, int revision) {
		setVersion(major, minor, revision, 0);
	}
	
	/**
	 * 指定されたバージョン文字列を生成する。
	 * @param versionLength 何列のバージョンまで含めるか。
	 * @return
	 */
	public String getVersionName(int versionLength) {
		if(versionLength <= 0) {
			throw new IllegalArgumentException();
		}
		int length = Math.min(versionLength, versions.length);
		boolean firstTime = true;
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<length;++i) {
			if(!firstTime) {
				builder.append(".");
			}
			builder.append(versions[i]);
			firstTime = false;
		}
		return builder.toString();
	}
	public int getMajor() {
		return versions[MAJOR];
	}
	public int getMinor() {
		return versions[MINOR];
	}
	public int getRevision() {
		return versions[REVISION];
	}
	public int getBuild() {
		return versions[BUILD];
	}
	@Override
	public String toString() {
		return getVersionName(versions.length);
	}

	@Override
	public int compareTo(VersionName another) {
		int diff = 0;
		for(int i=0; i < versions.length; ++i) {
			diff = versions[i] - another.versions[i];
			if(diff != 0) break;
		}
		return diff;
	}
}
