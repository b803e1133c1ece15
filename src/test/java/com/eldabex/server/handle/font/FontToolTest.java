package com.eldabex.server.handle.font;

import static org.junit.Assert.assertEquals;

import com.eldabex.server.Storage;
import com.eldabex.server.utils.DomUtils;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J53 List server fonts and their files. FontTool takes the fonts folder five folders above its
 * class root once, at class load, so it is loaded afresh from a copy of its classes in such a
 * layout. On Linux the JDK reports no platform font names, so only fonts.xml is listed.
 */
public class FontToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Copies the class files of c (with its inner classes) under root. */
	private static void copy(Class<?> c, Path root) throws Exception {
		String pkg = c.getPackage().getName().replace('.', '/');
		Path from = Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(pkg);
		Path to = Files.createDirectories(root.resolve(pkg));
		try (DirectoryStream<Path> files = Files.newDirectoryStream(from, c.getSimpleName() + "{,$*}.class")) {
			for (Path file : files)
				Files.copy(file, to.resolve(file.getFileName()));
		}
	}

	@Test
	public void listsTheServerFontsOfFontsXmlWithTheirFiles() throws Exception {
		Path top = tmp.getRoot().toPath().resolve("a");
		Path classes = Files.createDirectories(top.resolve("b/c/d/e/classes"));
		Path fonts = Files.createDirectories(top.resolve("fonts"));
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), fonts.resolve("sans.ttf"));
		Files.write(fonts.resolve("fonts.xml"), ("<fonts><font name=\"Zeta Sans\" file=\"sans.ttf\"/>"
				+ "<font name=\"Alpha Sans\" file=\"sans.ttf\"/><font name=\"Gone\" file=\"gone.ttf\"/>"
				+ "<font name=\" \" file=\"sans.ttf\"/><font name=\"Zeta Sans\" file=\"gone.ttf\"/></fonts>").getBytes());
		for (Class<?> c : new Class<?>[] { FontTool.class, Storage.class, DomUtils.class })
			copy(c, classes);
		URL[] urls = { classes.toUri().toURL(), Logger.class.getProtectionDomain().getCodeSource().getLocation() };
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Class<?> tool = loader.loadClass(FontTool.class.getName());
			Method path = tool.getMethod("getFontFilePath", String.class);
			assertEquals(Arrays.asList("Alpha Sans", "Zeta Sans"),
					Arrays.asList((String[]) tool.getMethod("getFontNames").invoke(null)));
			assertEquals(fonts.resolve("sans.ttf").toString(), path.invoke(null, " Zeta Sans "));
			assertEquals("", path.invoke(null, "  "));
			assertEquals("", path.invoke(null, "Gone"));
			assertEquals("", path.invoke(null, "zeta sans"));
		}
	}
}
