package com.bravoria.test.ft.enabler;

import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.OptionManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Lays out, in a temp folder, the product's install folder (from src/main/install, with
 * EclipseEnabler beside it as the enablers read it) and folders shaped like a Java runtime, a
 * Firefox 3.6 and an Eclipse platform. The configuration folder follows user.home, which
 * newHome() points at a fresh folder.
 */
public class EnablerFixture {
	public static File root;
	public static File install;
	private static String oldHome, oldInstallVariable, oldInstall;

	/** Lays the folders out (once) and points the product at them; tearDown() undoes the latter. */
	public static synchronized void setUp() throws IOException {
		if (root == null) {
			root = Files.createTempDirectory("enabler").toFile();
			install = new File(root, "product/install");
			copy(new File("src/main/install"), install);
			copy(new File("src/main/install/EclipseEnabler"), new File(root, "product/EclipseEnabler"));
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					delete(root);
				}
			});
		}
		oldHome = System.getProperty("user.home");
		oldInstallVariable = OperatingSystem.getenv("IBM_RATIONAL_RFT_INSTALL_DIR");
		oldInstall = FtInstallOptions.getInstallDir();
		OperatingSystem.setenv("IBM_RATIONAL_RFT_INSTALL_DIR", install.getPath());
		FtInstallOptions.setInstallDir(install.getPath());
		OptionManager.set("rt.interactive", Boolean.FALSE);
	}

	public static synchronized void tearDown() {
		System.setProperty("user.home", oldHome);
		if (oldInstallVariable == null)
			OperatingSystem.unsetenv("IBM_RATIONAL_RFT_INSTALL_DIR");
		else
			OperatingSystem.setenv("IBM_RATIONAL_RFT_INSTALL_DIR", oldInstallVariable);
		FtInstallOptions.setInstallDir(oldInstall);
		OptionManager.reset("rt.interactive");
	}

	/** Points user.home, and so the configuration folder, at a new empty folder. */
	public static File newHome() throws IOException {
		File home = Files.createTempDirectory(root.toPath(), "home").toFile();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	/** A folder laid out like a Java runtime: bin/java and lib/rt.jar. */
	public static File jre(String name) throws IOException {
		File jre = Files.createTempDirectory(root.toPath(), name).toFile();
		write(new File(jre, "bin/java"), "");
		write(new File(jre, "lib/rt.jar"), "");
		return jre;
	}

	/** A folder laid out like Firefox 3.6 on Linux, under parent. */
	public static File firefox36(File parent, boolean withLauncher) throws IOException {
		File ff = new File(parent, "firefox");
		write(new File(ff, "firefox-bin"), "");
		write(new File(ff, "libxpcom.so"), "");
		write(new File(ff, "application.ini"), "[App]\nName=Firefox\nVersion=3.6.28\n");
		new File(ff, "chrome").mkdirs();
		new File(ff, "components").mkdirs();
		new File(ff, "extensions").mkdirs();
		if (withLauncher)
			write(new File(ff, "firefox"), "");
		return ff;
	}

	/** A folder laid out like an Eclipse platform: plugins and features. */
	public static File eclipse(String name) throws IOException {
		File e = Files.createTempDirectory(root.toPath(), name).toFile();
		new File(e, "plugins").mkdirs();
		new File(e, "features").mkdirs();
		return e;
	}

	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++)
				if (!(from.getName().equals("install") && names[i].equals("EclipseEnabler")))
					copy(new File(from, names[i]), new File(to, names[i]));
		} else
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
