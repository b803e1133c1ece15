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
 * Listing the server fonts and their files, from the shipped fonts/fonts.xml. FontTool takes the
 * fonts folder five folders above its class root once, at class load, so it is loaded afresh from a
 * copy of its classes in such a layout, with the font files linked as the README does. On Linux
 * the JDK reports no platform font names, so only fonts.xml is listed.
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
	public void listsTheShippedServerFontsWithTheirFiles() throws Exception {
		Path top = tmp.getRoot().toPath().resolve("a");
		Path classes = Files.createDirectories(top.resolve("b/c/d/e/classes"));
		Path fonts = Files.createDirectories(top.resolve("fonts"));
		Files.copy(Paths.get("fonts/fonts.xml"), fonts.resolve("fonts.xml"));
		String[] names = { "DejaVu Sans", "DejaVu Sans Mono", "DejaVu Serif" };
		for (String name : names)
			Files.createSymbolicLink(fonts.resolve(name.replace(" ", "") + ".ttf"),
					Paths.get("/usr/share/fonts/truetype/dejavu", name.replace(" ", "") + ".ttf"));
		for (Class<?> c : new Class<?>[] { FontTool.class, Storage.class, DomUtils.class })
			copy(c, classes);
		URL[] urls = { classes.toUri().toURL(), Logger.class.getProtectionDomain().getCodeSource().getLocation() };
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Class<?> tool = loader.loadClass(FontTool.class.getName());
			Method path = tool.getMethod("getFontFilePath", String.class);
			assertEquals(Arrays.asList(names), Arrays.asList((String[]) tool.getMethod("getFontNames").invoke(null)));
			for (String name : names)
				assertEquals(fonts.resolve(name.replace(" ", "") + ".ttf").toString(), path.invoke(null, " " + name + " "));
			assertEquals("", path.invoke(null, "  "));
			assertEquals("", path.invoke(null, "dejavu sans"));
		}
	}
}
