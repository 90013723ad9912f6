// Stand-in for the game (stubs/): the live textures by id. Used on the main thread only.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class TextureManager {

    private final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    /** Keeps the texture under the id, closing the one it replaces. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The ids of the live textures, oldest first. */
    public Set<Identifier> ids() {
        return textures.keySet();
    }
}
