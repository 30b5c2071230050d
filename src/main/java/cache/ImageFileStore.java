package cache;

import com.garvario.util.AppUtils;

/**
 * Where downloaded images are kept: the "cimgpath" folder, one file per URL named by the URL's
 * lower-case MD5, as DiskImageCache names them.
 */
public class ImageFileStore {

	public static String getRootDir() {
		return AppUtils.getInstance().getPrefString("cimgpath", "");
	}

	public static String fileName(String url) {
		return AppUtils.getInstance().md5(url).toLowerCase();
	}
}
