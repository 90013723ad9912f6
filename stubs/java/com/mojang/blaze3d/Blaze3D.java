// Stand-in for the game (stubs/): asking the platform to open a path prints that path.
package com.mojang.blaze3d;

import java.nio.file.Path;

public final class Blaze3D {

    private Blaze3D() {}

    public static void openPath(Path path) {
        System.out.println("open " + path);
    }
}
