import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper: extracts the classes.jar of every AAR in a folder into a class folder, since Maven
 * puts no AAR on a class path. Arguments: the AAR folder, the class folder.
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[1]);
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) {
                    continue;
                }
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                        Path target = out.resolve(entry.getName()).normalize();
                        if (entry.isDirectory() || !target.startsWith(out) || entry.getName().startsWith("META-INF")) {
                            continue;
                        }
                        Files.createDirectories(target.getParent());
                        Files.copy((InputStream) jar, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
