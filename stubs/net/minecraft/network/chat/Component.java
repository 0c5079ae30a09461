// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal or translated text, read through the en_us lang files.
package net.minecraft.network.chat;

import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component m_237115_(String key) { return new Component(key, new Object[0], true); }
    public static Component m_237110_(String key, Object... args) { return new Component(key, args, true); }
    public static Component m_237113_(String text) { return new Component(text, new Object[0], false); }

    // An unknown key shows the key itself, as the game does.
    public String getString() {
        // Translations come only from en_us files on the class path, whatever language the game
        // would use.
        String format = translatable ? language().get(text) : null;
        if (format == null) return text;
        // Java's String.format reads the pattern in this stub, while the game's translatable text
        // takes only %s, %n$s and %%.
        return String.format(format, Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(assets.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path lang = namespace.resolve("lang/en_us.json");
                        if (!Files.exists(lang)) continue;
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet()) {
                            language.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return language;
    }
}
