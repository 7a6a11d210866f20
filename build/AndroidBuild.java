/*
 * Reads lists of AAR paths from target/aar-main.txt and target/aar-test.txt, unpacks each AAR once
 * under target/aar, and copies the .class entries of its classes.jar and of the jars in its libs
 * folder into classes or test-classes. For main-scope AARs it also patches their values XML,
 * collects their res folders, and adds to the extra packages the manifest package of each AAR
 * whose R.txt is not empty. A single aapt run then writes the R sources and the resource package,
 * and gcc builds a shared library against the running JDK's headers. The static base and target
 * are set at the start of main and used by everything after it, and any failing tool stops the
 * build through run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven at generate-sources (JDK only): unpacks the AARs that Maven resolved,
 * puts their classes on the class path, runs Debian's aapt over the app's and the AARs'
 * resources to make R classes and target/resources.ap_, and builds the app's JNI library.
 * Arguments: project folder, extra R packages (colon separated).
 */
public class AndroidBuild {
    /**
     * Project folder and its target folder, set first in main; every later path is resolved from
     * them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // Kept as a mutable copy because AAR packages are appended below; a second argument with
        // no ':' gives a one-element list.
        List<String> extra = new ArrayList<>(List.of(args[1].split(":")));
        List<String> resDirs = new ArrayList<>();
        // Test-scope AARs contribute only classes, because the res and package steps below are
        // skipped for any scope other than main.
        for (String scope : new String[] {"main", "test"}) {
            Path list = target.resolve("aar-" + scope + ".txt");
            // A scope without a list file is skipped, so a project with no test AARs needs no test
            // list.
            if (!Files.exists(list)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            // The list is one line of paths joined by the platform path separator; trim drops the
            // trailing newline, and blank pieces are skipped.
            for (String aar : Files.readString(list).trim().split(File.pathSeparator)) {
                if (aar.isBlank()) continue;
                // The folder name is the file name with ".aar" removed, e.g. /repo/core-1.2.aar
                // gives target/aar/core-1.2.
                String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
                Path dir = target.resolve("aar").resolve(name);
                // An AAR is unpacked only when its folder is missing, so later runs reuse whatever
                // is already there.
                if (!Files.exists(dir)) unzip(Files.newInputStream(Paths.get(aar)), dir, null);
                Files.createDirectories(classes);
                Path jar = dir.resolve("classes.jar");
                // Only .class entries are copied, so META-INF and other jar contents stay out of
                // the class folder; a later jar overwrites a same-named class from an earlier one.
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, e -> e.endsWith(".class"));
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                    for (Path l : s.collect(Collectors.toList()))
                        unzip(Files.newInputStream(l), classes, e -> e.endsWith(".class"));
                }
                if (!scope.equals("main")) continue;
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    // fixValues edits the unpacked files in place, so aapt below reads the
                    // rewritten forms.
                    fixValues(res);
                    resDirs.add(res.toString());
                }
                Path rtxt = dir.resolve("R.txt");
                // The package is added at most once, and only for AARs with a non-empty R.txt; the
                // manifest is then read and must exist.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find() && !extra.contains(m.group(1))) extra.add(m.group(1));
                }
            }
        }
        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        // -m with -J writes R sources into rOut, -F writes the packaged resources, and
        // --auto-add-overlay lets the AAR -S folders added later bring resources that the app's
        // own res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--min-sdk-version", "26", "--target-sdk-version", "34",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", target.resolve("resources.ap_").toString(), "-J", rOut.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Assets are passed only when the folder exists.
        if (Files.isDirectory(base.resolve("src/main/assets")))
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        for (String r : resDirs) cmd.addAll(List.of("-S", r));
        // Each collected package gets its own R class, and the list is joined back with ':'.
        cmd.addAll(List.of("--extra-packages", String.join(":", extra)));
        run(cmd);
        Path jni = target.resolve("jni");
        Files.createDirectories(jni);
        String javaHome = System.getProperty("java.home");
        // JNI headers come from the JDK running this build, from include and include/linux under
        // java.home.
        run(List.of("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                "-o", jni.resolve("libnative-lib.so").toString(),
                base.resolve("src/main/cpp/native-lib.c").toString()));
    }

    /**
     * Decides by entry name whether unzip copies an entry; unzip takes every file when the Filter
     * is null.
     */
    interface Filter { boolean take(String entry); }

    /**
     * Copies each non-directory entry that the filter accepts to dir resolved with the entry's
     * path, creating parent folders and replacing existing files; the stream is closed when the
     * loop ends.
     */
    static void unzip(InputStream in, Path dir, Filter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (filter != null && !filter.take(e.getName()))) continue;
                // normalize folds any '.' and '..' segments in the entry name before the target
                // path is used.
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Files.copy reads the ZipInputStream only to the end of the current entry, which
                // lets getNextEntry move on to the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the two AAPT2-only forms that aapt v1 rejects. */
    static void fixValues(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Picks .xml files whose parent folder name starts with "values", e.g. values or
            // values-v21, anywhere under res.
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                String x = Files.readString(f, StandardCharsets.UTF_8);
                // Turns <id name="x"/> into <item type="id" name="x"/>, and drops format from
                // android: attrs in either attribute order, e.g. <attr format="color"
                // name="android:textColor" becomes <attr name="android:textColor".
                String y = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
                // Only changed files are written, so a rerun over files that are already fixed
                // writes nothing.
                if (!x.equals(y)) Files.writeString(f, y, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Starts the command sharing this process's stdin, stdout and stderr, waits for it, and throws
     * with the whole command line on a non-zero exit.
     */
    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
