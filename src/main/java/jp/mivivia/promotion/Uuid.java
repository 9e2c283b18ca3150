/*
 * Builds a device identifier. When a Google account with an email-shaped name exists, the id is
 * the MD5 of that address followed by the Android ID, written as 32 lowercase hex digits.
 * Otherwise, or when MD5 is unavailable, it is 48 random alphanumeric characters.
 * PromotionSettings stores the result, so an id is made only when none is saved.
 */
package jp.mivivia.promotion;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

class Uuid {

	private static final int UUID_LENGTH = 48;

	public String getUuid(Context context) {
        String uuid;
        
        String email = getGmailAddress(context);
        if (TextUtils.isEmpty(email)) {
            uuid = createRandomUuid(UUID_LENGTH);
        } else {
            String androidId = getAndroidId(context);
            try {
                uuid = getHashedString(email + androidId);
            } catch (NoSuchAlgorithmException e) {
                uuid = createRandomUuid(UUID_LENGTH);
            }
        }
        
        return uuid;
	}

	private String getGmailAddress(Context context) {
		// Returns the first account whose name matches the email pattern, or null when none does.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return null;
	}
	
	private String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	private String createRandomUuid(int length) {
		Random random = new Random();
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < length; i++) {
			// Each of the characters is drawn uniformly from the 62 letters and digits.
			int index = random.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length());
			buf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(index));
		}

		return buf.toString();
    }
	
    private String getHashedString(String base) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The bytes use the platform default charset, which is UTF-8 on Android.
        md.update(base.getBytes());
        return getHexString(md.digest());
    }

    private String getHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
                // Pads values below 0x10 so every byte gives exactly two digits: 0x0a becomes
                // "0a", keeping a 16-byte digest at 32 characters.
                if ((b & 0xff) < 0x10) {
                        hexString.append("0");
                }
                // Masking with 0xFF drops sign extension, so byte -1 gives "ff" instead of
                // "ffffffff".
                hexString.append(Integer.toHexString(0xFF & b));
        }
        return hexString.toString();
    }


}
