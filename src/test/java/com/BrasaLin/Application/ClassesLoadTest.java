/*
 * Walks the directory that holds Main's compiled classes, loads and initialises every class found,
 * and fails with the list of those whose loading threw.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every class of the build loads: no static initializer (such as a string table's) throws. */
class ClassesLoadTest {
    @Test
    void everyClassInTheBuildLoads() throws Exception {
        // The code source of Main is taken as the root of the compiled classes; relativising each
        // file against it gives the class's package path.
        Path classes = Paths.get(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> failed = new ArrayList<>();
        int loaded = 0;
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                // A file com/x/A$B.class, for example, becomes com.x.A$B, the binary name
                // Class.forName takes.
                String name = classes.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                try {
                    // Passing true asks for the class to be initialised, so its static
                    // initialisers run here.
                    Class.forName(name, true, getClass().getClassLoader());
                    loaded++;
                } catch (Throwable t) {
                    failed.add(name + ": " + t);
                }
            }
        }
        assertTrue(failed.isEmpty(), failed.size() + " of " + (loaded + failed.size()) + " classes fail to load:\n" + String.join("\n", failed));
    }
}
