/*
 * Checks the mod's items from registration to use, each test on a fresh server set up by ModTest.
 * Loading must register four items under fixed ids, the creative tab, the summon sound, three
 * commands, two key mappings and the sword's stats. A first login sends help and gives the guide
 * book, and the book is never given twice. Only the client player's use of the book opens the
 * guide screen. The thunder caller and the ritual sword egg act on the level and are used up,
 * except for creative players.
 */
package com.example.magicswordmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.IntStream;

import com.example.magicswordmod.client.GuideBookScreen;
import com.example.magicswordmod.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ItemsTest extends ModTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /**
     * Builds an id in the MagicSwordMod.MODID namespace, the form every registry lookup below
     * uses.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(MagicSwordMod.MODID, path);
    }

    @Test
    void loadingRegistersItemsTabSoundCommandsKeysAndSwordStats() {
        List<Item> items = List.of(ModItems.AWAKENED_SWORD.get(), ModItems.GUIDE_BOOK.get(), ModItems.THUNDER_CALLER.get(), ModItems.RITUAL_SWORD_SPAWN_EGG.get());
        // List order matters, because the same list must also equal the creative tab's contents,
        // so the tab has to show the items in exactly this order.
        assertEquals(items, List.of("awakened_sword", "guide_book", "thunder_caller", "ritual_sword_spawn_egg").stream()
                .map(name -> ForgeRegistries.ITEMS.getValue(id(name))).toList());
        CreativeModeTab tab = Registries.f_279569_.getValue(id("magic_sword_tab"));
        assertEquals("Magic Sword Mod", tab.title.getString());
        // The tab's icon stack must hold the awakened sword itself, checked by identity.
        assertSame(items.get(0), tab.icon.get().item);
        assertEquals(items, tab.contents());
        assertEquals(id("magic_summon"), ForgeRegistries.SOUND_EVENTS.getValue(id("magic_summon")).m_11660_());
        ServerPlayer player = server.join();
        // Only checks that each command is registered and runs for a fresh player without
        // throwing.
        for (String command : List.of("kakuninn", "magicstorm", "magicultimate")) assertDoesNotThrow(() -> server.runCommand(player, command));
        // Key mappings are compared in registration order: Tab first, then G.
        assertEquals(List.of(GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_G), Minecraft.m_91087_().keyMappings.stream().map(k -> k.key).toList());
        SwordItem sword = (SwordItem) items.get(0);
        // Compared as one list: netherite tier, a damage bonus of 6, attack speed -2.2, epic
        // rarity, fire resistant and a stack size of 1.
        assertEquals(List.of(Tiers.NETHERITE, 6, -2.2f, Rarity.EPIC, true, 1),
                List.of(sword.tier, sword.attackDamageBonus, sword.attackSpeed, sword.rarity, sword.fireResistant, sword.maxStackSize));
    }

    @Test
    void firstLoginSendsHelpGivesGuideBookAndWelcomes() {
        ServerPlayer player = server.join();
        // Exactly two messages, in this order: the help line, then the coloured welcome that
        // announces the book.
        assertEquals(List.of("[Magic Sword Mod] Read the guide book to learn how the mod works.",
                "§b[Magic Sword Mod] §fようこそ！『魔法剣解説書』をお渡ししました。右クリックで使用できます。"), texts(player.systemMessages));
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModItems.GUIDE_BOOK.get())));
    }

    @Test
    void guideBookIsNeverGivenTwice() {
        ServerPlayer player = server.join();
        // Tossing removes the book, so a second gift on rejoining would show up in the check
        // below.
        player.toss();
        server.leave(player);
        // Rejoining the same player is not a first login, so no new book appears.
        server.join(player);
        assertFalse(player.m_150109_().m_36063_(new ItemStack(ModItems.GUIDE_BOOK.get())));
        ServerPlayer holder = new ServerPlayer(server);
        // A player joining for the first time while already carrying a book in slot 5 must end
        // with exactly one book, so no second copy is added to a free slot.
        holder.m_150109_().items.set(5, new ItemStack(ModItems.GUIDE_BOOK.get()));
        server.join(holder);
        assertEquals(1, holder.m_150109_().items.stream().filter(s -> s.m_150930_(ModItems.GUIDE_BOOK.get())).count());
    }

    @Test
    void guideBookOpensTheGuideScreenOnTheClient() {
        server.join();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_.use(HAND);
        assertInstanceOf(GuideBookScreen.class, minecraft.screen);
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.m_88315_(graphics, 0, 0, 0);
        // The fill from (73,25) to (353,215) is a 280 by 190 panel. The next check fixes the exact
        // order of every text draw, from the title to the Close label.
        assertTrue(graphics.draws.stream().anyMatch(d -> d.kind().equals("fill") && d.x1() == 73 && d.y1() == 25 && d.x2() == 353 && d.y2() == 215));
        assertEquals(List.of("Magic Sword Guide", "Ritual", "Drop 10 diamonds + 10 iron ingots by the", "spawn ritual sword to get Awakened Sword",
                "Usage", "Toss Awakened Sword (Q): 20 swords, 60 s", "Controls", "Tab: Ultimate skill", "G or sneak: Storm barrage",
                "Throw a snowball to send the swords", "Close"), graphics.draws.stream().filter(d -> d.text() != null).map(d -> d.text()).toList());
        // The Close button is the screen's first renderable and is 80 wide; pressing it sets the
        // client's screen to null.
        Button close = minecraft.screen.renderables.get(0);
        assertEquals(80, close.width);
        close.press();
        assertNull(minecraft.screen);
    }

    @Test
    void guideBookOpensNoScreenOnTheServer() {
        ServerPlayer player = server.join();
        Minecraft.m_91087_().m_91152_(null);
        // Using the book through the server-side player must leave the client with no screen.
        player.use(HAND);
        assertNull(Minecraft.m_91087_().screen);
    }

    @Test
    void thunderCallerStrikesTheNearestTwentyHostileMobsAndIsUsedUp() {
        ServerPlayer player = holding(ModItems.THUNDER_CALLER.get(), 1);
        // Monsters sit on one line at x = 0.5 + 0.9 i and are spawned farthest first, so a
        // nearest-first result cannot come from spawn order. The one at i = 21 (x 19.4) is the one
        // left out.
        for (int i = 21; i >= 1; i--) {
            Monster monster = new Monster(level);
            monster.m_6027_(0.5 + i * 0.9, 64, 0.5);
            level.m_7967_(monster);
        }
        player.use(HAND);
        List<LightningBolt> bolts = level.m_45976_(LightningBolt.class, player.m_20191_().m_82400_(20));
        // Twenty bolts in list order for i = 1 to 20, nearest first, none of them visual only. The
        // single item in hand is consumed.
        assertEquals(IntStream.rangeClosed(1, 20).mapToObj(i -> 0.5 + i * 0.9).toList(), bolts.stream().map(b -> b.x).toList());
        assertTrue(bolts.stream().noneMatch(b -> b.visualOnly));
        assertTrue(player.m_21120_(HAND).m_41619_());
    }

    @Test
    void lightningSparesPlayersVillagersAnimalsGolemsAndPets() {
        ServerPlayer player = holding(ModItems.THUNDER_CALLER.get(), 1);
        // A second player stands at x 2, nearer than any mob, and must not be struck.
        server.join().m_6027_(2, 64, 0);
        TamableAnimal pet = new TamableAnimal(level);
        pet.tame = true;
        // The mobs are placed at x 3 to 7 in this order, so the only expected bolt, at x 7.0,
        // marks the monster.
        List<LivingEntity> mobs = List.of(new Villager(level), new Animal(level), new IronGolem(level), pet, new Monster(level));
        for (int i = 0; i < mobs.size(); i++) {
            mobs.get(i).m_6027_(3 + i, 64, 3);
            level.m_7967_(mobs.get(i));
        }
        player.use(HAND);
        assertEquals(List.of(7.0), level.m_45976_(LightningBolt.class, player.m_20191_().m_82400_(20)).stream().map(b -> b.x).toList());
    }

    @Test
    void ritualSwordEggSpawnsARitualSwordOnTheGroundAndIsUsedUp() {
        // A stack of two shows that exactly one egg is spent per use.
        ServerPlayer player = holding(ModItems.RITUAL_SWORD_SPAWN_EGG.get(), 2);
        player.use(HAND);
        List<ArmorStand> stands = level.m_45976_(ArmorStand.class, player.m_20191_().m_82400_(3));
        assertEquals(1, stands.size());
        ArmorStand stand = stands.get(0);
        assertTrue(stand.getPersistentData().m_128471_("RitualSword") && stand.invisible);
        assertSame(Items.f_42383_, stand.equipment.get(EquipmentSlot.MAINHAND).item);
        // Expected position is (0.5, 62.58, 0.5): the block centre, 1.42 below y 64.
        assertEquals(List.of(0.5, 64 - 1.42, 0.5), List.of(stand.x, stand.y, stand.z));
        assertEquals(1, player.m_21120_(HAND).m_41613_());
    }

    @Test
    void creativePlayersKeepThunderCallerAndEgg() {
        ServerPlayer player = holding(ModItems.THUNDER_CALLER.get(), 1);
        player.creative = true;
        // The egg goes into slot 1, and the second use is made after selecting that slot, so each
        // item is used once by a creative player and both counts stay at 1.
        player.m_150109_().items.set(1, new ItemStack(ModItems.RITUAL_SWORD_SPAWN_EGG.get(), 1));
        player.use(HAND);
        player.m_150109_().selected = 1;
        player.use(HAND);
        assertEquals(List.of(1, 1), player.m_150109_().items.subList(0, 2).stream().map(ItemStack::m_41613_).toList());
    }
}
