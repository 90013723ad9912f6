// Stand-in for the game's authlib (stubs/): a player's profile, as far as the mod asks for it.
package com.mojang.authlib;

import java.util.UUID;

public final class GameProfile {

    private final UUID id;

    public GameProfile(UUID id) {
        this.id = id;
    }

    /** The 1.21.1 form. */
    public UUID getId() {
        return id;
    }

    /** The newer form. */
    public UUID id() {
        return id;
    }
}
