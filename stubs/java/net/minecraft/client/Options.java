// Stand-in for the game (stubs/): the options the mod reads.
package net.minecraft.client;

public final class Options {

    public final KeyMapping keyScreenshot = new KeyMapping("F2");
}
