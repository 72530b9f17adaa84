/*
 * Copies two data files from the app's assets into the directory from KInfocPathHelper.getDataDir,
 * and reports success only when both copies succeed. copyAssets resolves the directory and calls
 * copyAssetFile once per file. copyAssetFile skips the write when an existing destination file has
 * the same checksum as the asset, and removes a directory found at the destination path. Otherwise
 * it streams the asset over the destination.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ks.cm.antivirus.common.util.KInfocPathHelper;
import ks.cm.antivirus.utils.ChecksumUtils;

public class AssetCopier {

	public static boolean copied = false;
	
	public static boolean copyAssets(Context context) {
		boolean result = false;
		if (null == context) {
			return result;
		}
		String dataDir = KInfocPathHelper.getDataDir(context);
		if (TextUtils.isEmpty(dataDir)) {
			return result;
		}
		// Both copies always run, even if the first fails, because each call is made before the &&
		// test.
		boolean kfmtCopied = copyAssetFile(context, "kfmt.dat", dataDir + File.separatorChar + "kfmt.dat");
		boolean kctrlCopied = copyAssetFile(context, "kctrl.dat", dataDir + File.separatorChar + "kctrl.dat");
		if (kfmtCopied && kctrlCopied) {
			result = true;
		}
		return result;
	}
	
	private static boolean copyAssetFile(Context context, String assetFileName, String destFilePath) {
		boolean result = true;
		FileOutputStream outputStream = null;
		InputStream assetInputStream = null;
		InputStream compareInputStream = null;
		// The do/while(false) lets a break jump straight to the single return, skipping the copy
		// when the context is null or the checksums match.
		do {
			if (null == context) { 
				result = false; 
				break;
			}
			try{
				// 如果文件存在且内容相同，则不拷贝。
				AssetManager assetsManager = context.getAssets();
				File desFile = new File(destFilePath);
				if (desFile.exists()) {
					// 文件名存在文件夹，则清除该文件夹。
					if (!desFile.isFile()) { 
						// After the directory is deleted, control falls through to the copy below,
						// which writes a fresh file at the same path.
						FileHelper.deletePath(destFilePath); 
					}
					// 比较现存文件的校验值。
					else {
						String desFileMD5 = ChecksumUtils.checksum(desFile);
						compareInputStream = null;
						try {
							compareInputStream = assetsManager.open(assetFileName);
						} catch (IOException e) {
						}
						String assetFileMD5 = ChecksumUtils.checksum(compareInputStream);
						// 两个文件的校验值不同
						if (!desFileMD5.equals(assetFileMD5)) {
							desFile.delete();
						} else {
							break;
						}
					}
				}
				// 获取输入流。
				assetInputStream = assetsManager.open(assetFileName);
				// 拷贝文件
				outputStream = new FileOutputStream(destFilePath);
				byte[] buffer = new byte[4096];
				int bytesRead = 0;
				// Copies in 4096-byte chunks until read returns -1 at end of stream.
				while (null != assetInputStream && (bytesRead = assetInputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
				if (null != outputStream) { outputStream.flush(); }
			} 
			catch(Exception ex) 
			{
				// Any exception, such as a failed open or write, marks this file as not copied. A
				// partly written destination file is left in place.
				result = false;
			} 
			finally{
				// 关闭流。 
				if (null != outputStream) {
					try { 
						outputStream.close(); 
					} catch (IOException e) {
					}
				}
				if (null != assetInputStream) { 
					try { 
						assetInputStream.close();
					} catch (IOException e) {
					}
				}
				if (null != compareInputStream) {
					try { 
						compareInputStream.close();
					} catch (IOException e) {
					}
				}
			}
		} while(false);
		return result;
	}

}
