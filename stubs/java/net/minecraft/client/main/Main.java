// Stand-in for the game's start (stubs/): the host's part and no more. It opens the pause menu, then reads commands
// from standard input, one a line, until the input ends:
//   frame              run the main thread's tasks, then draw the current screen (each widget and draw call printed)
//   click X Y [BUTTON] click at GUI coordinates (button 0 left, 1 right); the mouse stays there
//   press LABEL        click the centre of the visible widget with that label
//   key CODE           press a key by GLFW code (256 Escape, 261 Delete, 262 Right, 263 Left, 266 Page Up, ...)
//   scroll DY          turn the wheel at the mouse
//   wait MS            sleep
//   player UUID        a player joins: one PlayerInfo and one SkinManager lookup, whose capes each frame prints
// Options: --gameDir DIR (run), --lang CODE (en_us), --width and --height of the window in pixels (854x480, GUI scale 2).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

public final class Main {

    private record Player(UUID id, PlayerInfo info, Supplier<PlayerSkin> lookup) {}

    private Main() {}

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) return args[i + 1];
        }
        return fallback;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Minecraft minecraft = new Minecraft(new File(option(args, "--gameDir", "run")), option(args, "--lang", "en_us"),
                new Window(Integer.parseInt(option(args, "--width", "854")),
                        Integer.parseInt(option(args, "--height", "480")), 2));
        minecraft.setScreen(new PauseScreen(true));
        List<Player> players = new ArrayList<>();
        double mouseX = 0;
        double mouseY = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            Screen screen = minecraft.screen;
            switch (words[0]) {
                case "frame" -> {
                    minecraft.runTasks();
                    screen = minecraft.screen;
                    System.out.println(screen == null ? "screen none" : "screen \"" + screen.getTitle().getString() + "\"");
                    if (screen != null) screen.render(new GuiGraphics(), (int) mouseX, (int) mouseY, 0);
                    System.out.println("textures " + minecraft.getTextureManager().ids());
                    for (Player player : players) {
                        var cape = player.info().getSkin().capeTexture();
                        var newer = player.lookup().get().cape();
                        System.out.println("cape " + player.id() + " PlayerInfo " + (cape == null ? "none" : cape));
                        System.out.println("cape " + player.id() + " SkinManager " + (newer == null ? "none" : newer.id()));
                    }
                }
                case "click" -> {
                    mouseX = Double.parseDouble(words[1]);
                    mouseY = Double.parseDouble(words[2]);
                    if (screen != null) screen.mouseClicked(mouseX, mouseY, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                }
                case "press" -> {
                    String label = line.trim().substring("press".length()).trim();
                    AbstractWidget target = null;
                    for (var child : screen == null ? List.of() : screen.children()) {
                        if (child instanceof AbstractWidget widget && widget.visible
                                && widget.getMessage().getString().equals(label)) target = widget;
                    }
                    if (target == null) {
                        System.out.println("no button \"" + label + "\"");
                    } else {
                        mouseX = target.getX() + target.getWidth() / 2;
                        mouseY = target.getY() + target.getHeight() / 2;
                        screen.mouseClicked(mouseX, mouseY, 0);
                    }
                }
                case "key" -> {
                    if (screen != null) screen.keyPressed(Integer.parseInt(words[1]), 0, 0);
                }
                case "scroll" -> {
                    if (screen != null) screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[1]));
                }
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                case "player" -> {
                    GameProfile profile = new GameProfile(UUID.fromString(words[1]));
                    players.add(new Player(profile.id(), new PlayerInfo(profile, false),
                            minecraft.getSkinManager().createLookup(profile, true)));
                }
                default -> System.out.println("unknown command " + words[0]);
            }
        }
    }
}
