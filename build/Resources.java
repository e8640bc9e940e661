/*
 * Builds the Android resources for the Maven build and its tests. It goes through every .aar in
 * target/aars in sorted order, unpacks each one and adds what it finds to a single aapt command.
 * It collects a library's resource folder as an extra -S argument and its manifest package as an
 * --extra-packages entry, and extracts its class files straight into target/classes. aapt runs
 * only after every library has been added. Once aapt succeeds, the properties file is written,
 * pointing the tests at the manifest and the resource package.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (generate-sources), with the project folder as its argument. It unpacks
 * every AAR that Maven copied to target/aars: its classes (and libs/*.jar) into target/classes,
 * its res/ beside it; then Debian's aapt makes R for the app and every library, and the resource
 * APK that Robolectric loads, named in test_config.properties.
 */
public class Resources {
    /**
     * A whitespace must come before package=, so a longer attribute name that merely ends in
     * "package" does not match. Group 1 is the value; for example, ` package="a.b"` gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("\\spackage=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // args[0] is required, and the path is made absolute so that every path given to aapt or
        // written to the properties file names the same place wherever it is read from.
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        // The app's own res folder comes first and library folders are added after it;
        // --auto-add-overlay lets those later folders add resources the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // Holds the packages joined by colons, each followed by one, e.g. "a.b:c.d:". It stays
        // empty if no manifest matched.
        StringBuilder packages = new StringBuilder();
        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            // Sorting keeps the order of the -S folders, the packages and any overwritten class
            // files the same from run to run.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // An archive foo.aar unpacks to target/aars/foo.aar.d, and entries keep their res/
            // prefix, so its resources land in foo.aar.d/res.
            Path dir = target.resolve("aars").resolve(aar.getFileName() + ".d");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : zip.stream().toList()) {
                    String name = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (name.startsWith("res/")) {
                        copy(zip.getInputStream(entry), dir.resolve(name));
                    }
                    else if (name.equals("AndroidManifest.xml")) {
                        // The manifest is read whole as UTF-8 text, and only the first match is
                        // used.
                        Matcher m = PACKAGE.matcher(new String(zip.getInputStream(entry).readAllBytes(),
                                StandardCharsets.UTF_8));
                        if (m.find()) {
                            packages.append(m.group(1)).append(':');
                        }
                    }
                    else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(entry), classes);
                    }
                }
            }
            // Only unpacked library resources are patched; the app's own res folder is left as it
            // is, and an archive without res adds no -S.
            if (Files.isDirectory(dir.resolve("res"))) {
                fixValues(dir.resolve("res"));
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
        }
        Path rSources = Files.createDirectories(target.resolve("generated-sources/r"));
        Path resourceApk = target.resolve("resources.ap_");
        // --extra-packages makes aapt also write an R class for each library package, so library
        // code finds its ids.
        command.addAll(List.of("--extra-packages", packages.toString(), "-J", rSources.toString(),
                "-F", resourceApk.toString()));
        // inheritIO sends aapt's output to the build log, and a non-zero exit stops the build with
        // an exception.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // This is reached only after aapt succeeded, and the app's own manifest is written as the
        // merged one.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + resourceApk + "\n");
    }

    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        // try (in) closes the entry stream after copying, and Files.write replaces any existing
        // file.
        try (in) {
            Files.write(to, in.readAllBytes());
        }
    }

    /**
     * Only .class entries are kept, so other entries in a nested jar, such as its manifest, are
     * dropped.
     */
    private static void unjar(InputStream in, Path to) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                    Path file = to.resolve(entry.getName());
                    Files.createDirectories(file.getParent());
                    // On a ZipInputStream, readAllBytes stops at the end of the current entry.
                    Files.write(file, jar.readAllBytes());
                }
            }
        }
    }

    /**
     * aapt 10 refuses {@code <id name="…"/>} and knows no android:lStar (newer than its framework),
     * so both are rewritten to forms it takes, keeping the R names that the libraries use.
     */
    private static void fixValues(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            // Matching on the parent folder's name also takes qualified folders such as values-v21
            // or values-night.
            for (Path file : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(file);
                // For example, `<id name="x" />` becomes `<item type="id" name="x"/>`; the lStar
                // line is replaced only when it matches exactly.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>");
                // Unchanged files are not rewritten, so their modification times stay as they
                // were.
                if (!fixed.equals(text)) {
                    Files.writeString(file, fixed);
                }
            }
        }
    }
}
