package com.eldabex.server.handle;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Runs ImageMagick's convert.
 */
public class ImageMagickUtil {

	/**
	 * Renders every page of src (a PDF, with ghostscript) as a JPEG into the folder destDir, which
	 * is created: OUTPUT-0.jpg, OUTPUT-1.jpg... or OUTPUT.jpg for a single page, as ImageMagick
	 * names them. Runs the convert at imageMagickPath, or the convert on the PATH when that file
	 * does not exist.
	 */
	public static void convertToJpg(String imageMagickPath, String src, String destDir) throws IOException {
		File dir = new File(destDir).getAbsoluteFile();
		dir.mkdirs();
		ImageUtil.run(Arrays.asList(ImageUtil.tool(imageMagickPath, "convert"),
				"-density", "150", src,
				"-background", "white", "-alpha", "remove", "-quality", "90",
				dir.getPath() + File.separatorChar + "OUTPUT.jpg"));
	}
}
