// Build step, run by pom.xml before Kotlin and javac: brings React Native's AAR from its npm tarball,
// puts the classes of every AAR of the build on the class path (target/classes), and has Debian's aapt
// make the R classes and target/resources.ap_ from the app's res and every AAR's res, as an Android build would.
// Usage: java build/Prepare.java <target dir> <react-native version> <react-native-webview version> <R packages>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every step runs in sequence in main: fetch the React Native AAR and the webview sources, patch
 * one webview source file, unpack the classes of every AAR in target/aars, then run one aapt
 * command; any failing step throws and stops the build.
 */
public class Prepare {
    /**
     * Given to aapt with -I so that references to Android framework resources in the app's and the
     * AARs' res can be resolved.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The args in order are the target dir, the React Native version, the webview version, and
        // the R packages joined by ":".
        Path target = Paths.get(args[0]);
        Path aars = target.resolve("aars");
        Files.createDirectories(aars);
        Path npm = target.resolve("npm");
        Files.createDirectories(npm);

        Path rnAar = aars.resolve("react-native-" + args[1] + ".aar");
        // The AAR stays in target/aars between builds, so npm and tar run only when the file for
        // this version is absent.
        if (!Files.exists(rnAar)) {
            Path tgz = npmPack(npm, "react-native", args[1]);
            String inner = "package/android/com/facebook/react/react-native/" + args[1] + "/react-native-" + args[1] + ".aar";
            // Only the AAR entry is extracted; npm tarballs put their contents under "package/".
            run(npm, "tar", "xzf", tgz.getFileName().toString(), inner);
            Files.copy(npm.resolve(inner), rnAar);
        }
        Path webview = target.resolve("webview");
        // The sources are kept once present, so args[2] takes effect only when target/webview does
        // not exist yet.
        if (!Files.exists(webview)) {
            Path tgz = npmPack(npm, "react-native-webview", args[2]);
            run(npm, "tar", "xzf", tgz.getFileName().toString(), "package/android/src/main");
            Files.move(npm.resolve("package/android/src/main"), webview);
        }
        // Robolectric's android-all has WebChromeClient's hidden 3-argument openFileChooser as public,
        // so the library's protected override of it must be public to compile.
        Path manager = webview.resolve("java/com/reactnativecommunity/webview/RNCWebViewManager.java");
        // The file is rewritten on every build; once it has been patched the text is no longer
        // found and is written back unchanged.
        String managerSource = new String(Files.readAllBytes(manager), "UTF-8").replace(
                "protected void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture)",
                "public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture)");
        Files.write(manager, managerSource.getBytes("UTF-8"));

        // Every build starts from empty class folders, so that no class of a file left out survives from an earlier build.
        Path classes = target.resolve("classes");
        deleteTree(classes);
        deleteTree(target.resolve("kotlin-classes"));
        Path resRoot = target.resolve("aar-res");
        // A mutable copy, because the package of each AAR's manifest is appended below.
        List<String> packages = new ArrayList<>(Arrays.asList(args[3].split(":")));
        // -m puts R.java in package folders under -J, and --auto-add-overlay lets later -S folders
        // add resources the earlier ones lack. aapt takes the first match from left to right, so
        // the app's src/main/res comes first and overrides the AARs.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res", "-A", "src/main/assets"));
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorting fixes the order, both for classes with the same name (the later AAR wins)
            // and for the order of the -S folders.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = resRoot.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // The entry name keeps its "res/" prefix, so files land in
                        // aar-res/<name>/res, the folder checked after the loop.
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] bytes = zip.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // Debian's aapt rejects <id name=.../> in values: the same id as an <item>.
                            String text = new String(bytes, "UTF-8").replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                            bytes = text.getBytes("UTF-8");
                        }
                        Files.write(out, bytes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        // Only the first package attribute is used, and duplicates are skipped;
                        // each listed package gets its own R class via --extra-packages.
                        if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    }
                }
            }
            if (Files.isDirectory(res.resolve("res"))) {
                command.add("-S");
                command.add(res.resolve("res").toString());
            }
        }
        // The webview's res is added after every AAR, so it has the lowest priority.
        if (Files.isDirectory(webview.resolve("res"))) {
            command.add("-S");
            command.add(webview.resolve("res").toString());
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // An empty args[3] splits to [""], which this removes.
        packages.removeIf(String::isEmpty);
        command.addAll(Arrays.asList("-I", FRAMEWORK_RES, "--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // This runs from the working directory, because the src/main paths in the command are
        // relative, so the build must start at the project root.
        run(Paths.get("."), command.toArray(new String[0]));
    }

    static Path npmPack(Path dir, String name, String version) throws Exception {
        run(dir, "npm", "pack", "--silent", name + "@" + version);
        // The name is built from the version string as given, so the version must be exact for the
        // file to exist.
        return dir.resolve(name + "-" + version + ".tgz");
    }

    static void unzipJar(InputStream in, Path into) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF is skipped so that the manifests and signatures of different jars do not
            // overwrite one another.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = into.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every child before its parent folder, so each folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void run(Path dir, String... command) throws Exception {
        // inheritIO sends the tool's output to the build log, and a non-zero exit code fails with
        // the full command.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}
