// Usage: java -cp asm.jar:asm-commons.jar:asm-tree.jar Relocate.java <outDir> <in.jar>...
// androidx.lifecycle/androidx.arch.core 2.0.0 are android.arch.lifecycle/core 1.1.1 renamed; map them back to the
// android.arch.* names Support Library 28.0.0 was compiled against (plus androidx.annotation -> android.support.annotation).
import java.io.InputStream;
import java.nio.file.*;
import java.util.Enumeration;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Copies every class from the given jars into outDir with package names rewritten through ASM.
 * Each class is read, passed through a ClassRemapper that uses the prefix rules, and written under
 * its renamed path. References inside a class are renamed along with the class's own name.
 */
public class Relocate {
    /**
     * Rules are checked in order and the first matching prefix wins. Names are in internal slash
     * form, so androidx/lifecycle/Foo becomes android/arch/lifecycle/Foo.
     */
    static final String[][] RULES = {
        {"androidx/lifecycle/", "android/arch/lifecycle/"},
        {"androidx/arch/core/", "android/arch/core/"},
        {"androidx/annotation/", "android/support/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // A name with no matching prefix, such as java/lang/Object, comes back unchanged.
                for (String[] r : RULES) if (name.startsWith(r[0])) return r[1] + name.substring(r[0].length());
                return name;
            }
        };
        for (int i = 1; i < args.length; i++) {
            try (ZipFile zip = new ZipFile(args[i])) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    // Resources, META-INF entries (including versioned copies of classes) and
                    // module descriptors are not copied.
                    if (!name.endsWith(".class") || name.startsWith("META-INF/") || name.endsWith("module-info.class")) continue;
                    byte[] bytes;
                    try (InputStream in = zip.getInputStream(entry)) { bytes = in.readAllBytes(); }
                    // Flags 0 recompute nothing, which works here because renaming changes no
                    // stack depths or local counts.
                    ClassWriter cw = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(cw, remapper), 0);
                    // Dropping the six characters of ".class" gives the internal name, so
                    // androidx/annotation/NonNull.class is written as
                    // android/support/annotation/NonNull.class. A later jar holding the same class
                    // overwrites the earlier one.
                    Path target = out.resolve(remapper.map(name.substring(0, name.length() - 6)) + ".class");
                    Files.createDirectories(target.getParent());
                    Files.write(target, cw.toByteArray());
                }
            }
        }

    }
}
