/*
 * Runs the guide book once, outside any test. It loads the mod for the client side, starts a
 * server and joins one player, then prints that player's chat lines and whether inventory slot 0
 * holds the guide book. Next the client player uses the main hand, and the open screen is rendered
 * into a recording GuiGraphics whose draw calls are printed one per line.
 */
package example;

import com.example.magicswordmod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Plays the host's part once: loads the mod as the client, starts the integrated server, joins one
 * player, then opens the guide book and prints what its screen drew.
 */
public class GuideBookExample {
    public static void main(String[] args) throws Exception {
        // Set before the mod loads, because Log4j picks its logger context factory once, on first
        // use.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.join();

        System.out.println("== The player received on joining:");
        player.systemMessages.forEach(message -> System.out.println("  chat: " + message.getString()));
        System.out.println("  holds the guide book: " + player.m_150109_().items.get(0).m_150930_(ModItems.GUIDE_BOOK.get()));

        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_.use(InteractionHand.MAIN_HAND);
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.m_88315_(graphics, 0, 0, 0);
        System.out.println("== The guide screen drew, in a " + minecraft.guiWidth + " by " + minecraft.guiHeight + " window:");
        // Prints each draw's kind, corners and colour as eight hex digits, and its text in quotes
        // only when the draw carried text.
        graphics.draws.forEach(d -> System.out.printf("  %-8s (%d,%d)-(%d,%d) #%08X%s%n", d.kind(), d.x1(), d.y1(), d.x2(), d.y2(),
                d.colour(), d.text() == null ? "" : " \"" + d.text() + "\""));
    }
}
