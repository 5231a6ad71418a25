package com.bravoria.test.ft.enabler;

import com.ibm.rational.test.ft.tools.interfaces.FtTools;
import com.bravoria.test.ft.config.ApplicationValue;
import com.bravoria.test.ft.services.FtInstallOptions;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.ui.jfc.MessageDialog;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;
import com.bravoria.test.ft.util.PluginUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Class for keeping track of Java runtimes.
 * To verify path to a JVM:
 * JVM.validateFile(file) => non-null if 'file' is a valid JVM
 **/
public class JVM {
    private String name = null;
    private String path = null;
    private String expanded_path = null;
    /**
     * Set by validateFile() and validateDir() to the path from the last validated file to the lib
     * directory found. It is shared by all instances.
     */
    public static String relative_path = null;
    private File dir = null;
    private String runCommand = "java";
    private String runOptions = null;
    private boolean isEnabled = false;
    /**
     * True once enable() or disable() has recorded the state. isEnabled() then returns isEnabled
     * without touching the file system.
     */
    private boolean isEnabledKnown = false;
    /**
     * Action codes for modifyAccessibilityProperties(): read only, add the Bootstrap entry, or
     * remove it.
     */
    private static int NOP_ACCESSIBILITY = 0;
    private static int ENABLE_ACCESSIBILITY = 1;
    private static int DISABLE_ACCESSIBILITY = 2;
    private static String bootlib;
    private static String java_exec;
    /**
     * Name of the marker file in ext whose presence makes enable() refuse.
     */
    private static String remove_on_reboot = "remove_on_reboot.tmp";

    static {
        // validateDir() looks for java_exec in bin, and disable() deletes bootlib from ext.
        if (OperatingSystem.isWindows()) {
            bootlib = "rtxivboot.dll";
            java_exec = "java.exe";
        } else {
            bootlib = "libftboot.so";
            java_exec = "java";
        }
    }

    /**
     * Create a JVM object with no name or path
     * and default run parameters.
     **/
    public JVM() {
        this.name = null;
        this.path = null;
        this.expanded_path = null;
        this.dir = null;
        this.runCommand = "java";
        this.runOptions = null;
    }

    /**
     * Create a JVM object with a symbolic name
     * and default run parameters.
     * @param name the name to give to the JVM
     **/
    public JVM(String name) {
        if (isValidName(name)) {
            this.name = name;
        }

        this.path = null;
        this.expanded_path = null;
        this.dir = null;
        this.runCommand = "java";
        this.runOptions = null;
    }

    /**
     * Gets the name of the JVM if it has one. Does not
     * compute a non-null name (for that, call the
     * getName(JVMList jvmlist) function).
     * @return the symbolic name of the JVM
     **/
    public String getName() {
        return this.name;
    }

    /**
     * Gets the name of the JVM if it has one or
     * if possible computes a non-null name.
     * @param jvmlist the list of JVMs already defined
     * @return the symbolic name of the JVM
     **/
    public String getName(JVMList jvmlist) {
        // Without a name, one is derived from the lib directory. For .../jdk/jre/lib it is "jdk",
        // or the root path itself when jre sits at a file-system root, whose name is empty. For
        // /opt/jdk8/lib it is the grandparent and parent names joined with no separator,
        // "optjdk8".
        if (this.name == null) {
            if (this.dir != null && this.dir.exists()) {
                String dirname = this.dir.getName();

                if (dirname != null && dirname.equals("lib")) {
                    File parentDir = this.dir.getParentFile();
                    String parentDirName = parentDir.getName();

                    if (parentDirName.equals("jre")) {
                        File grandparentDir = parentDir.getParentFile();
                        String grandparentDirName = grandparentDir.getName();

                        if (grandparentDirName.length() == 0) {
                            this.name = grandparentDir.getPath();
                        } else {
                            this.name = grandparentDirName;
                        }
                    } else {
                        File grandparentDir = parentDir.getParentFile();
                        String grandparentDirName = grandparentDir.getName();
                        this.name = grandparentDirName + parentDirName;
                    }
                }
            }
        }

        if (this.name == null) {
            return null;
        }

        // Make sure name is unique in list
        boolean unique = false;
        String candidate = this.name;
        int suffix = 0;

        while (!unique) {
            boolean candidateUnique = true;
            int len = jvmlist.length();

            for (int i = 0; i < len; i++) {
                JVM other = (JVM) jvmlist.getJVMs().elementAt(i);

                if ((other != this) && other.getName().equals(candidate)) {
                    candidateUnique = false;

                    break;
                }
            }

            if (candidateUnique) {
                unique = true;
                this.name = candidate;

                break;
            }

            // Suffixes go on the base name, not on the previous candidate: "jdk", then "jdk_1",
            // "jdk_2" and so on. This JVM itself is skipped, so its own entry in the list is no
            // clash.
            suffix++;
            candidate = this.name + "_" + suffix;
        }

        return this.name;
    }

    /**
     * Define the symbolic name of the JVM.
     * @param name the symbolic name of the JVM
     **/
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Find and define a default symbolic name for the JVM
     * @param jvmlist the JVMList used to guarantee the name is unique
     **/
    public void setName(JVMList jvmlist) {
        this.name = getName(jvmlist);
    }

    /**
     * Get the raw path string of the JVM.
     * @return the raw path (not expanded)
     **/
    public String getPath() {
        return this.path;
    }

    /**
     * Get the expanded path string of the JVM.
     * @return the expanded path (tags translated to path values)
     * @see com.bravoria.test.ft.config.ApplicationValue.translate(String)
     **/
    public String getExpandedPath() {
        return this.expanded_path;
    }

    /**
     * Define the raw path string to the JVM.
     * @param path the raw path (not expanded)
     **/
    public void setPath(String path) {
        this.path = path;
        // The raw path may hold tags. dir always follows the expanded form, so equality and file
        // checks use the translated path.
        this.expanded_path = ApplicationValue.translate(path);
        this.dir = new File(expanded_path);
    }

    /**
     * Get the File object corresponding to the lib directory
     * of the JVM (path has to be defined!)
     * @returns the path to the lib directory of the JVM
     *          null if no path has ever been defined
     */
    public File getDir() {
        return this.dir;
    }

    /**
     * Define the path string to the JVM using a File object
     * @param dir the File object corresponding to the lib directory of the JVM
     **/
    public void setDir(File dir) {
        // A File path is stored as both the raw and the expanded path.
        this.path = dir.getPath();
        this.expanded_path = this.path;
        this.dir = dir;
    }

    /**
     * Get the run command (default is 'java')
     * @return the run command
     **/
    public String getRunCommand() {
        return this.runCommand;
    }

    /**
     * Set the run command (default is 'java')
     * @param runCommand the run command
     **/
    public void setRunCommand(String runCommand) {
        // null is ignored, so the previous value stays.
        if (runCommand != null) {
            this.runCommand = runCommand;
        }
    }

    /**
     * Get the run options (such as -classpath, -sysclasspath, -mx512, ...).
     * Default is null.
     * @return the run options
     **/
    public String getRunOptions() {
        return this.runOptions;
    }

    /**
     * Set the run options (such as -classpath, -sysclasspath, -mx512, ...)
     * @param runOptions the run options
     **/
    public void setRunOptions(String runOptions) {
        // As in setRunCommand, null keeps the previous value.
        if (runOptions != null) {
            this.runOptions = runOptions;
        }
    }

    /**
     * Compare two JVMs for equality (same expanded path means same JVM)
     * @param other the second object to compare (may be anything)
     * @return true if the objects represent the same JVM; otherwise false
     **/
    public boolean equals(Object other) {
        // Two JVMs are equal when their expanded paths match; the name and run settings take no
        // part.
        if (!(other instanceof JVM)) {
            return false;
        }

        return this.expanded_path.equals(((JVM) other).expanded_path);
    }

    /**
     * Copy definition values from another JVM object into this one
     * @param jvm the JVM object used to define ours
     **/
    public void setValue(JVM jvm) {
        // Only non-null values are copied, so a partly filled JVM can update another without
        // clearing fields. The name and enabled state are never copied.
        if (jvm.getPath() != null) {
            this.path = jvm.path;
        }

        if (jvm.getExpandedPath() != null) {
            this.expanded_path = jvm.expanded_path;
        }

        if (jvm.getDir() != null) {
            this.dir = jvm.dir;
        }

        if (jvm.getRunCommand() != null) {
            this.runCommand = jvm.runCommand;
        }

        if (jvm.getRunOptions() != null) {
            this.runOptions = jvm.runOptions;
        }
    }

    /**
     * Accepts a JDK root, a JRE root, or a lib directory inside either. Returns the lib directory
     * that holds rt.jar or core.jar next to a bin directory with the java executable, otherwise
     * null. The JDK layout (dir/jre/...) is tried before the plain JRE layout (dir/bin, dir/lib).
     */
    private static File validateDir(File dir) {
        boolean went_up = false;
        boolean went_up_2 = false;

        if (relative_path == null) {
            relative_path = "";
        }

        if ((dir == null) || !dir.exists() || !dir.isDirectory()) {
            return null;
        }

        // A .../jre/lib input is lifted to the JDK root so the nested jre check below sees it.
        // went_up_2 then keeps relative_path unchanged, since the input already is the lib
        // directory.
        if (dir.getName().equals("lib")) {
            File parentdir = dir.getParentFile();

            if ((parentdir != null) && parentdir.exists()
                    && parentdir.isDirectory() && parentdir.getName()
                            .equals("jre")) {
                File grandparentdir = parentdir.getParentFile();

                if ((grandparentdir != null) && grandparentdir.exists()
                        && grandparentdir.isDirectory()) {
                    dir = grandparentdir;
                    went_up_2 = true;
                }
            }
        }

        File child = new File(dir, "jre");

        if ((child != null) && child.exists() && child.isDirectory()) {
            File bindir = new File(child, "bin");

            if (bindir.exists() && bindir.isDirectory()) {
                File javaexe = new File(bindir, java_exec);

                if (javaexe.exists() && !javaexe.isDirectory()) {
                    File libdir = new File(child, "lib");

                    if (libdir.exists() && libdir.isDirectory()) {
                        File rtjar = new File(libdir, "rt.jar");
                        File corejar = new File(libdir, "core.jar");

                        if ((rtjar.exists() && !rtjar.isDirectory())
                                || (corejar.exists()
                                        && !corejar.isDirectory())) {
                            // relative_path records the way from the file first given to
                            // validateFile() to the returned lib directory.
                            if (!went_up_2) {
                                if (relative_path.length() > 0) {
                                    relative_path += File.separator + child
                                            .getName() + File.separator + "lib";
                                } else {
                                    relative_path = child.getName()
                                            + File.separator + "lib";
                                }
                            }

                            return libdir;
                        }
                    }
                }
            }
        }

        // A plain .../lib input is lifted to its parent so bin and lib are checked as siblings.
        // went_up keeps relative_path unchanged for the same reason.
        if (dir.getName().equals("lib")) {
            File jredir = dir.getParentFile();

            if ((jredir != null) && jredir.exists() && jredir.isDirectory()) {
                dir = jredir;
                went_up = true;
            }
        }

        File bindir = new File(dir, "bin");

        if (bindir.exists() && bindir.isDirectory()) {
            File javaexe = new File(bindir, java_exec);

            if (javaexe.exists() && !javaexe.isDirectory()) {
                File libdir = new File(dir, "lib");

                if (libdir.exists() && libdir.isDirectory()) {
                    File rtjar = new File(libdir, "rt.jar");
                    File corejar = new File(libdir, "core.jar");

                    if ((rtjar.exists() && !rtjar.isDirectory())
                            || (corejar.exists() && !corejar.isDirectory())) {
                        if (!went_up) {
                            if (relative_path.length() > 0) {
                                relative_path += File.separator + "lib";
                            } else {
                                relative_path = "lib";
                            }
                        }

                        return libdir;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Validate whether or not the given File object contains a valid JVM structure.
     * This helper searches from the file itself up.
     * @param file the File object to check
     * @return the lib directory if valid; otherwise null
     **/
    public static File validateFile(File file) {
        // relative_path is static and reset on every call, so it holds the result of the latest
        // validation only. Each step up adds "..". For example, starting at /opt/jdk/bin/java with
        // a JRE in /opt/jdk/jre, the file and /opt/jdk/bin fail, giving "../..". Then /opt/jdk
        // matches, and the result is /opt/jdk/jre/lib with relative_path "../../jre/lib", using
        // the platform separator.
        relative_path = "";

        if (!file.exists()) {
            return null;
        }

        while (file != null) {
            File dir = validateDir(file);

            if (dir != null) {
                return dir;
            }

            file = file.getParentFile();

            if (relative_path.length() > 0) {
                relative_path += File.separator + "..";
            } else {
                relative_path = "..";
            }
        }

        return null;
    }

    /**
     * Get the path to the bin directory (parallel to the lib directory)
     * @return null if the bin directory cannot be located; otherwise its path
     **/
    public String getBinDir() {
        // bin is looked for as a sibling of the lib directory, e.g. /opt/jdk/jre/bin for
        // /opt/jdk/jre/lib.
        if (this.dir == null) {
            return null;
        }

        if (!this.dir.exists()) {
            return null;
        }

        File jre = this.dir.getParentFile();
        File bin = new File(jre, "bin");

        if (!bin.exists()) {
            return null;
        }

        return bin.getPath();
    }

    /**
     * Get the path of the jre directory (above the lib directory)
     * @return null if the jre directory cannot be located; otherwise its path
     **/
    public String getRootDir() {
        if (this.dir == null) {
            return null;
        }

        if (!this.dir.exists()) {
            return null;
        }

        File jre = this.dir.getParentFile();

        if (jre == null) {
            return null;
        }

        if (!jre.exists()) {
            return null;
        }

        return jre.getPath();
    }

    /**
     * Enable the JVM.
     * Copy bootstrap jar to the ext directory, and set our Bootstrap class
     * as an 'assistive_technology' in accessibility.properties.
     * Raises an EnablerException if it fails.
     */
    public void enable() {
        // An already enabled JVM is left as it is.
        if (this.isEnabled()) {
            return;
        }

        if (dir != null) {
            boolean displayUI = true;

            try {
                // The interactive option chooses between dialogs and console output. If it can't
                // be read, dialogs are used.
                displayUI = OptionManager.getBoolean("rt.interactive");
            } catch (Exception e) {
                displayUI = true;
            }

            File extdir = new File(dir, "ext");

            // A plain file named ext would block mkdir, so it is removed first.
            if (extdir.exists() && !extdir.isDirectory()) {
                extdir.delete();
            }

            if (!extdir.exists()) {
                extdir.mkdir();
            }

            if (extdir.exists() && extdir.isDirectory()) {
                File marker_file = new File(extdir, remove_on_reboot);

                // The marker is left by disable() when files could only be scheduled for deletion
                // at reboot. While it exists, the user is told to reboot and nothing is changed.
                if (marker_file.exists()) {
                    String err = Message.fmt("enabler.reboot_needed",
                            "JVM", this.getName());

                    if (displayUI) {
                        MessageDialog.show(
                                FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),
                                new String[] { err },
                                Message.fmt("enabler.generictitle"),
                                MessageDialog.OK,
                                MessageDialog.ERROR, null, false);

                    } else {
                        System.out.print(err);
                    }

                    return;
                }

                String installpath = FtInstallOptions.getInstallDir();

                if (installpath != null) {
                    File installdir = new File(
                            PluginUtilities.getEnablerInstallDir());

                    if (installdir.exists() && installdir.isDirectory()) {
                        try {
                            copyFile(installdir, extdir,
                                    "rational_ft_bootstrap.jar");

                            // On systems other than Windows, a libboot.so left in ext is removed.
                            if (!OperatingSystem.isWindows()) {
                                File oldlib = new File(extdir, "libboot.so");

                                if (oldlib.exists()) {
                                    oldlib.delete();
                                }
                            }

                            // The jar is copied before the properties file names its class. The
                            // enabled state is cached only after both steps succeed.
                            modifyAccessibilityProperties(dir,
                                    ENABLE_ACCESSIBILITY);
                            EnablerSupport.writeLog(Message.fmt("enabler.success1", path));

                            this.isEnabled = true;
                            this.isEnabledKnown = true;
                        }

                        catch (EnablerException ee) {
                            // A failure to write accessibility.properties is recognised by
                            // comparing the first 20 characters of its message with the same
                            // message formatted with an empty argument. That case is reported and
                            // the JVM stays not enabled; any other EnablerException propagates.
                            if (ee.getMessage().regionMatches(
                                    0, Message
                                            .fmt("enabler.cantwriteaccessibility", ""),
                                    0, 20)) {
                                String[] messageArr = new String[] {
                                        Message.fmt("enabler.cantwritejre1",
                                                this.name, ee.getMessage())
                                };

                                if (!displayUI) {
                                    for (int i = 0; i < messageArr.length; i++) {
                                        System.out.print(messageArr[i]);
                                    }
                                } else {
                                    MessageDialog.show(
                                            FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),
                                            messageArr,
                                            Message.fmt("enabler.cantwritejre2"),
                                            MessageDialog.OK,
                                            MessageDialog.ERROR, null, false);
                                }
                            } else {
                                throw ee;
                            }
                        }
                    } else {
                        throw new EnablerException(Message.fmt("enabler.cantgetinstall"));
                    }
                } else {
                    throw new EnablerException(Message.fmt("enabler.cantgetinstall"));
                }
            } else {
                throw new EnablerException(Message.fmt("enabler.cantfindjre", path));
            }
        } else {
            throw new EnablerException(Message.fmt("enabler.invalidjvmobject"));
        }
    }

    /**
     * Disable the JVM.
     * Remove bootstrap jar if it exists, and delete our Bootstrap class from
     * 'assistive_technologies' in accessibility.properties.
     * Raises an EnablerException if it fails.
     */
    public void disable() {
        if (!isEnabled()) {
            return;
        }

        if (dir != null) {
            boolean displayUI = true;

            try {
                displayUI = OptionManager.getBoolean("rt.interactive");
            } catch (Exception e) {
                displayUI = true;
            }

            // JVMs under OperatingSystem.getDefaultJRE() need confirmation. In a dialog, declining
            // leaves everything unchanged. Without UI the message is printed and disabling goes
            // on.
            if (dir.getPath().startsWith(OperatingSystem.getDefaultJRE())) {
                String[] messageArr = new String[] {
                        Message.fmt("enabler.disable_product_jre")
                };

                if (!displayUI) {
                    for (int i = 0; i < messageArr.length; i++) {
                        System.err.print(messageArr[i]);
                    }
                } else {
                    boolean ret = MessageDialog.show(
                            FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),
                            messageArr,
                            Message.fmt("enabler.generictitle"),
                            MessageDialog.YES_NO,
                            MessageDialog.WARNING, null, false);

                    if (!ret) {
                        return;
                    }
                }
            }

            File extdir = new File(dir, "ext");

            if (extdir.exists() && extdir.isDirectory()) {
                try {
                    // The registration is removed before the jar is deleted. If the properties
                    // file can't be written, the user is told and the jar and cached state stay as
                    // they are.
                    modifyAccessibilityProperties(dir, DISABLE_ACCESSIBILITY);
                }

                catch (EnablerException ee) {
                    if (ee.getMessage().regionMatches(
                            0, Message
                                    .fmt("enabler.cantwriteaccessibility", ""),
                            0, 20)) {
                        String[] messageArr = new String[] {
                                Message.fmt("enabler.cantwritejre3",
                                        this.name, ee.getMessage())
                        };

                        if (!displayUI) {
                            for (int i = 0; i < messageArr.length; i++) {
                                System.err.print(messageArr[i]);
                            }
                        } else {
                            MessageDialog.show(
                                    FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),
                                    messageArr,
                                    Message.fmt("enabler.cantwritejre4"),
                                    MessageDialog.OK,
                                    MessageDialog.ERROR, null, false);
                        }

                        return;
                    } else {
                        throw ee;
                    }
                }

                File jar = new File(extdir, "rational_ft_bootstrap.jar");
                File lib = new File(extdir, bootlib);
                jar.delete();
                lib.delete();

                if (!OperatingSystem.isWindows()) {
                    File oldlib = new File(extdir, "libboot.so");

                    if (oldlib.exists()) {
                        oldlib.delete();
                    }
                }

                boolean removeOnReboot = false;

                // On Windows a file still in ext after delete() is scheduled for deletion at
                // reboot, or failing that at exit of this Java process.
                if (jar.exists() && OperatingSystem.isWindows()) {
                    if (OperatingSystem.deleteFileOnReboot(jar.getPath())) {
                        removeOnReboot = true;
                    } else {
                        jar.deleteOnExit();
                    }
                }

                if (lib.exists() && OperatingSystem.isWindows()) {
                    if (OperatingSystem.deleteFileOnReboot(lib.getPath())) {
                        removeOnReboot = true;
                    } else {
                        lib.deleteOnExit();
                    }
                }

                // The marker makes enable() refuse until a reboot has removed the files. It is
                // itself scheduled for removal at reboot, and any failure creating it is ignored.
                if (removeOnReboot) {
                    File marker = new File(extdir, remove_on_reboot);

                    try {
                        if (marker.createNewFile()) {
                            OperatingSystem.deleteFileOnReboot(marker.getPath());
                        }
                    } catch (Exception e) {
                    }

                    String[] messageArr = new String[] {
                            Message.fmt("enabler.removeonreboot")
                    };

                    if (!displayUI) {
                        for (int i = 0; i < messageArr.length; i++) {
                            System.err.print(messageArr[i]);
                        }
                    } else {
                        MessageDialog.show(
                                FtTools.INSTANCE.getEnabler().getEnablerStaticInstance(),
                                messageArr,
                                Message.fmt("enabler.generictitle"),
                                MessageDialog.OK,
                                MessageDialog.WARNING, null, false);
                    }
                }
            }
        }

        // Also reached when dir is null or ext is missing, so the state is recorded as disabled in
        // those cases too.
        EnablerSupport.writeLog(Message.fmt("enabler.success2", path));
        this.isEnabled = false;
        this.isEnabledKnown = true;
    }

    /**
     * Queries whether or not in the context of JVM information, the JVM is enabled.
     * This means that the bootstrap jar is in the ext directory and that our Bootstrap
     * class is registered in the accessibility.properties in the lib directory.
     *
     * NOTE WELL: once known, the result is cached, so later changes to the things
     * we monitor are not seen.
     * @return true if the JVM is enabled for our bootstrap class; otherwise false
     */
    public boolean isEnabled() {
        // Only enable() and disable() set isEnabledKnown. Until one of them runs, each call checks
        // the file system again. Enabled means the bootstrap jar is a file in ext and the
        // Bootstrap class is found in accessibility.properties.
        if (this.isEnabledKnown) {
            return this.isEnabled;
        }

        this.isEnabled = false;

        if (dir != null) {
            File extdir = new File(dir, "ext");

            if (extdir.exists() && extdir.isDirectory()) {
                File jar = new File(extdir, "rational_ft_bootstrap.jar");

                if (jar.exists() && !jar.isDirectory()) {
                    this.isEnabled = modifyAccessibilityProperties(dir,
                            NOP_ACCESSIBILITY);
                }
            }
        }

        return this.isEnabled;
    }

    /**
     * Retrieves the version of the bootstrap jar enabled under this JVM root, if enabled.
     * @return the version of the enabled bootstrap, if any; otherwise null
     */
    public String getBootstrapVersion() {
        String result = null;

        if (dir != null) {
            File extdir = new File(dir, "ext");

            if (extdir.exists() && extdir.isDirectory()) {
                File jarFile = new File(extdir, "rational_ft_bootstrap.jar");

                if (jarFile.exists()) {
                    result = FileManager.getManifestVersion(jarFile);
                }
            }
        }

        return result;
    }

    /**
     * Verifies the enabled bootstrap jar for this JVM root, if any, matches the one installed
     * with the product.
     * @return true if the enabled version is correct for the installed version of the product; otherwise false
     */
    public boolean verifyBootstrapIntegrity() {
        // A JVM that isn't enabled, or whose install directory or installed jar can't be found,
        // counts as correct. The result is false only when the enabled jar's manifest version is
        // missing or differs.
        boolean correctlyEnabled = true;

        if (isEnabled()) {
            String installpath = FtInstallOptions.getInstallDir();

            if (installpath != null) {
                File installdir = new File(installpath);

                if (installdir.exists() && installdir.isDirectory()) {
                    File bootstrapJar = new File(installdir,
                            "rational_ft_bootstrap.jar");

                    if (bootstrapJar.exists()) {
                        String enabledVersion = getBootstrapVersion();
                        String installedVersion = FileManager.getManifestVersion(bootstrapJar);
                        correctlyEnabled = enabledVersion != null
                                && enabledVersion.equals(installedVersion);
                    }
                }
            }
        }

        return correctlyEnabled;
    }

    /**
     * Copies fromdir/filename to todir/filename through one buffer sized from the file length. A
     * missing source, a read error or a write error throws EnablerException, and an existing
     * target is overwritten.
     */
    private void copyFile(File fromdir, File todir, String filename) {
        File fromfile = new File(fromdir, filename);

        if (!fromfile.exists() || fromfile.isDirectory()) {
            throw new EnablerException(Message.fmt("enabler.cantfindfile",
                    filename));
        }

        byte[] b = new byte[(int) fromfile.length()];

        try (FileInputStream fis = new FileInputStream(fromfile)) {
            fis.read(b);
        } catch (IOException e) {
            throw new EnablerException(Message.fmt("enabler.cantreadfile",
                    filename));
        }

        File tofile = new File(todir, filename);

        try {
            tofile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(tofile)) {
                fos.write(b);
            }
        }

        catch (IOException e) {
            throw new EnablerException(Message.fmt("enabler.cantwritefile",
                    tofile.getPath()));
        }
    }

    /**
     * Reads dir/accessibility.properties and, for ENABLE or DISABLE, rewrites it so that
     * com.bravoria.test.ft.bootstrap.Bootstrap is or is not listed under assistive_technologies.
     * Returns true only if the class name was in the file before any change. NOP_ACCESSIBILITY
     * never writes, which lets isEnabled() probe without side effects.
     */
    private boolean modifyAccessibilityProperties(final File dir, int action) {
        boolean ret = false;
        final File accessibility = new File(dir, "accessibility.properties");
        String contents = null;

        if (accessibility.exists()) {
            int assistIndex;
            // The buffer is sized from the file length and filled by a single read.
            char[] cbuf = new char[(int) accessibility.length()];

            try (FileReader fr = new FileReader(accessibility)) {
                cbuf = java.util.Arrays.copyOf(cbuf, fr.read(cbuf));
            } catch (FileNotFoundException e) {
                throw new EnablerException(Message.fmt("enabler.cantreadaccessibility"));
            } catch (IOException e) {
                throw new EnablerException(Message.fmt("enabler.cantreadaccessibility"));
            }

            String text = new String(cbuf);
            contents = "";
            assistIndex = -1;

            boolean keep_going = true;

            // Finds the first "assistive_technologies=" at the start of a line, either at index 0
            // or right after '\n'. A match in mid-line is moved into contents together with one
            // more character, so the next indexOf goes past it. assistIndex ends up relative to
            // the remaining text, or -1.
            while (keep_going) {
                assistIndex = text.indexOf("assistive_technologies=");

                if ((assistIndex > 0) && (text.charAt(assistIndex - 1) != '\n')) {
                    contents += text.substring(0, assistIndex + 1);
                    text = text.substring(assistIndex + 1, text.length());
                } else {
                    keep_going = false;
                }
            }

            // The class name is searched anywhere in the remaining text, not only inside the
            // assistive_technologies value.
            int bootstrapIndex = text.indexOf(
                    "com.bravoria.test.ft.bootstrap.Bootstrap");

            if (bootstrapIndex == -1) {
                ret = false;

                if (action == ENABLE_ACCESSIBILITY) {
                    // No key line exists, so a new one is appended, separated by CRLF from any
                    // existing text.
                    if (assistIndex == -1) {
                        contents += text.concat((text.length() > 0 ? "\r\n"
                                : "") + "assistive_technologies="
                                + "com.bravoria.test.ft.bootstrap.Bootstrap\r\n");
                    } else {
                        // 23 is the length of "assistive_technologies=", so assistIndex + 23 is
                        // the first character of the value. An empty value ending in CR or LF gets
                        // the class name alone. A non-empty value gets the name and a comma in
                        // front, e.g. "assistive_technologies=foo.Bar" becomes
                        // "assistive_technologies=com.bravoria.test.ft.bootstrap.Bootstrap,foo.Bar".
                        if (text.length() > (assistIndex + 23)) {
                            if ((text.charAt(assistIndex + 23) == '\r')
                                    || (text.charAt(
                                            assistIndex + 23) == '\n')) {
                                contents += (text.substring(0, assistIndex + 23)
                                        + "com.bravoria.test.ft.bootstrap.Bootstrap"
                                        + text.substring(assistIndex + 23,
                                                text.length()));

                            } else {
                                contents += (text.substring(0, assistIndex + 23)
                                        + "com.bravoria.test.ft.bootstrap.Bootstrap,"
                                        + text.substring(assistIndex + 23,
                                                text.length()));
                            }
                        } else {
                            // The key is the last thing in the file, so the name is appended
                            // followed by CRLF.
                            contents += (text.substring(0, assistIndex + 23)
                                    + "com.bravoria.test.ft.bootstrap.Bootstrap\r\n");
                        }
                    }
                } else {
                    contents += text;
                }
            } else {
                ret = true;

                if (action == DISABLE_ACCESSIBILITY) {
                    // 40 is the length of "com.bravoria.test.ft.bootstrap.Bootstrap". The name is
                    // cut out together with a comma directly after it, so
                    // "...=com.bravoria.test.ft.bootstrap.Bootstrap,foo.Bar" becomes
                    // "...=foo.Bar".
                    if (text.length() > (bootstrapIndex + 40)) {
                        if (text.charAt(bootstrapIndex + 40) == ',') {
                            if (text.length() > bootstrapIndex + 41) {
                                contents += (text.substring(0, bootstrapIndex)
                                        + text.substring(bootstrapIndex + 41,
                                                text.length()));
                            } else {
                                contents += (text.substring(0, bootstrapIndex));
                            }
                        } else {
                            contents += (text.substring(0, bootstrapIndex)
                                    + text.substring(bootstrapIndex + 40,
                                            text.length()));
                        }
                    } else {
                        contents += text.substring(0, bootstrapIndex);
                    }
                } else {
                    contents += text;
                }
            }
        } else {
            // With no file, ENABLE creates one holding just the Bootstrap entry, and DISABLE
            // writes an empty file.
            if (action == ENABLE_ACCESSIBILITY) {
                contents = "assistive_technologies="
                        + "com.bravoria.test.ft.bootstrap.Bootstrap\r\n";
            } else {
                contents = "";
            }

            ret = false;
        }

        // A write failure is reported with the "enabler.cantwriteaccessibility" message, which
        // enable() and disable() recognise by its first 20 characters.
        if (action != NOP_ACCESSIBILITY) {
            try (FileWriter fw = new FileWriter(accessibility)) {
                fw.write(contents);
            }

            catch (IOException e) {
                throw new EnablerException(Message.fmt("enabler.cantwriteaccessibility",
                        e.getMessage()));
            }
        }

        return ret;
    }

    /**
     * Never returns false: a null or empty name throws InvalidJVMException, so the JVM(String)
     * constructor rejects it.
     */
    private static boolean isValidName(String name) {
        if ((name == null) || (name.length() == 0)) {
            throw new InvalidJVMException(Message.fmt("jvm.no_name"));
        }

        return true;
    }

    /**
     * Convert the JVM to a String value.
     * @return the String conversion
     **/
    public String toString() {
        StringBuffer buf = new StringBuffer("JVM");

        if (this.name != null) {
            // getName() without a list never derives a name, so toString() changes nothing.
            buf.append(" name=" + this.getName());
        }

        if (path != null) {
            buf.append(" path=" + path);
        }

        if (runCommand != null) {
            buf.append(" runCommand=" + runCommand);
        }

        if (runOptions != null) {
            buf.append(" runOptions=" + runOptions);
        }

        return buf.toString();
    }
}
