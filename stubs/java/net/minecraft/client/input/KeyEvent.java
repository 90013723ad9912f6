// Stand-in for the game (stubs/): a key press, with its GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
