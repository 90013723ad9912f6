// Stand-in for the game (stubs/): the 1.21.1 name of a namespaced id.
package net.minecraft.resources;

public final class ResourceLocation extends Identifier {

    private ResourceLocation(String namespace, String path) {
        super(namespace, path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
