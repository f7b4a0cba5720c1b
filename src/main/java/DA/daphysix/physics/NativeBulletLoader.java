/*
 * Picks the BulletJme native build that matches the JVM's OS and CPU, copies it from the classpath
 * into a new temporary directory, and has the jME native loader load it from there. All failures
 * become IllegalStateException.
 */
package DA.daphysix.physics;

import com.jme3.system.NativeLibraryLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Extracts the bundled BulletJme library for the current JVM platform and loads it. */
final class NativeBulletLoader {
    /**
     * A strong static reference keeps this logger, and the level set on it, from being garbage
     * collected.
     */
    private static final Logger BODY_LOG = Logger.getLogger("com.jme3.bullet.objects.PhysicsRigidBody");
    private NativeBulletLoader() {}

    static void load() {
        // Only warnings and above from the rigid body logger.
        BODY_LOG.setLevel(Level.WARNING);
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Only these arch strings count as 64-bit; anything else ends at the check below.
        boolean arm = arch.equals("aarch64") || arch.equals("arm64");
        boolean x64 = arch.equals("amd64") || arch.equals("x86_64");
        String platform;
        String file;

        if (os.contains("mac") || os.contains("darwin")) {
            platform = arm ? "MacOSX_ARM64" : "MacOSX64";
            file = "libbulletjme.dylib";
        } else if (os.contains("win") && x64) {
            platform = "Windows64";
            file = "bulletjme.dll";
        } else if (os.contains("linux")) {
            platform = arm ? "Linux_ARM64" : "Linux64";
            file = "libbulletjme.so";
        } else {
            throw new IllegalStateException("Unsupported Bullet platform: " + os + "/" + arch);
        }
        // This runs after the OS choice, so an unrecognized arch on macOS or Linux is still
        // refused.
        if (!arm && !x64) throw new IllegalStateException("64-bit Java required: " + arch);

        // For example, Linux on amd64 gives "/natives/Linux64ReleaseSp_libbulletjme.so".
        String resource = "/natives/" + platform + "ReleaseSp_" + file;
        try (InputStream in = NativeBulletLoader.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Missing bundled library " + resource);
            Path dir = Files.createTempDirectory("daphysix-21.1.0-");
            Path target = dir.resolve(platform + "ReleaseSp_" + file);
            // deleteOnExit deletes in reverse order of registration, so registering the directory
            // first lets the file be removed before its directory.
            dir.toFile().deleteOnExit();
            target.toFile().deleteOnExit();
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            // The loader is pointed at the directory with the same Release/Sp flavor used in the
            // file name; a false result is turned into a failure.
            if (!NativeLibraryLoader.loadLibbulletjme(true, dir.toFile(), "Release", "Sp"))
                throw new IOException("Bullet native loader rejected " + target);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot extract " + resource, e);
        }
    }
}
