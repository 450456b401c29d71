// Stand-in for the GarreTix AR engine's base loader. The engine's native libraries are not part
// of this project, so loading its base library from so_lib_dir fails as it would on a device
// without them (UnsatisfiedLinkError).
package cn.garretix.engine;

import java.io.File;

public class GarreTix {

    public static void loadLibraries(String so_lib_dir) {
        System.load(new File(so_lib_dir, "libGarreTix.so").getAbsolutePath());
    }
}
