// Stand-in for the game (stubs/): a named way of drawing; nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
