// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: reads data/<namespace>/advancements/<path>.json.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    public Advancement m_136041_(ResourceLocation id) {
        // Reads the class-path JSON on each call instead of a loaded set, keeping only criterion
        // names.
        URL file = getClass().getClassLoader().getResource("data/" + id.namespace() + "/advancements/" + id.path() + ".json");
        if (file == null) return null;
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            return new Advancement(id, List.copyOf(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("criteria").keySet()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
