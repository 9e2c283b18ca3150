/*
 * Static helpers that create a file or a directory together with any missing parent directories,
 * reporting the outcome as a boolean.
 */
package jp.mivivia.common.file;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	
	private FileUtils() {
	}
	
	/**
	 * ファイルを新規作成する。
	 * 親ディレクトリが無い場合は作成する。
	 * ファイルが既に存在する場合は作成されない。
	 * 
	 * @param file
	 * @return 作成されたらtrue、作成されなかったらfalse
	 * @throws IOException
	 */
	public static boolean createNewFile(File file) throws IOException {
		boolean result;
		// A directory at the path counts as failure and an existing file counts as success, so
		// true means a non-directory file is there afterwards.
		if(file.isDirectory()){
			result = false;
		} else if(file.exists()){
			result = true;
		} else {
			if(file.getParentFile().exists() || mkdirs(file.getParentFile())){
				result = file.createNewFile();
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * ディレクトリが無い場合、親ディレクトリ込みで作成する。
	 * 
	 * @param dir
	 * @return 既に存在する場合、または、作成された場合、true
	 */
	public static boolean mkdirs(File dir) {
		boolean result;
		if(dir.exists()){
			result = true;
		} else {
			// mkdirs creates every missing ancestor and returns false if any step fails.
			result = dir.mkdirs();
		}
		return result;
	}

}
