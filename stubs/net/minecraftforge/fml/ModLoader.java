// Stand-in for Forge's mod loader: finds the mods by their mods.toml, constructs and registers them as Forge does at start.
package net.minecraftforge.fml;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    public static Dist dist;

    // Loads once per JVM, as the game does.
    public static void load(Dist dist) throws Exception {
        if (ModLoader.dist != null) return;
        ModLoader.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
            List<Config> mods;
            try (InputStream in = toml.openStream()) {
                mods = new TomlParser().parse(in).get("mods");
            }
            for (Config mod : mods) {
                String modId = mod.get("modId");
                IEventBus modBus = new EventBus();
                new FMLJavaModLoadingContext(modBus);
                for (Class<?> type : classes) {
                    Mod annotation = type.getAnnotation(Mod.class);
                    if (annotation != null && annotation.value().equals(modId)) type.getConstructor().newInstance();
                }
                for (Class<?> type : classes) {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    }
                }
                // Posts one RegisterEvent on this mod's bus right after its construction; Forge
                // posts one per registry to every mod bus once all mods are constructed.
                modBus.post(new RegisterEvent());
                if (dist == Dist.CLIENT) modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().keyMappings));
            }
        }
    }
}
