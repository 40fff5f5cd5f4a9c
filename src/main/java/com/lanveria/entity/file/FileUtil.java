/*
 * File helpers built on a shared 4 KB copy loop. They pick an app-specific xml directory, save a
 * stream to a file, compute a file's MD5, read a file as UTF-8 text and delete a file. copy always
 * closes its input, so a caller that passes in a stream hands over ownership of it.
 * write2SDFromInput also closes the output it opened.
 */
package com.lanveria.entity.file;

import com.lanveria.entity.encry.Md5;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具：XML目录、保存输入流、MD5、读文本、删除
 */
public class FileUtil {

	/**存放配置XML的目录**/
	public String getXmlDir() {
		// External app storage can be unavailable (null), in which case the internal files
		// directory is used; mkdirs makes sure the directory exists before its path is returned.
		File dir = AppActivity.mActivity.getExternalFilesDir("xml");
		if (dir == null) {
			dir = new File(AppActivity.mActivity.getFilesDir(), "xml");
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**把输入流写到path下的fileName，写完关闭流**/
	public File write2SDFromInput(String path, String fileName, InputStream input) throws IOException {
		File dir = new File(path);
		// The mkdirs result is ignored; if creation fails, the FileOutputStream below throws.
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream output = new FileOutputStream(file);
		try {
			copy(input, output);
		} finally {
			output.close();
		}
		return file;
	}

	/**文件的MD5，小写十六进制**/
	public String getFileMD5(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream input = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
		} finally {
			input.close();
		}
		// Encoded with Md5.toHex, so it has the same format as Md5.hash: 32 lowercase characters.
		return Md5.toHex(digest.digest());
	}

	/**文件内容（UTF-8）**/
	public String getFile2Str(File file) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(new FileInputStream(file), output);
		// Decoding happens only after the whole file is in memory, so multi-byte characters that
		// straddle buffer edges stay intact.
		return output.toString("UTF-8");
	}

	/**把输入流写进输出流，之后关闭输入流**/
	static void copy(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
		} finally {
			input.close();
		}
	}

	/**删除文件**/
	public void deleteFile(String path) {
		// delete returns false for a missing file; the result is dropped, so this call never
		// reports failure.
		new File(path).delete();
	}
}
