// Stand-in for the game (stubs/): a mouse click in GUI coordinates; button 0 is left, 1 right.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
