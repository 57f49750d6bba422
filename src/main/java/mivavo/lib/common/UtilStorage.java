package mivavo.lib.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's storage roots, the external files folder first and then the internal one.
 */
public class UtilStorage {

	private static List<File> getRoots(Context context) {
		List<File> roots = new ArrayList<>();
		File external = context.getExternalFilesDir(null);
		if (external != null) {
			roots.add(external);
		}
		roots.add(context.getFilesDir());
		return roots;
	}

	/**
	 * The folder under the first root with at least minFreeSpace usable bytes, made when create is
	 * set; null when no root has that much room.
	 */
	public static File getStorageDirByMinFreeSpace(Context context, String folder, long minFreeSpace, boolean create) {
		for (File root : getRoots(context)) {
			if (root.getUsableSpace() >= minFreeSpace) {
				File dir = new File(root, folder);
				if (create) {
					dir.mkdirs();
				}
				return dir;
			}
		}
		return null;
	}

	/**
	 * The file folder/name under whichever root holds it, or null when none does.
	 */
	public static File getCacheFile(Context context, String folder, String name) {
		for (File root : getRoots(context)) {
			File file = new File(new File(root, folder), name);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * A file root/sub/name in a root with minFreeSpace bytes free, its folder made; an existing
	 * file is removed first when overwrite is set. Null when no root has the room.
	 */
	public static File createCacheFile(Context context, long minFreeSpace, String root, String sub, String name, boolean overwrite) {
		File dir = getStorageDirByMinFreeSpace(context, root + File.separator + sub, minFreeSpace, true);
		if (dir == null) {
			return null;
		}
		File file = new File(dir, name);
		if (overwrite && file.exists()) {
			file.delete();
		}
		return file;
	}

	/**
	 * Copies the asset file or folder assetPath, keeping its name, into destDir.
	 */
	public static void copyFileOrDir(AssetManager assets, Context context, String assetPath, String destDir) {
		try {
			String[] children = assets.list(assetPath);
			if (children == null || children.length == 0) {
				copyFile(assets, assetPath, new File(destDir, assetPath));
				return;
			}
			new File(destDir, assetPath).mkdirs();
			for (String child : children) {
				copyFileOrDir(assets, context, assetPath + "/" + child, destDir);
			}
		} catch (IOException e) {
		}
	}

	private static void copyFile(AssetManager assets, String assetPath, File dest) throws IOException {
		try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
			copy(in, out);
		}
	}

	/**
	 * Writes what is left of in to out; neither is closed.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[Def.DEFAULT_BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
