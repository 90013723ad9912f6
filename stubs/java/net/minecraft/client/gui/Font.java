// Stand-in for the game (stubs/): a font whose every character is 6 GUI units wide and 9 high.
package net.minecraft.client.gui;

public final class Font {

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int width) {
        int fits = Math.min(text.codePointCount(0, text.length()), Math.max(0, width / 6));
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }
}
