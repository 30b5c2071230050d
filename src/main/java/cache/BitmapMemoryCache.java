package cache;

import java.io.File;

/**
 * Gives the file a downloaded image is kept in.
 */
public class BitmapMemoryCache {

	public File fileFor(String url) {
		return new File(ImageFileStore.getRootDir() + ImageFileStore.fileName(url));
	}
}
