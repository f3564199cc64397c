/*
 * Build step (JDK only), run by Maven in generate-sources: puts each AAR's classes.jar contents
 * into target/classes, packages the manifest, res and assets (with the AARs' res) into
 * target/resources.apk with Debian's aapt, generating an R class for every package, and writes
 * the test config through which Robolectric finds the APK and the manifest.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prepare {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-I", FRAMEWORK, "-F", "target/resources.apk", "-J", "target/generated-sources/r"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) {
            command.addAll(List.of("-A", "src/main/assets"));
        }
        List<String> packages = new ArrayList<>();
        File[] aars = target.resolve("aars").toFile().listFiles((dir, name) -> name.endsWith(".aar"));
        Arrays.sort(aars == null ? new File[0] : aars);
        for (File aar : aars == null ? new File[0] : aars) {
            Path res = target.resolve("aar-res").resolve(aar.getName()).resolve("res");
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    if (entry.getName().equals("classes.jar")) {
                        unzip(zip.getInputStream(entry), classes);
                    } else if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        Path out = res.getParent().resolve(entry.getName());
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                        hasRes = true;
                    } else if (entry.getName().equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find() && !packages.contains(m.group(1))) {
                            packages.add(m.group(1));
                        }
                    }
                }
            }
            if (hasRes) {
                command.addAll(List.of("-S", res.toString()));
            }
        }
        if (!packages.isEmpty()) {
            command.addAll(List.of("--extra-packages", String.join(":", packages)));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=target/resources.apk\n"
                + "android_merged_manifest=src/main/AndroidManifest.xml\n"
                + "android_custom_package=com.pridanix\n");
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            Path out = dir.resolve(entry.getName()).normalize();
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || !out.startsWith(dir)) {
                continue;
            }
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
