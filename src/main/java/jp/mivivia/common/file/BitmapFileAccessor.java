/*
 * Reads and writes a bitmap image at one fixed file path. Saving first makes sure the file and its
 * parent directories exist through FileUtils. It then compresses the bitmap into a buffered
 * stream, in a format chosen from the file's extension.
 */
package jp.mivivia.common.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapFileAccessor {
	
	private final File file;
	
	public BitmapFileAccessor(File file) {
		this.file = file;
	}
	
	/**
	 * ビットマップファイルを読み込む。
	 * 
	 * @return 読み込んだビットマップ
	 */
	public Bitmap load() {
		// BitmapFactory returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	/**
	 * ビットマップをファイルに保存する。
	 * ※画質は100％で保存されます。
	 * 
	 * @param bitmap
	 * @return
	 * @throws IOException
	 */
	public boolean save(Bitmap bitmap) throws IOException {
		return save(bitmap, 100);
	}
	
	/**
	 * ビットマップをファイルに保存する。
	 * 
	 * @param bitmap
	 * @param quality
	 * @return
	 * @throws IOException 
	 */
	public boolean save(Bitmap bitmap, int quality) throws IOException {
		boolean result = true;
		// The result of file creation is not checked here; if creation failed, opening the
		// FileOutputStream below throws IOException.
		if(!file.exists()) {
			FileUtils.createNewFile(file);
		}
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file));
			// The return value of compress becomes this method's result; for PNG the quality value
			// is ignored.
			result = bitmap.compress(getCompressFormat(), quality, os);
		} finally {
			if(os != null){
				os.close();
			}
		}
		return result;
	}
	
	/**
	 * ファイル名の拡張子からCompressFormatを取得する。
	 * 
	 * @return
	 */
	public Bitmap.CompressFormat getCompressFormat() {
		Bitmap.CompressFormat format;
		// Only the text after the last dot counts: "photo.PNG" gives PNG, while "photo.webp" and
		// "photo" with no dot both give JPEG.
		String[] names = file.getName().split("\\.");
		if(names.length <= 1) {
			format = Bitmap.CompressFormat.JPEG;
		} else {
			String extension = names[names.length -1];
			if("PNG".equalsIgnoreCase(extension)) {
				format = Bitmap.CompressFormat.PNG;
			} else {
				format = Bitmap.CompressFormat.JPEG;
			}
		}
		return format;
	}

}
