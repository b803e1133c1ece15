package com.eldabex.server.handle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Image sizes, scaling and video frames. Video work runs ffmpeg.
 */
public class ImageUtil {

	/** Width and height of an image. */
	public static Dimension getPix(String path) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
			Iterator<ImageReader> readers = (in == null) ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext())
				throw new IOException("cannot read image: " + path);
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new Dimension(reader.getWidth(0), reader.getHeight(0));
			} finally {
				reader.dispose();
			}
		}
	}

	/** Writes src scaled to width x height into dest, creating its folder, in the format of src. */
	public static void scaledTo(String src, String dest, int width, int height) throws IOException {
		File srcFile = new File(src);
		String format = null;
		BufferedImage image = null;
		try (ImageInputStream in = ImageIO.createImageInputStream(srcFile)) {
			Iterator<ImageReader> readers = (in == null) ? null : ImageIO.getImageReaders(in);
			if (readers != null && readers.hasNext()) {
				ImageReader reader = readers.next();
				try {
					reader.setInput(in);
					format = reader.getFormatName().toLowerCase(Locale.ROOT);
					image = reader.read(0);
				} finally {
					reader.dispose();
				}
			}
		}
		if (image == null)
			throw new IOException("cannot read image: " + src);

		if (!ImageIO.getImageWritersByFormatName(format).hasNext())
			format = "png";
		boolean alpha = format.equals("png") || format.equals("gif");

		BufferedImage scaled = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		try {
			if (!alpha) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, width, height);
			}
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(image, 0, 0, width, height, null);
		} finally {
			g.dispose();
		}
		File destFile = new File(dest).getAbsoluteFile();
		destFile.getParentFile().mkdirs();
		if (!ImageIO.write(scaled, format, destFile))
			throw new IOException("cannot write " + format + ": " + dest);
	}

	/**
	 * Saves the frame at position (seconds) of a video as a width x height JPEG, running the
	 * ffmpeg at ffmpegPath, or the ffmpeg on the PATH when that file does not exist. A position
	 * past the end gives the last frame.
	 */
	public static void captureVideoImage(String videoPath, String imagePath, int position, int width, int height,
			String ffmpegPath) throws IOException {
		File image = new File(imagePath).getAbsoluteFile();
		image.getParentFile().mkdirs();
		image.delete();
		String ffmpeg = tool(ffmpegPath, "ffmpeg");

		run(frameCommand(ffmpeg, "-ss", String.valueOf(Math.max(position, 0)), videoPath, image, width, height));
		if (image.length() == 0)
			run(frameCommand(ffmpeg, "-sseof", "-1", videoPath, image, width, height));
		if (image.length() == 0)
			throw new IOException("no frame at " + position + "s: " + videoPath);
	}

	private static List<String> frameCommand(String ffmpeg, String seek, String at, String video, File image,
			int width, int height) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(ffmpeg, "-nostdin", "-y", "-v", "error",
				seek, at, "-i", video, "-frames:v", "1"));
		if (width > 0 && height > 0)
			cmd.addAll(Arrays.asList("-s", width + "x" + height));
		cmd.addAll(Arrays.asList("-f", "image2", "-vcodec", "mjpeg", image.getPath()));
		return cmd;
	}

	/** The executable at path if that file exists, else the tool of that name on the PATH. */
	static String tool(String path, String name) {
		return (path != null && new File(path).isFile()) ? path : name;
	}

	/** Runs a command, returns its output (stdout and stderr); fails on a non-zero exit. */
	static String run(List<String> command) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		process.getOutputStream().close();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				output.write(buffer, 0, n);
		}
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException ex) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new IOException("interrupted: " + command.get(0), ex);
		}
		String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
		if (exit != 0)
			throw new IOException(command.get(0) + " exited with " + exit + ": " + text.trim());
		return text;
	}
}
