// Stand-in for the mod loaders (stubs/): does the loader's part with the real Mixin library. Given --loader neoforge
// or --loader fabric, it reads that loader's metadata file from the class path for the mod's mixin configs, applies
// them, and starts the game's main class through a class loader that transforms the game's and the mod's classes.
// The other arguments go to the game.
package loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launch {

    private static final Pattern TOML_MIXIN = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");

    private Launch() {}

    private static String resource(String name) throws IOException {
        try (InputStream in = Launch.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) throw new IOException("no " + name + " on the class path");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The mixin configs that the loader's metadata file names. */
    static List<String> mixinConfigs(String loader) throws IOException {
        List<String> configs = new ArrayList<>();
        switch (loader) {
            case "neoforge" -> {
                Matcher m = TOML_MIXIN.matcher(resource("META-INF/neoforge.mods.toml"));
                while (m.find()) configs.add(m.group(1));
            }
            case "fabric" -> {
                var mixins = new JsonParser().parse(resource("fabric.mod.json")).getAsJsonObject().getAsJsonArray("mixins");
                for (JsonElement config : mixins) configs.add(config.getAsString());
            }
            default -> throw new IllegalArgumentException("--loader takes neoforge or fabric, not " + loader);
        }
        return configs;
    }

    public static void main(String[] args) throws Throwable {
        String loader = "";
        List<String> gameArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--loader") && i + 1 < args.length) loader = args[++i];
            else gameArgs.add(args[i]);
        }
        List<String> configs = mixinConfigs(loader);

        MixinBootstrap.init();
        // Else the configs' client mixins are skipped.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : configs) Mixins.addConfiguration(config);
        IMixinTransformer transformer = ((StandInService) MixinService.getService()).createTransformer();
        // No mixin is applied before the environment reaches the default phase.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader game = new GameClassLoader(Launch.class.getClassLoader(), transformer);
        StandInService.gameLoader = game;
        Thread.currentThread().setContextClassLoader(game);
        try {
            Class.forName("net.minecraft.client.main.Main", true, game).getMethod("main", String[].class)
                    .invoke(null, (Object) gameArgs.toArray(new String[0]));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Defines the game's and the mod's classes from the transformer's output and leaves the rest to its parent. */
    private static final class GameClassLoader extends ClassLoader {

        private final IMixinTransformer transformer;

        GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
            super(parent);
            this.transformer = transformer;
        }

        private static boolean transformed(String name) {
            return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("fun.dalrotix.");
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!transformed(name)) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    byte[] bytes;
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        bytes = transformer.transformClassBytes(name, name, in == null ? null : in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) throw new ClassNotFoundException(name);
                    type = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(type);
                return type;
            }
        }
    }
}
