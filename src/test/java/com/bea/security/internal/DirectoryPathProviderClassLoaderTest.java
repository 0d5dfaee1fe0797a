/*
 * Checks that DirectoryPathProviderClassLoader loads classes and resources both from jars given at
 * construction and from jars added later. A helper compiles a one-class source with the system
 * Java compiler, so the test needs a JDK. The helper then packs that class and a small text
 * resource into a jar in a temporary directory. The test loads and instantiates classes through
 * the loader and reads a resource back from it.
 */
package com.bea.security.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryPathProviderClassLoaderTest
{
    @TempDir
    Path dir;

    private File jar(String name, String className, String source, String resource) throws Exception
    {
        Path src = dir.resolve(className + ".java");
        Files.writeString(src, source);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The sources declare package plugin, so -d places the class file at plugin/<name>.class
        // under the temporary directory, the path read back below.
        assertEquals(0, javac.run(null, null, null, "-d", dir.toString(), src.toString()));
        File jar = dir.resolve(name).toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("plugin/" + className + ".class"));
            out.write(Files.readAllBytes(dir.resolve("plugin/" + className + ".class")));
            out.putNextEntry(new JarEntry(resource));
            // The resource text names its jar, so a read can tell which jar served it: "in
            // second.jar" for the second.
            out.write(("in " + name).getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    @Test
    void loadsClassesAndResourcesFromRegisteredJars() throws Exception
    {
        File first = jar("first.jar", "Hello", "package plugin; public class Hello { public String toString() { return \"hello\"; } }", "plugin/first.txt");
        File second = jar("second.jar", "Later", "package plugin; public class Later { }", "plugin/second.txt");

        DirectoryPathProviderClassLoader loader = new DirectoryPathProviderClassLoader(new File[] {first}, getClass().getClassLoader());
        loader.addJar(second);

        Class<?> hello = loader.loadClass("plugin.Hello");
        // The parent loader cannot see plugin classes, so this loader must define the class
        // itself, and the code source must point at the jar that held it.
        assertSame(loader, hello.getClassLoader());
        assertEquals("hello", hello.getDeclaredConstructor().newInstance().toString());
        assertTrue(hello.getProtectionDomain().getCodeSource().getLocation().toString().contains("first.jar"));
        // A second load returns the same Class, so the loader does not define it twice.
        assertSame(hello, loader.loadClass("plugin.Hello"));
        assertSame(loader, loader.loadClass("plugin.Later").getClassLoader());

        URL url = loader.getResource("plugin/second.txt");
        assertNotNull(url);
        try (InputStream in = url.openStream()) {
            assertEquals("in second.jar", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("plugin.Missing"));
    }
}
