package fun.dalrotix;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The stand-in game started through the stand-in loader in a JVM of its own, as the README starts it. */
final class Game implements AutoCloseable {

    /**
     * A wait of 0 costs nothing, so its echo marks the end of a batch's output.
     */
    private static final String END = "wait 0";

    private final Process process;
    private final BufferedWriter in;
    private final BufferedReader out;

    /** {@code api} points the mod's cape API at this machine, or is null. */
    Game(String loader, Path gameDir, String api, String... args) throws IOException {
        // Uses the running JVM's java binary. The class path prefers the one Surefire passes to
        // tests and falls back to java.class.path.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        if (api != null) command.add("-Ddalrotix.api=" + api);
        command.addAll(List.of("loader.Launch", "--loader", loader, "--gameDir", gameDir.toString()));
        command.addAll(List.of(args));
        // The child's error stream goes straight to the test's, so game failures show up in the
        // build output.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        in = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /** Runs the commands and returns what they printed. */
    String run(String... commands) throws IOException {
        for (String command : commands) in.write(command + "\n");
        in.write(END + "\n");
        in.flush();
        StringBuilder printed = new StringBuilder();
        for (String line; (line = out.readLine()) != null; ) {
            // The game echoes each command with a leading "> ". Lines up to the sentinel's echo,
            // including the echoes of earlier commands, form the result.
            if (line.equals("> " + END)) return printed.toString();
            printed.append(line).append('\n');
        }
        // Reaching the end of the output means the process exited before the batch finished.
        return fail("the game ended:\n" + printed);
    }

    /** Draws frames until one prints {@code expected}, and returns that frame. */
    String frameWith(String expected) throws IOException {
        // Up to 100 rounds of a 100 wait plus one frame.
        for (int i = 0; i < 100; i++) {
            String frame = run("wait 100", "frame");
            if (frame.contains(expected)) return frame;
        }
        return fail("no frame printed " + expected);
    }

    /** Writes a PNG of one colour. */
    static void png(Path file, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ImageIO.write(image, "png", file.toFile());
    }

    static void assertHas(String printed, String... parts) {
        for (String part : parts) {
            // Fails on the first missing part and shows the whole output.
            if (!printed.contains(part)) fail("no " + part + " in:\n" + printed);
        }
    }

    @Override
    public void close() throws Exception {
        // Closing input ends the command stream. The process gets 10 seconds to exit before it is
        // killed.
        in.close();
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
