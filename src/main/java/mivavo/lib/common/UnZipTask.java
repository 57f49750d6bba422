package mivavo.lib.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a folder, on the calling thread.
 */
public class UnZipTask {
	private final String zipPath;
	private final String destDir;

	public UnZipTask(Context context, String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	/**
	 * Returns false when the zip cannot be read; entries written before the failure stay.
	 */
	public boolean doUnzip() {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					UtilStorage.copy(zip, out);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
