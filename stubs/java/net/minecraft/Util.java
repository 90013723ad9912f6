// Stand-in for the game (stubs/): the 1.21.1 way to ask the platform to open a path, which prints it.
package net.minecraft;

import com.mojang.blaze3d.Blaze3D;

import java.nio.file.Path;

public final class Util {

    private static final Platform PLATFORM = new Platform();

    private Util() {}

    public static Platform getPlatform() {
        return PLATFORM;
    }

    public static final class Platform {

        public void openPath(Path path) {
            Blaze3D.openPath(path);
        }
    }
}
