// Stand-in for the game (stubs/): a key binding, named by the key it is bound to.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public final class KeyMapping {

    private final String key;

    public KeyMapping(String key) {
        this.key = key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(key);
    }
}
