/*
 * Runs a summonable sword ability and a material ritual on the server, through Forge event
 * handlers that share static maps keyed by player UUID. Throwing the awakened sword outside its
 * cooldown spawns one anchor stand and twenty sword stands tagged with the thrower's UUID, and
 * opens a summon bar. Each level tick then moves, aims and times those stands, and closes the
 * summon once none of them has time left, which returns the sword and starts a 200-tick cooldown.
 * Sneaking, two commands and the request methods start storm or ultimate skills by writing timers
 * into the player's persistent data; onPlayerTick counts those timers down and the level tick
 * reads them. The level tick also runs ritual stands that absorb items into counters and then hand
 * out the sword, and it expires temporary rune blocks, while logout and dimension change tear down
 * what is kept for the player.
 */
package com.example.magicswordmod.event;

import com.example.magicswordmod.MagicSwordMod;
import com.example.magicswordmod.item.ModItems;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = MagicSwordMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MagicSwordEventHandler {

    /**
     * Starting MagicSwordTimer of every summoned stand and the divisor for summon bar progress in
     * updateBossBar; at the 20 ticks per second used by the /20 conversions, it matches the 60
     * shown on a fresh bar.
     */
    private static final int MAGIC_SWORD_DURATION = 1200; // 60秒
    /**
     * The skill timers below all count down together in updateSkillTimers, and a new skill needs
     * both StormSkillActive and StormSkillCD at zero. After an ultimate the real gap is therefore
     * the 260-tick cooldown, but after a storm the 120 active ticks outlast the 100-tick cooldown,
     * so the next skill waits 120 ticks.
     */
    private static final int ULTIMATE_SKILL_DURATION = 100;  // 5秒
    private static final int ULTIMATE_SKILL_COOLDOWN = 260;   // 13秒
    private static final int STORM_SKILL_DURATION = 120;      // 6秒
    private static final int STORM_SKILL_COOLDOWN = 100;      // 5秒

    // プレイヤーごとにボスバーを管理 (自身にのみ表示)
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new HashMap<>();

    // 音楽が再生中のプレイヤーを管理
    private static final Set<UUID> SOUND_ACTIVE = new HashSet<>();

    // 魔法の剣召喚直後の保護期間（一時的にボスバーが消えないようにする）
    private static final Set<UUID> SUMMON_GRACE_PERIOD = new HashSet<>();

    // ===== クールダウン管理 =====
    private static final Map<UUID, Long> COOLDOWN_MAP = new HashMap<>(); // UUID -> クールダウン終了ゲーム時間
    /**
     * Used both to set the end tick stored in COOLDOWN_MAP and as the denominator of cooldown bar
     * progress; the bar's first label of 10 seconds equals 200 / 20.
     */
    private static final int COOLDOWN_DURATION = 200; // 10秒 (200 ticks)

    // ===== 儀式で覚醒する剣の設定 =====
    private static final int RITUAL_DIAMOND_COUNT = 10;   // 必要なダイヤ
    private static final int RITUAL_IRON_COUNT = 10;      // 必要な鉄
    private static final double RITUAL_RADIUS = 4.0;      // 素材が吸い寄せられる半径

    private static final Set<UUID> AWAKENED_BLADE_FLIGHT = new HashSet<>();
    // クールダウンを警告するためのサーバーボスバー
    private static final Map<UUID, ServerBossEvent> COOLDOWN_BARS = new HashMap<>();
    // スキルのクールタイム表示用のボスバー
    private static final Map<UUID, ServerBossEvent> SKILL_COOLDOWN_BARS = new HashMap<>();
    // しゃがみ検知（立ち→しゃがみの立ち上がり時のみ発動）
    private static final Map<UUID, Boolean> LAST_SNEAK_STATE = new HashMap<>();
    // 短時間だけ地面に魔法陣ブロックを出すための管理
    // ルーンID -> 魔法陣ブロック座標リスト
    private static final Map<UUID, List<BlockPos>> TEMPORARY_TERRAIN_RUNE = new HashMap<>();
    /**
     * Remaining ticks per rune ID. TEMPORARY_TERRAIN_RUNE, this map and
     * TEMPORARY_TERRAIN_RUNE_LEVEL share the rune UUID as key, are filled together in
     * spawnTemporaryTerrainRune and are emptied together when the rune expires.
     */
    private static final Map<UUID, Integer> TEMPORARY_TERRAIN_RUNE_TTL = new HashMap<>();
    // ルーンID -> 魔法陣を置いたディメンション（その世界のtickでのみ寿命を減らす）
    private static final Map<UUID, ResourceKey<Level>> TEMPORARY_TERRAIN_RUNE_LEVEL = new HashMap<>();

    // --- プレイヤーが剣を投げた時のイベント (メインの召喚処理) ---
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        Level level = player.m_9236_();
        // Returns early when m_5776_ holds; the cast to ServerLevel further down assumes that this
        // check has already filtered the level.
        if (level.m_5776_()) return;

        ItemEntity itemEntity = event.getEntity();
        ItemStack tossedStack = itemEntity.m_32055_();

        // 投げたのが「覚醒した剣」かチェック
        if (!tossedStack.m_150930_(ModItems.AWAKENED_SWORD.get())) return;

        // クールダウンチェック
        UUID ownerUUID = player.m_20148_();
        // Expired entries are dropped lazily here on the next throw, and also by the COOLDOWN_BARS
        // pass of the level tick when the bar ends.
        if (COOLDOWN_MAP.containsKey(ownerUUID)) {
            long currentTime = level.m_46467_();
            long cooldownEnd = COOLDOWN_MAP.get(ownerUUID);
            
            if (currentTime < cooldownEnd) {
                // クールダウン中
                itemEntity.m_146870_(); // 投げたアイテムを消去
                
                // プレイヤーに剣を返す
                ItemStack actualSword = new ItemStack(ModItems.AWAKENED_SWORD.get());
                // The thrown entity is discarded and a new single sword is created in its place;
                // when m_36356_ returns false, the sword goes to m_19983_ instead.
                if (!player.m_36356_(actualSword)) player.m_19983_(actualSword);
                
                // アクションバーにメッセージを表示
                long remainSec = (cooldownEnd - currentTime + 19) / 20; // 切り上げ
                // remainSec above rounds up by adding 19 before integer division: 21 ticks left
                // gives 40 / 20 = 2 and exactly 20 gives 1, so a partial second never shows as 0.
                if (player instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237110_("magic_sword_mod.cooldown_active", remainSec), true);
                }
                return;
            } else {
                // クールダウン終了
                COOLDOWN_MAP.remove(ownerUUID);
            }
        }

        // 投げたアイテムを消去 (スポーンさせるのはArmorStand)
        itemEntity.m_146870_();

        // From here on the throw is accepted. The effects, the bolt, the rune and the sword ring
        // are centred on the discarded item's position, while the anchor is placed relative to the
        // player.
        ServerLevel serverLevel = (ServerLevel) level;
        Vec3 pos = itemEntity.m_20182_();

        // ===== 豪華な視覚効果 (落雷 + 雷雨の演出) =====

        // 爆発風の巨大なパーティクル (衝撃)
        serverLevel.m_8767_(ParticleTypes.f_123812_,
                pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                1, 0.5, 0.5, 0.5, 0.0);

        // 周囲に放電
        serverLevel.m_8767_(ParticleTypes.f_123815_,
                pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_,
                10, 1.3, 1.3, 1.3, 0.12);

        // 雷の光輪
        serverLevel.m_8767_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 1.2, 1.2, 1.2, 0.12);
        serverLevel.m_8767_(ParticleTypes.f_175827_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 1.2, 1.2, 1.2, 0.03);

        // 足元のパーティクル
        serverLevel.m_8767_(ParticleTypes.f_123799_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 1.2, 0.6, 1.2, 0.05);
        serverLevel.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.8, 0.4, 0.8, 0.08);

        // 演出用の落雷（ダメージなし）を落とす
        LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
        // m_20615_ may return null, so every entity it creates in this class is null-checked
        // before use.
        if (bolt != null) {
            bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            bolt.m_20874_(true);
            serverLevel.m_7967_(bolt);
        }

        // 壮大な効果音
        // 落雷の音
        serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_12090_, SoundSource.WEATHER, 1.4F, 0.95F);


        // BGM再生
        if (!SOUND_ACTIVE.contains(ownerUUID)) {
            // SOUND_ACTIVE makes the music start once per summon cycle; the entry is cleared when
            // the summon bar is dropped or the player is torn down, which lets the next summon
            // play the music again.
            serverLevel.m_6269_(null, player, MagicSwordMod.MAGIC_SUMMON_SOUND.get(), SoundSource.RECORDS, 4.0F, 1.0F);
            SOUND_ACTIVE.add(ownerUUID);
        }

        // プレイヤーの頭上に固定されるAnchor（定点）を生成
        ArmorStand anchor = EntityType.f_20529_.m_20615_(serverLevel);
        // The anchor carries MagicRedstoneAnchor and OwnerUUID so that the level tick can find it,
        // make it follow and buff the owner, and so that teardown can discard it by owner.
        if (anchor != null) {
            // プレイヤーの頭上2.2mの位置
            anchor.m_7678_(player.m_20185_(), player.m_20186_() + 2.2, player.m_20189_(), 0.0F, 0.0F);
            anchor.m_20242_(true);
            anchor.m_6842_(true);
            invokeSetMarker(anchor); // 当たり判定をなくしてすり抜け可能にする
            // 視認性向上のためにヘルメットを被せる
            anchor.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42153_));
            CompoundTag tag = anchor.getPersistentData();
            tag.m_128379_("MagicRedstoneAnchor", true);
            tag.m_128362_("OwnerUUID", ownerUUID);
            serverLevel.m_7967_(anchor);
        }

        // 短時間だけ地面に魔法陣を出す
        spawnTemporaryTerrainRune(serverLevel, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 60);

        // 起動演出のタイトルを周辺プレイヤーに表示
        for (Player nearby : serverLevel.m_6907_()) {
            if (nearby instanceof ServerPlayer sp) {
                // Titles go to every ServerPlayer in this level within 64 blocks of the thrower,
                // the thrower included.
                if (sp.m_20270_(player) <= 64.0f) {
                    sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_("magic_sword_mod.title.awakening")));
                    sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_("magic_sword_mod.subtitle.awakening")));
                    sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 50, 20));
                }
            }
        }

        // ボスバーを即座に表示開始 (100%)
        SUMMON_GRACE_PERIOD.add(ownerUUID); // 保護期間に追加
        // The grace entry added above keeps the bar cleanup in the level tick from closing the
        // summon until at least one new stand has been ticked with time left, which removes the
        // entry again. A bar that already exists is only reset to full instead of being rebuilt.
        if (!BOSS_BARS.containsKey(ownerUUID)) {
            ServerBossEvent bossBar = new ServerBossEvent(
                    Component.m_237110_("magic_sword_mod.boss_bar.magic_sword", 60),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.NOTCHED_20
            );
            bossBar.m_7003_(false);
            bossBar.m_7006_(false);
            bossBar.m_7005_(false);
            bossBar.m_142711_(1.0f); // 100%スタート

            if (player instanceof ServerPlayer sp) {
                bossBar.m_6543_(sp);
            }
            BOSS_BARS.put(ownerUUID, bossBar);
        } else {
            // 既に存在する場合はリフレッシュ
            ServerBossEvent existing = BOSS_BARS.get(ownerUUID);
            existing.m_142711_(1.0f);
            existing.m_6456_(Component.m_237110_("magic_sword_mod.boss_bar.magic_sword", 60));
        }

        // 召喚位置の周囲に剣を20本生成
        for (int i = 0; i < 20; i++) {
            ArmorStand armorStand = EntityType.f_20529_.m_20615_(serverLevel);
            if (armorStand != null) {
                // 円環状に配置 (通常の召喚用)
                double angle = (Math.PI / 10) * i;
                // 厚みのある円束にする
                double radius = 2.6 + serverLevel.f_46441_.m_188500_() * 1.1;
                // Angle steps by π/10 (18°) per index, so indices 0 to 19 go once around the
                // circle, and radius is 2.6 plus up to 1.1 at random. For i = 5 the angle is π/2,
                // so offsetX is about 0 and offsetZ equals the radius.
                double offsetX = Math.cos(angle) * radius;
                // 高さに段差とランダムさを加える
                double offsetY = 0.8 + (i % 4) * 0.25 + serverLevel.f_46441_.m_188500_() * 0.7;
                double offsetZ = Math.sin(angle) * radius;

                // 円環の向きに合わせつつ、剣ごとに向きをずらす
                float yaw = (float) Math.toDegrees(angle) + (i % 3) * 25;
                // Yaw follows the ring angle plus 0, 25 or 50 degrees: for i = 5 it is 90 + 2 × 25
                // = 140.
                armorStand.m_7678_(pos.f_82479_ + offsetX, pos.f_82480_ + offsetY, pos.f_82481_ + offsetZ, yaw, 0.0F);

                armorStand.m_20242_(true);
                armorStand.m_6842_(true);
                armorStand.m_31675_(true);
                invokeSetMarker(armorStand); // ヒットボックスをなくして「動き」だけ見せる
                armorStand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.AWAKENED_SWORD.get()));

                CompoundTag tag = armorStand.getPersistentData();
                tag.m_128379_("MagicSword", true);
                tag.m_128405_("MagicSwordTimer", MAGIC_SWORD_DURATION);
                tag.m_128362_("OwnerUUID", ownerUUID);
                // SwordIndex 0 to 19 later spreads stands across targets by modulo and places them
                // in the formation. The lateral offsets there are centred on 9.5, the midpoint of
                // these twenty indices.
                tag.m_128405_("SwordIndex", i);

                serverLevel.m_7967_(armorStand);
            }
        }

        // 飛行能力を付与
        if (player instanceof ServerPlayer sp) {
            // The ability flag set here is reasserted on every tick by the anchor loop. It is
            // cleared at summon end and at teardown unless m_7500_ or m_5833_ holds.
            sp.m_150110_().f_35936_ = true;
            sp.m_6885_();
            
            // 実績を付与
            ResourceLocation advancementId = new ResourceLocation(MagicSwordMod.MODID, "awakening");
            // The advancement MODID:awakening is granted by awarding each criterion m_8219_ lists,
            // and only when it exists and m_8193_ is false; a missing advancement is skipped
            // without error.
            Advancement advancement = sp.f_8924_.m_129889_().m_136041_(advancementId);
            if (advancement != null) {
                AdvancementProgress advancementProgress = sp.m_8960_().m_135996_(advancement);
                if (!advancementProgress.m_8193_()) {
                    for (String criterion : advancementProgress.m_8219_()) {
                        sp.m_8960_().m_135988_(advancement, criterion);
                    }
                }
            }
        }
    }

    // --- 充電中の剣の動き制御と再召喚判定 ---
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is handled, so all of the work below runs once per level per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Level level = event.level;
        if (level.m_5776_() || !(level instanceof ServerLevel serverLevel)) return;

        // 儀式の剣のスポーン処理
        // 定期的に儀式の剣を生成（約100tick=5秒おき）
        if (serverLevel.m_46467_() % 100 == 0) {
            // Every 100 game ticks a ritual stand is spawned at spawnPos when no RitualSword stand
            // lies within 10 blocks of it. At most one is added per check, and a consumed stand
            // near spawnPos is replaced within 100 ticks.
            BlockPos spawnPos = serverLevel.m_220360_();
            AABB searchBox = new AABB(spawnPos).m_82400_(10.0D);
            List<ArmorStand> ritualSwords = serverLevel.m_6443_(ArmorStand.class, searchBox,
                    (s) -> s.getPersistentData().m_128471_("RitualSword"));
            if (ritualSwords.isEmpty()) {
                spawnRitualSword(serverLevel, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            }
        }

        // Use player-centric scanning instead of iterating all entities
        List<ArmorStand> localRitualSwords = new ArrayList<>();
        // Ritual stands are ticked only when they lie within 50 blocks of some player in this
        // level. The contains check keeps a stand that several players see from being processed
        // twice in one tick.
        for (Player player : serverLevel.m_6907_()) {
            AABB searchArea = player.m_20191_().m_82400_(50.0D);
            List<ArmorStand> stands = serverLevel.m_6443_(ArmorStand.class, searchArea,
                    s -> s.getPersistentData().m_128471_("RitualSword"));
            for (ArmorStand as : stands) {
                if (!localRitualSwords.contains(as)) {
                    localRitualSwords.add(as);
                }
            }
        }
        
        // Each ritual stand works as a two-state machine held in its own tag: with RitualActive
        // false it absorbs materials, and with RitualActive true it counts RitualTimer down from
        // 60 and then awakens.
        for (ArmorStand rSword : localRitualSwords) {
            CompoundTag rTag = rSword.getPersistentData();
            boolean ritualActive = rTag.m_128471_("RitualActive");
            long time = serverLevel.m_46467_();

            if (ritualActive) {
                // ===== 覚醒儀式（華麗な発進） =====
                int timer = rTag.m_128451_("RitualTimer") - 1;
                rTag.m_128405_("RitualTimer", timer);
                // Spins 35 degrees and rises 0.05 per tick, so over the 60-tick countdown the
                // stand climbs 3.0 blocks.
                rSword.m_146922_(rSword.m_146908_() + 35.0f); // かなり高速回転
                rSword.m_6027_(rSword.m_20185_(), rSword.m_20186_() + 0.05, rSword.m_20189_());

                // 剣の周囲にらせんエフェクト（時間経過で広がる）
                double radius = 0.4 + (60 - timer) * 0.025;
                // The spiral widens with the ticks that have passed: radius is 0.425 at
                // RitualTimer 59, 1.4 at 20 and 1.9 at 0. The two particles of each tick sit π
                // apart on the circle.
                for (int i = 0; i < 2; i++) {
                    double angle = time * 0.4 + i * Math.PI;
                    double px = rSword.m_20185_() + Math.cos(angle) * radius;
                    double py = rSword.m_20186_() + 1.45 + Math.sin(time * 0.1) * 0.2;
                    double pz = rSword.m_20189_() + Math.sin(angle) * radius;
                    serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0, 0.02, 0, 0.01);
                    serverLevel.m_8767_(ParticleTypes.f_123745_, px, py, pz, 1, 0, 0.01, 0, 0.01);
                }

                // 上空から剣へ向かう電撃（ランダムな位置から）
                double dpx = rSword.m_20185_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 2.0;
                double dpy = rSword.m_20186_() + 4.0 + serverLevel.f_46441_.m_188500_() * 2.0;
                double dpz = rSword.m_20189_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 2.0;
                // 誘導線
                Vec3 toSword = rSword.m_20182_().m_82520_(0, 1.42, 0).m_82492_(dpx, dpy, dpz).m_82541_().m_82490_(0.2);
                // toSword points from that random start to the blade height at y + 1.42, scaled to
                // length 0.2, and is passed in the offset slots of the particle call.
                serverLevel.m_8767_(ParticleTypes.f_175830_, dpx, dpy, dpz, 1, toSword.f_82479_, toSword.f_82480_, toSword.f_82481_, 0.15);

                // 上昇する雷柱エフェクト
                if (time % 2 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_175827_, rSword.m_20185_(), rSword.m_20186_() + 1.5, rSword.m_20189_(), 6, 0.15, 2.0, 0.15, 0.02);
                }

                // 耳に心地よく圧倒される巨大な音（倍音）
                if (timer % 4 == 0) {
                    // Plays every fourth timer value, and both pitches rise with elapsed ticks: at
                    // timer 20 the first is 1.0 + 40 × 0.02 = 1.8 and the second is 1.1 + 40 ×
                    // 0.01 = 1.5.
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11737_, SoundSource.BLOCKS, 1.6F, 1.0F + (60 - timer) * 0.02F);
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11868_, SoundSource.BLOCKS, 1.0F, 1.1F + (60 - timer) * 0.01F);
                }

                // On reaching zero the stand strikes a bolt, bursts, lays a radius-4 rune for 40
                // ticks, gives a sword and is discarded. The periodic check can then place a fresh
                // ritual stand near spawnPos.
                if (timer <= 0) {
                    // ===== 覚醒！ =====
                    serverLevel.m_8606_(6000, 0, false, false); // 天気を晴れに戻す

                    // 落雷を落とす
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
                    if (bolt != null) {
                        bolt.m_6027_(rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_());
                        serverLevel.m_7967_(bolt);
                    }

                    // 爆発的エフェクト
                    serverLevel.m_8767_(ParticleTypes.f_123812_, rSword.m_20185_(), rSword.m_20186_() + 1.42, rSword.m_20189_(), 4, 0.5, 0.5, 0.5, 0.0);
                    serverLevel.m_8767_(ParticleTypes.f_123815_, rSword.m_20185_(), rSword.m_20186_() + 1.42, rSword.m_20189_(), 60, 1.2, 1.2, 1.2, 0.18);
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.8F, 0.9F);
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_12496_, SoundSource.BLOCKS, 1.5F, 1.0F);

                    spawnTemporaryTerrainRune(serverLevel, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), 4, 40);

                    // 覚醒の剣をプレイヤーに渡す
                    Player closest = serverLevel.m_45930_(rSword, 16.0D);
                    if (closest != null) {
                        ItemStack awakenedSword = new ItemStack(ModItems.AWAKENED_SWORD.get());
                        if (!closest.m_36356_(awakenedSword)) closest.m_19983_(awakenedSword);
                        if (closest instanceof ServerPlayer sp) {
                            sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_("magic_sword_mod.title.ritual_success")));
                            sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_("magic_sword_mod.subtitle.ritual_success")));
                            sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                        }
                    }
                    rSword.m_146870_();
                }
            } else {
                // ===== 素材吸収フェーズ（地面に停滞し、素材を吸い寄せる） =====
                int currentDiamonds = rTag.m_128451_("AbsorbedDiamonds");
                int currentIron = rTag.m_128451_("AbsorbedIron");

                // 剣周囲を回るエネルギーの渦と地上オーラパーティクル
                if (time % 4 == 0) {
                    // groundY is the blade height of y + 1.42, which this file uses for every
                    // ritual effect, pull and distance.
                    double groundY = rSword.m_20186_() + 1.42;
                    // Six particles sit 60 degrees apart. The added (time % 10) × 6 turns them by
                    // 0 to 54 degrees, so the pattern repeats every 10 ticks and is drawn on every
                    // fourth tick.
                    for (int angleDeg = 0; angleDeg < 360; angleDeg += 60) {
                        double angleRad = Math.toRadians(angleDeg + (time % 10) * 6);
                        double dpx = rSword.m_20185_() + Math.cos(angleRad) * 0.8;
                        double dpz = rSword.m_20189_() + Math.sin(angleRad) * 0.8;
                        serverLevel.m_8767_(ParticleTypes.f_123810_, dpx, groundY, dpz, 1, 0, 0.01, 0, 0);
                    }
                    // 剣の上で弾けるスパーク
                    serverLevel.m_8767_(ParticleTypes.f_175827_, rSword.m_20185_(), groundY + 0.6, rSword.m_20189_(), 2, 0.1, 0.3, 0.1, 0.01);
                    serverLevel.m_8767_(ParticleTypes.f_123745_, rSword.m_20185_(), groundY + 0.2, rSword.m_20189_(), 1, 0.05, 0.05, 0.05, 0.01);
                }

                // 周囲5mの素材収集
                AABB searchBox = rSword.m_20191_().m_82400_(5.0D);
                // The item search reaches 5 blocks around the stand's box. It keeps only entities
                // passing m_6084_ that hold one of the two item kinds counted by the tag.
                List<ItemEntity> items = serverLevel.m_6443_(ItemEntity.class, searchBox,
                        (i) -> i.m_6084_() && (i.m_32055_().m_150930_(Items.f_42415_) || i.m_32055_().m_150930_(Items.f_42416_)));

                for (ItemEntity item : items) {
                    ItemStack stack = item.m_32055_();

                    // 地面に停滞している剣へ磁石のように吸い寄せる
                    double groundY = rSword.m_20186_() + 1.42;
                    // Distance is measured to the blade height, not to the stand's feet, which is
                    // 1.42 below it.
                    Vec3 toSword = rSword.m_20182_().m_82520_(0, 1.42, 0).m_82546_(item.m_20182_());
                    double dist = toSword.m_82553_();
                    // No pull is applied within 0.1, which avoids normalizing a near-zero vector.
                    if (dist > 0.1) {
                        Vec3 motion = toSword.m_82541_().m_82490_(0.15);
                        // New velocity is (old + 0.15 toward the blade + 0.06 upward) × 0.82: an
                        // item at rest starts moving 0.123 toward the blade and about 0.049
                        // upward, and the 0.82 damping keeps repeated pulls from growing without
                        // bound.
                        item.m_20256_(item.m_20184_().m_82520_(motion.f_82479_, motion.f_82480_ + 0.06, motion.f_82481_).m_82490_(0.82));

                        // 吸い込まれたアイテムの軌跡
                        if (time % 2 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_123810_, item.m_20185_(), item.m_20186_() + 0.2, item.m_20189_(), 2, 0.05, 0.05, 0.05, 0.01);
                        }
                    }

                    // Absorption happens only within 1.2 of the blade. The else-if means an item
                    // entity feeds one counter only, and once that counter is full the entity is
                    // still pulled in but no longer consumed.
                    if (dist < 1.2) {
                        // 必要な分だけ一度に吸収
                        if (stack.m_150930_(Items.f_42415_) && currentDiamonds < RITUAL_DIAMOND_COUNT) {
                            int need = RITUAL_DIAMOND_COUNT - currentDiamonds;
                            // Worked case: a 64-stack with 3 already absorbed needs 7, loses 7 and
                            // stays on the ground with 57, still counted as 10 of 10.
                            int take = Math.min(stack.m_41613_(), need);
                            stack.m_41774_(take);
                            currentDiamonds += take;
                            rTag.m_128405_("AbsorbedDiamonds", currentDiamonds);
                            serverLevel.m_8767_(ParticleTypes.f_175827_, item.m_20185_(), item.m_20186_(), item.m_20189_(), 8, 0.15, 0.15, 0.15, 0.02);
                            serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11871_, SoundSource.BLOCKS, 0.9F, 1.3F); // 綺麗な音
                            // The entity is discarded only when m_41619_ reports the stack empty
                            // after m_41774_; otherwise the remainder keeps floating near the
                            // stand.
                            if (stack.m_41619_()) item.m_146870_();
                        } else if (stack.m_150930_(Items.f_42416_) && currentIron < RITUAL_IRON_COUNT) {
                            int need = RITUAL_IRON_COUNT - currentIron;
                            int take = Math.min(stack.m_41613_(), need);
                            stack.m_41774_(take);
                            currentIron += take;
                            rTag.m_128405_("AbsorbedIron", currentIron);
                            serverLevel.m_8767_(ParticleTypes.f_175827_, item.m_20185_(), item.m_20186_(), item.m_20189_(), 8, 0.15, 0.15, 0.15, 0.02);
                            serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11871_, SoundSource.BLOCKS, 0.9F, 1.1F);
                            if (stack.m_41619_()) item.m_146870_();
                        }

                        // プレイヤーへの状態通知
                        Player closest = serverLevel.m_45930_(rSword, 12.0D);
                        if (closest instanceof ServerPlayer sp) {
                            sp.m_5661_(Component.m_237113_("§b§l儀式進行中... §fダイヤ: §a" + currentDiamonds + "/" + RITUAL_DIAMOND_COUNT + " §f鉄: §a" + currentIron + "/" + RITUAL_IRON_COUNT), true);
                        }
                    }
                }

                // 完全に揃ったら儀式スタート
                if (currentDiamonds >= RITUAL_DIAMOND_COUNT && currentIron >= RITUAL_IRON_COUNT) {
                    // The start check runs every tick after absorption, so the countdown can begin
                    // in the same tick the last item is absorbed, and the active branch takes over
                    // from the next tick.
                    rTag.m_128379_("RitualActive", true);
                    rTag.m_128405_("RitualTimer", 60);
                    // 儀式中は空が急にサンダーストームのような暗雲に変わるダイナミズム
                    serverLevel.m_8606_(0, 200, true, true);
                    // 儀式開始の轟音
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_11736_, SoundSource.BLOCKS, 1.8F, 0.95F);
                    serverLevel.m_6263_(null, rSword.m_20185_(), rSword.m_20186_(), rSword.m_20189_(), SoundEvents.f_12090_, SoundSource.WEATHER, 1.4F, 0.8F);
                    serverLevel.m_8767_(ParticleTypes.f_123747_, rSword.m_20185_(), rSword.m_20186_() + 1.42, rSword.m_20189_(), 15, 0.3, 0.3, 0.3, 0.0);
                }
            }
        }

        // 期限切れの魔法陣ブロックを撤去
        List<UUID> expiredRunes = new ArrayList<>();
        // Each rune loses one from its TTL per tick of its own level: a rune placed with TTL 60 is
        // removed on the 60th such tick.
        for (Map.Entry<UUID, List<BlockPos>> entry : TEMPORARY_TERRAIN_RUNE.entrySet()) {
            // A rune ages and is cleared only in the level it was placed in.
            if (!serverLevel.m_46472_().equals(TEMPORARY_TERRAIN_RUNE_LEVEL.get(entry.getKey()))) continue;
            // A missing TTL defaults to 0 and becomes -1, so such a rune expires on the first tick
            // of its level.
            int ttl = TEMPORARY_TERRAIN_RUNE_TTL.getOrDefault(entry.getKey(), 0) - 1;
            TEMPORARY_TERRAIN_RUNE_TTL.put(entry.getKey(), ttl);
            if (ttl <= 0) {
                for (BlockPos runePos : entry.getValue()) {
                    // Only positions that still hold the placed block type are reset, so a block
                    // that has changed there in the meantime is left alone.
                    if (serverLevel.m_8055_(runePos).m_60713_(Blocks.f_50141_)) {
                        serverLevel.m_46597_(runePos, Blocks.f_50016_.m_49966_());
                    }
                }
                // Expired IDs are collected and removed after the loop, because removing from
                // TEMPORARY_TERRAIN_RUNE while iterating its entry set would throw.
                expiredRunes.add(entry.getKey());
            }
        }
        for (UUID runeId : expiredRunes) {
            TEMPORARY_TERRAIN_RUNE.remove(runeId);
            TEMPORARY_TERRAIN_RUNE_TTL.remove(runeId);
            TEMPORARY_TERRAIN_RUNE_LEVEL.remove(runeId);
        }
        
        // --- プレイヤー周辺の剣・アンカー・雪玉を収集 ---
        List<ArmorStand> magicSwords = new ArrayList<>();
        List<Snowball> snowballs = new ArrayList<>();
        List<ArmorStand> redstoneAnchors = new ArrayList<>();
        
        // Stands and snowballs count only within 35 blocks of some player. An owner whose stands
        // are all outside every player's box gets no maxTimerPerOwner entry this tick, which the
        // bar cleanup below treats as the end of the summon.
        for (Player player : serverLevel.m_6907_()) {
            AABB searchArea = player.m_20191_().m_82400_(35.0D); // 活動範囲より少し広めに
            List<ArmorStand> localStands = serverLevel.m_6443_(ArmorStand.class, searchArea, 
                    s -> s.getPersistentData().m_128471_("MagicSword") || s.getPersistentData().m_128471_("MagicRedstoneAnchor"));
            for (ArmorStand as : localStands) {
                // A stand that carries both tags is treated as a sword only, because of the
                // else-if.
                if (as.getPersistentData().m_128471_("MagicSword")) {
                    if (!magicSwords.contains(as)) magicSwords.add(as);
                } else if (as.getPersistentData().m_128471_("MagicRedstoneAnchor")) {
                    if (!redstoneAnchors.contains(as)) redstoneAnchors.add(as);
                }
            }
            
            List<Snowball> localSnowballs = serverLevel.m_45976_(Snowball.class, searchArea);
            for (Snowball sb : localSnowballs) {
                if (!snowballs.contains(sb)) snowballs.add(sb);
            }
        }

        // レッドストーンアンカー（プレイヤーに追従する担い手）
        for (ArmorStand anchor : redstoneAnchors) {
            CompoundTag tag = anchor.getPersistentData();
            if (tag.m_128403_("OwnerUUID")) {
                UUID ownerUUID = tag.m_128342_("OwnerUUID");
                // The owner is looked up in this level only. When the lookup returns null, the
                // anchor stays where it is and no buffs are given.
                Player owner = serverLevel.m_46003_(ownerUUID);
                if (owner != null) {
                    // プレイヤーの頭上2.2mに追従
                    smoothMoveTo(anchor, owner.m_20185_(), owner.m_20186_() + 2.2, owner.m_20189_(), 0.28);
                    // バフを付与（スピード5、ストレングス5）
                    MobEffectInstance speedEffect = owner.m_21124_(MobEffects.f_19596_);
                    // Both effects last 40 ticks with amplifier 4 and are re-added only once they
                    // are absent or weaker, so while the anchor keeps being ticked they lapse for
                    // at most the tick between expiry and this check.
                    if (speedEffect == null || speedEffect.m_19564_() < 4) {
                        owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 4, false, false));
                    }
                    MobEffectInstance strengthEffect = owner.m_21124_(MobEffects.f_19600_);
                    if (strengthEffect == null || strengthEffect.m_19564_() < 4) {
                        owner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 4, false, false));
                    }

                    // 確実に飛行を維持
                    if (owner instanceof ServerPlayer sp) {
                        if (!sp.m_150110_().f_35936_) {
                            sp.m_150110_().f_35936_ = true;
                            sp.m_6885_();
                        }
                        sp.m_183634_();
                    }

                    // 赤いパーティクル
                    serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f),
                            anchor.m_20185_(), anchor.m_20186_() + 0.5, anchor.m_20189_(), 3, 0.15, 0.15, 0.15, 0.02);
                }
            }
        }

        // オーナーごとの状態を一括収集する
        Map<UUID, Integer> maxTimerPerOwner = new HashMap<>();
        // These per-tick maps let the sword loop read each owner's skill state once per tick and
        // let the bar steps after the loop see which owners still have stands with time left.
        Map<UUID, Boolean> ownerSkillActiveMap = new HashMap<>();
        Map<UUID, Boolean> ownerUltimateMap = new HashMap<>();
        Set<UUID> ownerStateHandled = new HashSet<>();

        // 雷落とし中の全プレイヤーについて雷動作を実行
        for (Player player : serverLevel.m_6907_()) {
            // Runs for any player with ThunderfallTimer above 0; only activateStormSkill with
            // ultimate true sets it, to 200.
            CompoundTag ownerData = player.getPersistentData();
            int thunderfallTimer = ownerData.m_128451_("ThunderfallTimer");
            if (thunderfallTimer <= 0) continue;

            // 落雷を定期的に実行（4tick毎）
            if ((serverLevel.m_46467_() + player.m_19879_()) % 4 == 0) {
                // Strikes up to 4 enemies within 20 blocks on one tick of every four. Adding
                // m_19879_ shifts which of the four ticks each player uses.
                strikeNearbyEnemiesWithLightning(serverLevel, player, 20, 4);
            }

            // 雷の残滓パーティクル
            if (serverLevel.m_46467_() % 3 == 0) {
                // Every third tick, three particle pairs appear within ±1 block of the player at a
                // height of 1.2.
                for (int i = 0; i < 3; i++) {
                    double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 2.0;
                    double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 2.0;
                    serverLevel.m_8767_(ParticleTypes.f_123766_,
                            player.m_20185_() + ox, player.m_20186_() + 1.2, player.m_20189_() + oz,
                            1, 0.08, 0.08, 0.08, 0.0);
                    serverLevel.m_8767_(ParticleTypes.f_123810_,
                            player.m_20185_() + ox, player.m_20186_() + 1.2, player.m_20189_() + oz,
                            1, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }

        // 召喚された剣の挙動・同期 & 所有者ごとの最大タイマー収集
        for (ArmorStand armorStand : magicSwords) {
            CompoundTag tag = armorStand.getPersistentData();
            int timer = tag.m_128451_("MagicSwordTimer");

            // The timer drops by one per tick, and all swords of a summon start at 1200, so
            // without halving they expire together after 1200 ticks.
            timer--; // 毎tickデクリメント

            // オーナーのUUIDを早めに取得
            UUID ownerUUID = tag.m_128403_("OwnerUUID") ? tag.m_128342_("OwnerUUID") : null;

            // HalveSwordTimersが立っている場合は残り時間を半分にする
            if (ownerUUID != null) {
                // With HalveSwordTimers set, a stand at 1000 becomes 999 and then 499. The flag is
                // cleared after this loop, so one activation halves each stand once.
                Player ownerPlayer = serverLevel.m_46003_(ownerUUID);
                if (ownerPlayer != null && ownerPlayer.getPersistentData().m_128471_("HalveSwordTimers")) {
                    timer = timer / 2;
                }
            }
            
            // An expired stand is discarded and skips the maxTimerPerOwner merge, so once an
            // owner's last stand expires that owner has no entry and the summon ends in the same
            // tick.
            if (timer <= 0) {
                serverLevel.m_8767_(ParticleTypes.f_123812_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 1, 0, 0, 0, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123799_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 50, 0.5, 0.5, 0.5, 0.1);
                armorStand.m_146870_(); // 時間切れで四散
                continue;
            } else {
                tag.m_128405_("MagicSwordTimer", timer);

                // タイマーが残っている所有者について最大値を更新
                if (ownerUUID != null) {
                    // Keeps the largest remaining timer per owner: stands with 300 and 900 left
                    // give 900, so the bar follows the longest-lived stand.
                    maxTimerPerOwner.merge(ownerUUID, timer, Math::max);
                    // 召喚猶予期間を解除
                    SUMMON_GRACE_PERIOD.remove(ownerUUID);
                }
            }

            // --- 行動ロジック ---
            Player owner = ownerUUID != null ? serverLevel.m_46003_(ownerUUID) : null;

            // ターゲットの決定
            LivingEntity targetForThisSword = null;
            // Targets are searched within 15 blocks of the owner. The owner, dead entities and
            // those passing m_20147_ are dropped, then players, villagers, animals and iron
            // golems; tamable animals are kept only when m_21824_ is false, and the rest must be
            // Enemy or Monster.
            if (owner != null) {
                AABB searchBox = owner.m_20191_().m_82400_(15.0D);
                List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, searchBox, (t) -> {
                    if (t == owner || !t.m_6084_() || t.m_20147_()) return false;
                    if (t instanceof Player || t instanceof Villager || t instanceof Animal || t instanceof IronGolem) return false;
                    if (t instanceof TamableAnimal ta) return !ta.m_21824_();
                    return t instanceof Enemy || t instanceof Monster;
                });
                // Targets are spread by SwordIndex modulo the count: with 3 targets, index 7 takes
                // target 1, and twenty stands split 7, 7 and 6 across them. The order comes from
                // the entity query, so assignments can shift when that list changes.
                if (!targets.isEmpty()) {
                    if (targets.size() == 1) {
                        targetForThisSword = targets.get(0);
                    } else {
                        int index = tag.m_128451_("SwordIndex");
                        int assignedIndex = index % targets.size();
                        targetForThisSword = targets.get(assignedIndex);
                    }
                }
            }

            // 挙動の優先順位
            // スキル状態をオーナーごとに一度だけ収集して大量処理を抑える
            boolean isSkillActive = false;
            boolean isUltimate = false;
            if (owner != null) {
                // The first stand of an owner in a tick reads the owner's data, spawns the ambient
                // effects and caches the results; the owner's later stands in the same tick reuse
                // the cache from the two maps.
                if (!ownerStateHandled.contains(ownerUUID)) {
                    CompoundTag ownerData = owner.getPersistentData();
                    int cd = ownerData.m_128451_("StormSkillCD");
                    int activeTimer = ownerData.m_128451_("StormSkillActive");
                    // Particles appear while the skill is active and through its cooldown.
                    if (activeTimer > 0 || cd > 0) {
                        double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0;
                        double oy = serverLevel.f_46441_.m_188500_() * 2.0;
                        double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 3.0;
                        serverLevel.m_8767_(ParticleTypes.f_123796_,
                                owner.m_20185_() + ox, owner.m_20186_() + oy, owner.m_20189_() + oz,
                                2, 0.2, 0.2, 0.2, 0.04);
                        Vec3 look = owner.m_20154_();
                        Vec3 facePos = owner.m_146892_().m_82549_(look.m_82490_(1.2));
                        serverLevel.m_8767_(ParticleTypes.f_123759_, facePos.f_82479_, facePos.f_82480_, facePos.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
                    }
                    // StormSkillUltimate stays true until the cooldown, active and thunderfall
                    // timers all reach zero, so this ambience runs through the whole 260-tick
                    // ultimate cooldown, not only its 100 active ticks.
                    if (ownerData.m_128471_("StormSkillUltimate")) {
                        // On every fourth tick, six dust points appear 24 blocks above the owner
                        // within ±11 blocks. A sound plays every 10 ticks and a bolt strikes every
                        // 6 ticks, within ±6 and 20 above.
                        if (serverLevel.m_46467_() % 4 == 0) {
                            for (int i = 0; i < 6; i++) {
                                double px = owner.m_20185_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 22.0;
                                double pz = owner.m_20189_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 22.0;
                                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f),
                                        px, owner.m_20186_() + 24.0, pz, 1, 0.0, 0.0, 0.0, 0.0);
                            }
                        }
                        if (serverLevel.m_46467_() % 10 == 0) {
                            serverLevel.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_12090_, SoundSource.WEATHER, 2.6F, 0.8F);
                        }
                        if (serverLevel.m_46467_() % 6 == 0) {
                            LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
                            if (bolt != null) {
                                double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 12.0;
                                double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 12.0;
                                bolt.m_6027_(owner.m_20185_() + ox, owner.m_20186_() + 20.0, owner.m_20189_() + oz);
                                bolt.m_20874_(true);
                                serverLevel.m_7967_(bolt);
                            }
                        }
                    }
                    // The label shows the active ticks in seconds with one decimal: 90 ticks gives
                    // "4.5".
                    activeTimer = ownerData.m_128451_("StormSkillActive");
                    isSkillActive = activeTimer > 0;
                    isUltimate = ownerData.m_128471_("StormSkillUltimate");
                    ownerSkillActiveMap.put(ownerUUID, isSkillActive);
                    ownerUltimateMap.put(ownerUUID, isUltimate);
                    ownerStateHandled.add(ownerUUID);
                    // The label and colour change only while a summon bar exists for the owner.
                    if (isSkillActive && BOSS_BARS.containsKey(ownerUUID)) {
                        ServerBossEvent bar = BOSS_BARS.get(ownerUUID);
                        if (isUltimate) {
                            bar.m_6456_(Component.m_237110_("magic_sword_mod.boss_bar.ultimate", String.format("%.1f", activeTimer / 20.0f)));
                            bar.m_6451_(BossEvent.BossBarColor.RED);
                            bar.m_7003_(true);
                            bar.m_7006_(true);
                        } else {
                            bar.m_6456_(Component.m_237110_("magic_sword_mod.boss_bar.storm", String.format("%.1f", activeTimer / 20.0f)));
                            bar.m_6451_(BossEvent.BossBarColor.YELLOW);
                            bar.m_7003_(false);
                            bar.m_7006_(false);
                        }
                    }
                } else {
                    isSkillActive = ownerSkillActiveMap.getOrDefault(ownerUUID, false);
                    isUltimate = ownerUltimateMap.getOrDefault(ownerUUID, false);
                }
            }

            // 動作切り替え
            if (isSkillActive && owner != null) {
                int index = tag.m_128451_("SwordIndex");
                long gameTime = serverLevel.m_46467_();
                // Converts the owner's yaw to radians. At yaw 0 the back vector is (0, +1) and the
                // right vector is (−1, 0) in x and z.
                float yawRad = owner.m_146908_() * 0.017453292F;
                double backX = -Mth.m_14031_(yawRad);
                double backZ = Mth.m_14089_(yawRad);
                double rightX = -Mth.m_14089_(yawRad);
                double rightZ = -Mth.m_14031_(yawRad);
                // Lateral offset runs from −1.71 at index 0 to +1.71 at index 19. vShapeOffset
                // adds 0.4 of its size along the back vector, so the outer stands sit up to 0.684
                // farther out and the row bends into a V.
                double lateralOffset = (index - 9.5) * 0.18;
                double baseBackDist = 1.6;
                double vShapeOffset = Math.abs(lateralOffset) * 0.4;
                // Orbit and swing add small sine motions per index. The ultimate widens the orbit
                // from 0.16 to 0.24, lifts the row by 0.16 and follows the target faster, with
                // factor 0.48 instead of 0.34.
                double orbitPhase = gameTime * 0.12 + index * 0.55;
                double orbitOffset = Math.sin(orbitPhase) * (isUltimate ? 0.24 : 0.16);
                double swing = Math.sin(gameTime * 0.16 + index * 0.7) * 0.14;
                // Compared with the idle formation, the row is pushed a further 0.25 along the
                // back vector.
                double tx = owner.m_20185_() + backX * (baseBackDist + vShapeOffset + 0.25) + rightX * lateralOffset + rightX * orbitOffset * 0.9 + rightX * swing;
                double tz = owner.m_20189_() + backZ * (baseBackDist + vShapeOffset + 0.25) + rightZ * lateralOffset + backZ * orbitOffset * 0.9 + backZ * swing;
                double ty = owner.m_20186_() + 1.28 + Math.sin(gameTime * 0.14 + index) * 0.18 + (isUltimate ? 0.16 : 0.0);
                smoothMoveTo(armorStand, tx, ty, tz, isUltimate ? 0.48 : 0.34);

                // Yaw is the m_14136_ angle of z over x in degrees minus 90, and pitch is the
                // negated angle of height over horizontal distance. The same wobbled yaw goes to
                // all three yaw setters so the stand turns as one.
                if (targetForThisSword != null) {
                    Vec3 targetCenter = targetForThisSword.m_20182_().m_82520_(0, targetForThisSword.m_20206_() / 2.0, 0);
                    Vec3 vec = targetCenter.m_82546_(armorStand.m_20182_().m_82520_(0, 1.0, 0));
                    double hDist = vec.m_165924_();
                    float yaw = (float) (Mth.m_14136_(vec.f_82481_, vec.f_82479_) * (180D / Math.PI)) - 90.0f;
                    float pitch = (float) -(Mth.m_14136_(vec.f_82480_, hDist) * (180D / Math.PI));
                    armorStand.m_146922_(yaw + (float) (Math.sin(gameTime * 0.08 + index) * 6.0));
                    armorStand.m_146926_(pitch + (float) (Math.cos(gameTime * 0.1 + index) * 3.5));
                    armorStand.m_5616_(yaw + (float) (Math.sin(gameTime * 0.08 + index) * 6.0));
                    armorStand.m_5618_(yaw + (float) (Math.sin(gameTime * 0.08 + index) * 6.0));
                    // Shots are staggered by index: with interval 8, the stands whose (gameTime +
                    // index) is divisible by 8 fire, which is 2 or 3 of twenty per tick; with
                    // interval 4 it is 5.
                    int fireInterval = isUltimate ? 4 : 8;
                    if ((gameTime + index) % fireInterval == 0) {
                        Vec3 startPos = armorStand.m_20182_().m_82520_(0, 1.0, 0);
                        // The arrow starts 1.0 above the stand and is aimed at the target's
                        // middle. m_5602_ links it to the owner, and pickup is disallowed so no
                        // arrows are left behind.
                        Vec3 shootVec = targetCenter.m_82546_(startPos).m_82541_().m_82490_(2.2);
                        Arrow arrow = new Arrow(serverLevel, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_);
                        arrow.m_5602_(owner);
                        arrow.m_6686_(shootVec.f_82479_, shootVec.f_82480_, shootVec.f_82481_, 2.8F, 0.2F);
                        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
                        serverLevel.m_7967_(arrow);
                        serverLevel.m_6263_(null, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, SoundEvents.f_11687_, SoundSource.PLAYERS, 0.35F, 1.35F);
                        // A trail is drawn from the stand to the target, 10 points for the
                        // ultimate and 6 otherwise.
                        spawnSlashTrail(serverLevel, startPos, targetCenter, isUltimate ? 10 : 6);
                        for (int i = 0; i < 4; i++) {
                            double px = startPos.f_82479_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                            double py = startPos.f_82480_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                            double pz = startPos.f_82481_ + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.4;
                            serverLevel.m_8767_(ParticleTypes.f_123745_, px, py, pz, 1, 0.02, 0.02, 0.02, 0.01);
                            serverLevel.m_8767_(ParticleTypes.f_123810_, px, py, pz, 1, 0.02, 0.02, 0.02, 0.01);
                        }
                        serverLevel.m_8767_(ParticleTypes.f_123759_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 2, 0.08, 0.08, 0.08, 0.02);
                        serverLevel.m_8767_(ParticleTypes.f_123747_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                        serverLevel.m_8767_(ParticleTypes.f_175827_, startPos.f_82479_, startPos.f_82480_, startPos.f_82481_, 3, 0.08, 0.08, 0.08, 0.01);
                        if (isUltimate) {
                            serverLevel.m_8767_(ParticleTypes.f_123745_, targetCenter.f_82479_, targetCenter.f_82480_ + 0.6, targetCenter.f_82481_, 6, 0.2, 0.2, 0.2, 0.03);
                            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.05f), 1.0f), targetCenter.f_82479_, targetCenter.f_82480_ + 1.0, targetCenter.f_82481_, 6, 0.4, 0.4, 0.4, 0.0);
                        }
                    }
                } else {
                    float pYaw = owner.m_146908_();
                    float pPitch = owner.m_146909_();
                    armorStand.m_146922_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
                    armorStand.m_146926_(pPitch + (float) (Math.cos(gameTime * 0.1 + index) * 2.5));
                    armorStand.m_5616_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
                    armorStand.m_5618_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
                }
            } else if (targetForThisSword != null) {
                // Without an active skill, a stand that has a target chases it, aiming its yaw and
                // pitch with the same formulas as the skill branch.
                Vec3 targetCenter = targetForThisSword.m_20182_().m_82520_(0, targetForThisSword.m_20206_() / 2.0, 0);
                Vec3 standPos = armorStand.m_20182_().m_82520_(0, 1.0, 0);
                Vec3 vec = targetCenter.m_82546_(standPos);
                double hDist = vec.m_165924_();

                float yaw = (float) (Mth.m_14136_(vec.f_82481_, vec.f_82479_) * (180D / Math.PI)) - 90.0f;
                float pitch = (float) -(Mth.m_14136_(vec.f_82480_, hDist) * (180D / Math.PI));

                // 首振り
                long gameTime = serverLevel.m_46467_();
                armorStand.m_146922_(yaw + (float) (Math.sin(gameTime * 0.08 + tag.m_128451_("SwordIndex")) * 5.0));
                armorStand.m_146926_(pitch + (float) (Math.cos(gameTime * 0.1 + tag.m_128451_("SwordIndex")) * 3.0));
                armorStand.m_5616_(yaw + (float) (Math.sin(gameTime * 0.08 + tag.m_128451_("SwordIndex")) * 5.0));
                armorStand.m_5618_(yaw + (float) (Math.sin(gameTime * 0.08 + tag.m_128451_("SwordIndex")) * 5.0));

                // 移動を柔らかく
                Vec3 newPos = armorStand.m_20182_().m_82549_(vec.m_82541_().m_82490_(0.8));
                // The goal is 0.8 along the way to the target, and smoothMoveTo covers 0.42 of
                // that, so the stand advances 0.336 per tick.
                smoothMoveTo(armorStand, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, 0.42);

                spawnSlashTrail(serverLevel, armorStand.m_20182_().m_82520_(0, 1.0, 0), targetCenter, 8);

                // While m_20270_ to the target is at most 1.8, m_6469_ applies 50 damage again on
                // every tick. The source names the owner when one is found in this level and uses
                // m_269425_ otherwise.
                if (armorStand.m_20270_(targetForThisSword) <= 1.8) {
                    DamageSource src = owner != null ? armorStand.m_269291_().m_269104_(armorStand, owner) : armorStand.m_269291_().m_269425_();
                    targetForThisSword.m_6469_(src, 50.0F);
                    serverLevel.m_8767_(ParticleTypes.f_123812_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 1, 0, 0, 0, 0.0);
                    serverLevel.m_8767_(ParticleTypes.f_123767_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 24, 0.5, 0.5, 0.5, 0.5);
                    serverLevel.m_8767_(ParticleTypes.f_175827_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 16, 0.4, 0.4, 0.4, 0.08);
                    serverLevel.m_8767_(ParticleTypes.f_123745_, targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.2, targetForThisSword.m_20189_(), 10, 0.2, 0.2, 0.2, 0.03);
                    serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.9f, 0.2f), 1.0f), targetForThisSword.m_20185_(), targetForThisSword.m_20186_() + 1.0, targetForThisSword.m_20189_(), 8, 0.3, 0.3, 0.3, 0.0);
                }

                // Sparkles are staggered by SwordIndex, so each stand emits them on one tick of
                // every four.
                if ((serverLevel.m_46467_() + tag.m_128451_("SwordIndex")) % 4 == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123799_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 2, 0.1, 0.1, 0.1, 0.01);
                    serverLevel.m_8767_(ParticleTypes.f_123810_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 1, 0.15, 0.15, 0.15, 0.05);
                    serverLevel.m_8767_(ParticleTypes.f_123745_, armorStand.m_20185_(), armorStand.m_20186_() + 0.5, armorStand.m_20189_(), 1, 0.1, 0.1, 0.1, 0.01);
                }
            } else if (owner != null) {
                // Idle formation with no skill and no target: the same V as the skill branch
                // without the extra 0.25 back, orbit or swing, bobbing 0.12 around a height of 1.2
                // and eased at 0.26.
                int index = tag.m_128451_("SwordIndex");
                long gameTime = serverLevel.m_46467_();
                float yawRad = owner.m_146908_() * 0.017453292F;
                double backX = -Mth.m_14031_(yawRad);
                double backZ = Mth.m_14089_(yawRad);
                double rightX = -Mth.m_14089_(yawRad);
                double rightZ = -Mth.m_14031_(yawRad);
                double lateralOffset = (index - 9.5) * 0.18;
                double baseBackDist = 1.6;
                double vShapeOffset = Math.abs(lateralOffset) * 0.4;
                double tx = owner.m_20185_() + backX * (baseBackDist + vShapeOffset) + rightX * lateralOffset;
                double tz = owner.m_20189_() + backZ * (baseBackDist + vShapeOffset) + rightZ * lateralOffset;
                double ty = owner.m_20186_() + 1.2 + Math.sin(gameTime * 0.08 + index) * 0.12;
                smoothMoveTo(armorStand, tx, ty, tz, 0.26);

                float pYaw = owner.m_146908_();
                float pPitch = owner.m_146909_();
                armorStand.m_146922_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
                armorStand.m_146926_(pPitch + (float) (Math.cos(gameTime * 0.1 + index) * 2.5));
                armorStand.m_5616_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
                armorStand.m_5618_(pYaw + (float) (Math.sin(gameTime * 0.08 + index) * 3.5));
            }

            // タイマーが切れかかった際の残滓パーティクル
            if (timer <= 100 && (serverLevel.m_46467_() + tag.m_128451_("SwordIndex")) % 5 == 0) {
                // Fading particles appear in the last 100 ticks, which is 5 seconds, on one tick
                // of every five per stand.
                serverLevel.m_8767_(ParticleTypes.f_123744_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 2, 0.2, 0.2, 0.2, 0.05);
            }
        }

        // The halve flag is reset once every sword of the tick has been handled, so each of the
        // owner's swords is halved once, within the tick it was set.
        for (UUID ownerUUID : ownerStateHandled) {
            serverLevel.m_46003_(ownerUUID).getPersistentData().m_128379_("HalveSwordTimers", false);
        }

        // 全召喚者へプレイヤー中心パーティクル（10tickに1回で重さを抑える）
        if (serverLevel.m_46467_() % 10 == 0) {
            // Every 10 ticks, each owner with live stands gets a ring of 12 particles at radius
            // 15, the same reach used to expand the target search box, with a second particle on
            // every other point.
            for (UUID ownerUUID : maxTimerPerOwner.keySet()) {
                Player owner = serverLevel.m_46003_(ownerUUID);
                if (owner != null) {
                    double centerX = owner.m_20185_();
                    double centerY = owner.m_20186_() + 0.15;
                    double centerZ = owner.m_20189_();
                    double radius = 15.0;

                    for (int angleDeg = 0; angleDeg < 360; angleDeg += 30) {
                        double angleRad = Math.toRadians(angleDeg);
                        double px = centerX + Math.cos(angleRad) * radius;
                        double pz = centerZ + Math.sin(angleRad) * radius;
                        serverLevel.m_8767_(ParticleTypes.f_123810_, px, centerY, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        if (angleDeg % 60 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_123745_, px, centerY, pz, 1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                }
            }
        }

        // 全所有者について一括でボスバーを更新または作成
        for (Map.Entry<UUID, Integer> entry : maxTimerPerOwner.entrySet()) {
            UUID ownerUUID = entry.getKey();
            int remainingTicks = entry.getValue();
            // Each owner with stands left gets their bar renamed, recoloured and resized from the
            // longest remaining timer.
            updateBossBar(serverLevel, ownerUUID, remainingTicks);
        }

        // スキルクールタイム進捗の表示（必要なオーナーにのみ）
        for (Player player : serverLevel.m_6907_()) {
            // The skill cooldown bar is created on the first tick with StormSkillCD above 0,
            // updated on later ticks, and hidden and dropped once the cooldown reaches 0.
            if (!(player instanceof ServerPlayer sp)) continue;
            UUID uuid = player.m_20148_();
            CompoundTag ownerData = player.getPersistentData();
            int skillCd = ownerData.m_128451_("StormSkillCD");
            ServerBossEvent skillBar = SKILL_COOLDOWN_BARS.get(uuid);

            if (skillCd > 0) {
                int remainSec = (int) Math.ceil(skillCd / 20.0f);
                // Progress is remaining cooldown over the cooldown of the skill that ran, so it
                // starts at 1 for both the storm and the ultimate.
                int fullCd = ownerData.m_128471_("StormSkillUltimate") ? ULTIMATE_SKILL_COOLDOWN : STORM_SKILL_COOLDOWN;
                // Worked case: an ultimate with 130 cooldown ticks left shows ceil(6.5) = 7
                // seconds and progress 130 / 260 = 0.5.
                float progress = Math.max(0.0f, skillCd / (float) fullCd);
                Component name = Component.m_237110_("magic_sword_mod.boss_bar.skill_cooldown", remainSec);
                if (skillBar == null) {
                    skillBar = new ServerBossEvent(name, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
                    skillBar.m_142711_(progress);
                    skillBar.m_6543_(sp);
                    SKILL_COOLDOWN_BARS.put(uuid, skillBar);
                } else {
                    skillBar.m_6456_(name);
                    skillBar.m_142711_(progress);
                    if (!skillBar.m_8324_().contains(sp)) {
                        skillBar.m_6543_(sp);
                    }
                }
            } else if (skillBar != null) {
                // The bar gets m_7706_ before it is dropped from the map, as in the other places
                // bars are dropped.
                skillBar.m_7706_();
                SKILL_COOLDOWN_BARS.remove(uuid);
            }
        }

        // ボスバーの寿命管理とクリーンアップ
        // 召喚された剣がもう存在しない（＝タイマー切れ）プレイヤーのバーを削除
        BOSS_BARS.keySet().removeIf(ownerId -> {
            // A grace entry keeps the bar open until the summon's stands have been ticked once.
            if (SUMMON_GRACE_PERIOD.contains(ownerId)) return false;
            // The summon is closed only by the level that currently holds the owner; other levels
            // skip the owner, so a player in a different level is not closed by accident.
            if (serverLevel.m_46003_(ownerId) == null) return false; // プレイヤーが別ディメンション等の場合はスキップ
            // No stand of this owner had time left this tick, so the summon ends: the bar is
            // hidden, music tracking cleared, the sword returned, buffs and ability flags cleared,
            // the anchor removed and a cooldown started. Returning true removes the key from
            // BOSS_BARS through its keySet view.
            if (!maxTimerPerOwner.containsKey(ownerId)) {
                ServerBossEvent bar = BOSS_BARS.get(ownerId);
                if (bar != null) bar.m_7706_();
                SOUND_ACTIVE.remove(ownerId);
                
                Player p = serverLevel.m_46003_(ownerId);
                if (p instanceof ServerPlayer sp) {
                    // The sword is handed back before the flight and buff removal, so an owner
                    // ends with the item even if later steps change; with a full inventory it is
                    // dropped at the owner instead.
                    ItemStack returnedSword = new ItemStack(ModItems.AWAKENED_SWORD.get());
                    if (!sp.m_36356_(returnedSword)) sp.m_19983_(returnedSword);
                    // バフ効果を解除
                    sp.m_21195_(MobEffects.f_19596_);
                    sp.m_21195_(MobEffects.f_19600_);

                    // Ability flags are cleared and a 200-tick effect is applied only when neither
                    // m_7500_ nor m_5833_ holds for the player.
                    if (!sp.m_7500_() && !sp.m_5833_()) {
                        sp.m_150110_().f_35936_ = false;
                        sp.m_150110_().f_35935_ = false;
                        sp.m_6885_();
                        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, false));
                    }
                    // Stops the summon music by its sound id on the RECORDS source, the source it
                    // was started on.
                    sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(MagicSwordMod.MAGIC_SUMMON_SOUND.get().m_11660_(), SoundSource.RECORDS));
                }
                
                // レッドストーンアンカーも削除
                if (p != null) {
                    // Only anchors of this owner within 50 blocks of the player are discarded.
                    AABB cleanupArea = p.m_20191_().m_82400_(50.0D);
                    List<ArmorStand> anchors = serverLevel.m_6443_(ArmorStand.class, cleanupArea, anchor -> 
                        anchor.getPersistentData().m_128471_("MagicRedstoneAnchor") && 
                        anchor.getPersistentData().m_128403_("OwnerUUID") &&
                        anchor.getPersistentData().m_128342_("OwnerUUID").equals(ownerId)
                    );
                    for (ArmorStand anchor : anchors) {
                        serverLevel.m_8767_(ParticleTypes.f_123762_, anchor.m_20185_(), anchor.m_20186_() + 0.5, anchor.m_20189_(), 15, 0.2, 0.2, 0.2, 0.05);
                        anchor.m_146870_();
                    }
                }

                // --- クールタイム開始 ---
                long cooldownEndTick = serverLevel.m_46467_() + COOLDOWN_DURATION;
                // The cooldown ends 200 ticks from now. The new bar starts full with 10 seconds,
                // and the COOLDOWN_BARS pass later in this same tick refreshes it.
                COOLDOWN_MAP.put(ownerId, cooldownEndTick);
                
                if (p instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_("magic_sword_mod.title.cooldown_start")));
                    sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_("magic_sword_mod.subtitle.cooldown_start")));
                    sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
                }
                
                ServerBossEvent cdBar = new ServerBossEvent(
                        Component.m_237110_("magic_sword_mod.boss_bar.cooldown", 10),
                        BossEvent.BossBarColor.RED,
                        BossEvent.BossBarOverlay.NOTCHED_10
                );
                cdBar.m_142711_(1.0f);
                if (p instanceof ServerPlayer sp) {
                    cdBar.m_6543_(sp);
                }
                COOLDOWN_BARS.put(ownerId, cdBar);
                
                return true; // ボスバー削除
            }
            return false;
        });

        // 投射された雪玉に魔法の剣を追従させる
        for (Snowball snowball : snowballs) {
            // Each stand in this tick's list that belongs to the thrower is teleported within
            // ±0.75 per axis of the snowball. When the same player has several snowballs in
            // flight, the last one in the list decides where the stands end up.
            if (snowball.m_19749_() instanceof Player player) {
                UUID ownerUUID = player.m_20148_();
                // この所有者が召喚した剣を探す
                for (ArmorStand armorStand : magicSwords) {
                    CompoundTag tag = armorStand.getPersistentData();
                    if (tag.m_128403_("OwnerUUID") && tag.m_128342_("OwnerUUID").equals(ownerUUID)) {
                        // 雪玉を中心に、わずかにランダムな位置へテレポート
                        double ox = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        double oy = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        double oz = (serverLevel.f_46441_.m_188500_() - 0.5) * 1.5;
                        armorStand.m_6021_(snowball.m_20185_() + ox, snowball.m_20186_() + oy, snowball.m_20189_() + oz);
                        
                        // 雪玉の移動ベクトルに合わせて回転
                        Vec3 vel = snowball.m_20184_();
                        // The stand is turned to the snowball's heading only when m_82556_ of the
                        // velocity exceeds 0.001, so a nearly still snowball leaves the facing
                        // unchanged.
                        if (vel.m_82556_() > 0.001) {
                            float yaw = (float) (Mth.m_14136_(vel.f_82481_, vel.f_82479_) * (180D / Math.PI)) - 90.0f;
                            float pitch = (float) -(Mth.m_14136_(vel.f_82480_, vel.m_165924_()) * (180D / Math.PI));
                            armorStand.m_146922_(yaw);
                            armorStand.m_146926_(pitch);
                        }
                        
                        // さらに視認性を高めるためのパーティクル
                        serverLevel.m_8767_(ParticleTypes.f_123815_, armorStand.m_20185_(), armorStand.m_20186_() + 1.0, armorStand.m_20189_(), 6, 0.1, 0.1, 0.1, 0.1);
                    }
                }
            }
        }

        // COOLDOWN_BARS の管理（更新・削除）
        long currentGameTime = serverLevel.m_46467_();
        // Entries whose player is not in this level are kept for the level that holds them. Worked
        // case: 150 ticks left shows ceil(7.5) = 8 seconds and progress 150 / 200 = 0.75.
        COOLDOWN_BARS.entrySet().removeIf(cdEntry -> {
            UUID cdUUID = cdEntry.getKey();
            ServerBossEvent cdBar = cdEntry.getValue();
            
            Player cdPlayer = serverLevel.m_46003_(cdUUID);
            if (cdPlayer == null) return false;
            
            Long cooldownEnd = COOLDOWN_MAP.get(cdUUID);
            // A missing end tick is handled like an elapsed one, so the bar is hidden, the ready
            // title shown and the entry removed.
            if (cooldownEnd != null && currentGameTime < cooldownEnd) {
                long remainTicks = cooldownEnd - currentGameTime;
                int remainSec = (int) Math.ceil(remainTicks / 20.0);
                float progress = (float) remainTicks / COOLDOWN_DURATION;
                if (progress < 0) progress = 0;
                
                cdBar.m_6456_(Component.m_237110_("magic_sword_mod.boss_bar.cooldown", remainSec));
                cdBar.m_142711_(progress);
                if (cdPlayer instanceof ServerPlayer sp) {
                    if (!cdBar.m_8324_().contains(sp)) cdBar.m_6543_(sp);
                }
                return false; // 継続
            } else {
                cdBar.m_7706_();
                COOLDOWN_MAP.remove(cdUUID);
                
                if (cdPlayer instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_("magic_sword_mod.ready")));
                    sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_("magic_sword_mod.ready_subtitle")));
                    sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, 30, 10));
                    serverLevel.m_6269_(null, cdPlayer, SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.5F);
                }
                
                return true; // 削除
            }
        });
    }

    // --- プレイヤーが投げた雪玉の着弾時に落雷と魔法陣を発生させる ---
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Entity projectile = event.getProjectile();
        Level level = projectile.m_9236_();
        if (level.m_5776_()) return;

        if (projectile instanceof Snowball snowball) {
            // Only snowballs whose m_19749_ is a Player trigger the effects.
            if (!(snowball.m_19749_() instanceof Player)) return;

            // Three bolts strike within ±1.25 blocks of the impact point.
            Vec3 hitPos = event.getRayTraceResult().m_82450_();
            // 着弾点周辺に落雷を3本
            for (int i = 0; i < 3; i++) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    double ox = (level.f_46441_.m_188500_() - 0.5) * 2.5;
                    double oz = (level.f_46441_.m_188500_() - 0.5) * 2.5;
                    bolt.m_6027_(hitPos.f_82479_ + ox, hitPos.f_82480_, hitPos.f_82481_ + oz);
                    level.m_7967_(bolt);
                }
            }

            if (level instanceof ServerLevel sl) {
                // A radius-3 rune is laid for 30 ticks, with bursts at 1.0 above the impact point.
                spawnTemporaryTerrainRune(sl, hitPos.f_82479_, hitPos.f_82480_, hitPos.f_82481_, 3, 30);
                sl.m_8767_(ParticleTypes.f_123812_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 3, 1.0, 1.0, 1.0, 0.0);
                sl.m_8767_(ParticleTypes.f_123747_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 8, 0.5, 0.5, 0.5, 0.0);
                sl.m_8767_(ParticleTypes.f_123767_, hitPos.f_82479_, hitPos.f_82480_ + 1.0, hitPos.f_82481_, 250, 1.5, 1.5, 1.5, 0.4);
            }
        }
    }

    // 呼び出し可能なボスバー更新メソッド
    private static void updateBossBar(ServerLevel level, UUID ownerUUID, int remainingTicks) {
        // Worked cases: 900 ticks give 45 seconds, purple and progress 0.75; 300 ticks give 15
        // seconds, which is not above 15, so red.
        int remainSec = Mth.m_14167_(remainingTicks / 20.0f);
        float progress = Math.max(0.0f, (float) remainingTicks / MAGIC_SWORD_DURATION);
        BossEvent.BossBarColor color;
        if (remainSec > 40) color = BossEvent.BossBarColor.PURPLE;
        else if (remainSec > 15) color = BossEvent.BossBarColor.YELLOW;
        else color = BossEvent.BossBarColor.RED;

        Component name = Component.m_237110_("magic_sword_mod.boss_bar.magic_sword", remainSec);

        ServerBossEvent bossBar = BOSS_BARS.get(ownerUUID);
        // The first call creates the bar and registers the owner; later calls rename and recolour
        // it and re-add the owner if the player has left the bar's list.
        if (bossBar == null) {
            bossBar = new ServerBossEvent(name, color, BossEvent.BossBarOverlay.NOTCHED_20);
            Player player = level.m_46003_(ownerUUID);
            if (player instanceof ServerPlayer sp) bossBar.m_6543_(sp);
            BOSS_BARS.put(ownerUUID, bossBar);
        } else {
            bossBar.m_6456_(name);
            bossBar.m_142711_(progress);
            bossBar.m_6451_(color);
            // プレイヤーがバーに含まれていなければ再登録
            Player player = level.m_46003_(ownerUUID);
            if (player instanceof ServerPlayer sp) {
                if (!bossBar.m_8324_().contains(sp)) bossBar.m_6543_(sp);
            }
        }
    }

    /**
     * Writes the five owner tags that onPlayerTick counts down and the level tick reads.
     * ThunderfallTimer becomes 200 for the ultimate and 0 for the storm, and HalveSwordTimers is
     * read once by the sword loop of the next level tick.
     */
    private static void activateStormSkill(ServerLevel level, Player owner, CompoundTag ownerData,
                                           boolean halveSwordTimers, int activeTicks, int cooldownTicks,
                                           boolean ultimate, String titleKey, String subtitleKey) {
        ownerData.m_128405_("StormSkillActive", activeTicks);
        ownerData.m_128405_("StormSkillCD", cooldownTicks);
        ownerData.m_128405_("ThunderfallTimer", ultimate ? 200 : 0);
        ownerData.m_128379_("HalveSwordTimers", halveSwordTimers);
        ownerData.m_128379_("StormSkillUltimate", ultimate);

        level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0F, 1.6F);
        // The ultimate adds 18 dust points 20 blocks above the owner within ±12, and six bolts 14
        // above within ±8.
        if (ultimate) {
            if (owner instanceof ServerPlayer sp) {
                level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_12090_, SoundSource.WEATHER, 3.0F, 0.8F);
            }
            for (int i = 0; i < 18; i++) {
                double ox = (level.f_46441_.m_188500_() - 0.5) * 24.0;
                double oz = (level.f_46441_.m_188500_() - 0.5) * 24.0;
                level.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.05f), 1.0f),
                        owner.m_20185_() + ox, owner.m_20186_() + 20.0, owner.m_20189_() + oz,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
            for (int i = 0; i < 6; i++) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    double ox = (level.f_46441_.m_188500_() - 0.5) * 16.0;
                    double oz = (level.f_46441_.m_188500_() - 0.5) * 16.0;
                    bolt.m_6027_(owner.m_20185_() + ox, owner.m_20186_() + 14.0, owner.m_20189_() + oz);
                    bolt.m_20874_(true);
                    level.m_7967_(bolt);
                }
            }
        }

        // Title and subtitle keys come from the caller, so the storm and the ultimate share this
        // code.
        if (owner instanceof ServerPlayer sp) {
            sp.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237115_(titleKey)));
            sp.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237115_(subtitleKey)));
            sp.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(2, 25, 5));
        }
    }

    private static void tryActivateSneakStormSkill(ServerLevel level, ServerPlayer player, CompoundTag ownerData) {
        // A skill needs an open summon bar, the same map that onLivingAttack uses to block damage.
        if (!BOSS_BARS.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_active"));
            return;
        }

        int cd = ownerData.m_128451_("StormSkillCD");
        int activeTimer = ownerData.m_128451_("StormSkillActive");
        // Blocks a new skill while either timer runs: after a storm that is 120 ticks, after an
        // ultimate the 260-tick cooldown.
        if (cd > 0 || activeTimer > 0) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_ready"));
            return;
        }

        activateStormSkill(level, player, ownerData, true, STORM_SKILL_DURATION, STORM_SKILL_COOLDOWN,
                false, "magic_sword_mod.skill.storm_title", "magic_sword_mod.skill.storm_subtitle");
        player.m_213846_(Component.m_237115_("magic_sword_mod.skill.activated"));
    }

    /**
     * Entry point for the storm command. A null player is ignored, and each gate sends its own
     * message before returning.
     */
    public static void handleStormSkillRequest(ServerPlayer player) {
        if (player == null) return;

        if (!BOSS_BARS.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_active"));
            return;
        }

        CompoundTag ownerData = player.getPersistentData();
        int cd = ownerData.m_128451_("StormSkillCD");
        int activeTimer = ownerData.m_128451_("StormSkillActive");
        if (cd > 0 || activeTimer > 0) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_ready"));
            return;
        }

        // The level check gives a specific message instead of a cast failure when the player's
        // level is not a ServerLevel.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.failed_server"));
            return;
        }

        activateStormSkill(serverLevel, player, ownerData, true, STORM_SKILL_DURATION, STORM_SKILL_COOLDOWN,
                false, "magic_sword_mod.skill.storm_title", "magic_sword_mod.skill.storm_subtitle");
        player.m_213846_(Component.m_237115_("magic_sword_mod.skill.activated"));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        // Only the change from not sneaking to sneaking fires, so holding sneak triggers once.
        // Teardown removes the stored state, so a player still sneaking afterwards fires once
        // again.
        boolean isSneaking = player.m_6047_();
        boolean wasSneaking = LAST_SNEAK_STATE.getOrDefault(player.m_20148_(), false);
        if (isSneaking && !wasSneaking && player.m_9236_() instanceof ServerLevel serverLevel) {
            tryActivateSneakStormSkill(serverLevel, player, player.getPersistentData());
        }
        LAST_SNEAK_STATE.put(player.m_20148_(), isSneaking);

        // The timers drop after the sneak check, so a skill started this tick already has one tick
        // counted: 120 becomes 119 at once.
        updateSkillTimers(player);
    }

    private static void updateSkillTimers(ServerPlayer player) {
        CompoundTag ownerData = player.getPersistentData();
        // Each timer is clamped at 0, so a missing tag read as 0 stays 0.
        int cooldown = Math.max(0, ownerData.m_128451_("StormSkillCD") - 1);
        int active = Math.max(0, ownerData.m_128451_("StormSkillActive") - 1);
        ownerData.m_128405_("StormSkillCD", cooldown);
        ownerData.m_128405_("StormSkillActive", active);
        int thunderfall = Math.max(0, ownerData.m_128451_("ThunderfallTimer") - 1);
        ownerData.m_128405_("ThunderfallTimer", thunderfall);
        // The flags are cleared only when all three timers are zero, so StormSkillUltimate
        // outlives the active window through the cooldown; the cooldown bar and the ultimate
        // ambience depend on this.
        if (cooldown <= 0 && active <= 0 && thunderfall <= 0) {
            ownerData.m_128379_("HalveSwordTimers", false);
            ownerData.m_128379_("StormSkillUltimate", false);
        }
    }

    /**
     * Moves each axis a fixed fraction of the remaining gap: from 0 toward 10 at 0.26 it reaches
     * 2.6, then 4.524, approaching without overshoot for factors below 1. The velocity is then set
     * to Vec3.f_82478_ so only these steps move the stand.
     */
    private static void smoothMoveTo(ArmorStand armorStand, double x, double y, double z, double factor) {
        Vec3 current = armorStand.m_20182_();
        double newX = current.f_82479_ + (x - current.f_82479_) * factor;
        double newY = current.f_82480_ + (y - current.f_82480_) * factor;
        double newZ = current.f_82481_ + (z - current.f_82481_) * factor;
        armorStand.m_6027_(newX, newY, newZ);
        armorStand.m_20256_(Vec3.f_82478_);
    }

    private static void spawnSlashTrail(ServerLevel level, Vec3 start, Vec3 end, int particleCount) {
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i < particleCount; i++) {
            // t runs from 0 to 1 inclusive: with 6 points it is 0, 0.2 and so on up to 1.0.
            // Math.max keeps a count of 1 from dividing by zero, giving only t = 0.
            double t = (double) i / Math.max(1, particleCount - 1);
            Vec3 point = start.m_82549_(delta.m_82490_(t));
            // The sway is one value added to x, y and z alike, and it moves along the line with
            // game time.
            double sway = Math.sin((t * 12.0) + (level.m_46467_() * 0.6)) * 0.14;
            level.m_8767_(ParticleTypes.f_123766_,
                    point.f_82479_ + sway, point.f_82480_ + sway, point.f_82481_ + sway,
                    1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.01);
        }
    }

    // ===== 儀式の剣を生成するヘルパー =====
    public static void spawnRitualSword(ServerLevel level, double x, double y, double z) {
        // 地表の高さを求めて剣を配置する
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, (int) Math.floor(x), (int) Math.floor(z));
        // The stand is placed 1.42 below the surface height, so the blade height at y + 1.42 used
        // by every ritual effect and pull sits at the surface.
        double spawnY = surfaceY - 1.42;

        ArmorStand swordStand = EntityType.f_20529_.m_20615_(level);
        if (swordStand == null) return;
        swordStand.m_7678_(x, spawnY, z, 0.0F, 0.0F);
        swordStand.m_20242_(true);
        swordStand.m_6842_(true);
        swordStand.m_31678_(true);
        invokeSetMarker(swordStand);

        // 剣をアーマースタンドに装備（刃を上に向けたい）
        swordStand.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        swordStand.m_31628_(new Rotations(180.0F, 0.0F, 0.0F)); // 刃を上に

        CompoundTag tag = swordStand.getPersistentData();
        // These tags define the ritual's initial state: not active, with both counters and the
        // timer at 0.
        tag.m_128379_("RitualSword", true);
        tag.m_128379_("ProtectFromCleanup", true);
        tag.m_128405_("AbsorbedDiamonds", 0);
        tag.m_128405_("AbsorbedIron", 0);
        tag.m_128379_("RitualActive", false);
        tag.m_128405_("RitualTimer", 0);

        level.m_7967_(swordStand);
        level.m_8767_(ParticleTypes.f_123759_, x, surfaceY + 0.5, z, 10, 0.2, 0.2, 0.2, 0.02);
    }

    /**
     * Tries 12 points 30 degrees apart on the circle, rounded to blocks at height max(1,
     * floor(centerY)). For centre (0, 64, 0) and radius 3, the 0° point is (3, 64, 0) and the 30°
     * point is (3, 64, 2).
     */
    private static void spawnTemporaryTerrainRune(ServerLevel level, double centerX, double centerY, double centerZ, int radius, int ttl) {
        UUID runeId = UUID.randomUUID();
        List<BlockPos> placedPositions = new ArrayList<>();
        int baseY = (int) Math.floor(centerY);
        for (int angleDeg = 0; angleDeg < 360; angleDeg += 30) {
            double angleRad = Math.toRadians(angleDeg);
            double px = centerX + Math.cos(angleRad) * radius;
            double pz = centerZ + Math.sin(angleRad) * radius;
            BlockPos pos = new BlockPos((int) Math.round(px), Math.max(1, baseY), (int) Math.round(pz));
            // Only positions passing m_60795_ get the block and are listed. A rune whose points
            // all fail is still registered with an empty list and expires normally.
            if (level.m_8055_(pos).m_60795_()) {
                level.m_46597_(pos, Blocks.f_50141_.m_49966_());
                placedPositions.add(pos);
            }
        }
        TEMPORARY_TERRAIN_RUNE.put(runeId, placedPositions);
        TEMPORARY_TERRAIN_RUNE_TTL.put(runeId, ttl);
        TEMPORARY_TERRAIN_RUNE_LEVEL.put(runeId, level.m_46472_());
    }

    /**
     * Calls m_7706_ on each summon bar, as the other teardown paths do, then empties the summon
     * bar, sound and skill cooldown maps.
     */
    private static void cleanupAllBossBars(ServerLevel level) {
        for (ServerBossEvent bar : BOSS_BARS.values()) {
            bar.m_7706_();
        }
        BOSS_BARS.clear();
        SOUND_ACTIVE.clear();
        SKILL_COOLDOWN_BARS.clear();
    }

    // リフレクションでmarker設定をする堅牢なヘルパー
    private static void invokeSetMarker(ArmorStand armorStand) {
        try {
            // SRG名とMojang公式名の両方を試す
            Method m = null;
            // Lookup order is the SRG name, then the Mojang name, then any declared method whose
            // name contains "marker" and takes exactly one boolean.
            try { m = ArmorStand.class.getDeclaredMethod("m_32684_", boolean.class); } catch (NoSuchMethodException e) {}
            if (m == null) {
                try { m = ArmorStand.class.getDeclaredMethod("setMarker", boolean.class); } catch (NoSuchMethodException e) {}
            }
            
            if (m != null) {
                m.setAccessible(true);
                m.invoke(armorStand, true);
            } else {
                // どうしても見つからない場合のためにすべてのメソッドから「marker」を名前に含むものを探す
                for (Method method : ArmorStand.class.getDeclaredMethods()) {
                    if (method.getName().toLowerCase().contains("marker") && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == boolean.class) {
                        method.setAccessible(true);
                        method.invoke(armorStand, true);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Reflection failures are printed rather than thrown, so the caller still spawns the
            // stand without the marker setting.
            e.printStackTrace();
        }
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // While a player has a summon bar open, every attack on them is cancelled. This includes
        // the grace period, but not the cooldown after the bar closes.
        if (event.getEntity() instanceof Player player) {
            UUID uuid = player.m_20148_();
            // ボスバーが存在する場合はダメージを無効化
            // ボスバーが存在する＝剣が存在している（または直後である）可能性
            if (BOSS_BARS.containsKey(uuid)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * The ultimate does not halve stand timers, sets up thunderfall, and at once strikes up to 20
     * enemies within 20 blocks. It shares the storm's gates because both use StormSkillCD and
     * StormSkillActive.
     */
    public static void handleUltimateSkillRequest(ServerPlayer player) {
        if (player == null) return;

        if (!BOSS_BARS.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_active"));
            return;
        }

        CompoundTag ownerData = player.getPersistentData();
        int cd = ownerData.m_128451_("StormSkillCD");
        int activeTimer = ownerData.m_128451_("StormSkillActive");
        if (cd > 0 || activeTimer > 0) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.not_ready"));
            return;
        }

        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.skill.failed_server"));
            return;
        }

        activateStormSkill(serverLevel, player, ownerData, false, ULTIMATE_SKILL_DURATION, ULTIMATE_SKILL_COOLDOWN,
                true, "magic_sword_mod.skill.ultimate_title", "magic_sword_mod.skill.ultimate_subtitle");
        strikeNearbyEnemiesWithLightning(serverLevel, player, 20, 20);
        player.m_213846_(Component.m_237115_("magic_sword_mod.skill.activated"));
    }

    public static void strikeNearbyEnemiesWithLightning(ServerLevel level, Player owner, int radius, int maxTargets) {
        AABB searchBox = owner.m_20191_().m_82400_(radius);
        // The target filter matches the one the summoned stands use, so bolts and stands pick from
        // the same kinds of entity.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, searchBox, entity -> {
            if (entity == owner || !entity.m_6084_() || entity.m_20147_()) return false;
            if (entity instanceof Player || entity instanceof Villager ||
                    entity instanceof Animal || entity instanceof IronGolem) {
                return false;
            }
            if (entity instanceof TamableAnimal ta) return !ta.m_21824_();
            return entity instanceof Enemy || entity instanceof Monster;
        });

        // 近い順に優先
        targets.sort((a, b) -> Double.compare(a.m_20280_(owner), b.m_20280_(owner)));

        // Targets are sorted by m_20280_ to the owner, smallest first, so when there are more than
        // maxTargets the ones late in that order are skipped. struck counts only bolts that were
        // actually created.
        int struck = 0;
        for (LivingEntity target : targets) {
            if (struck >= maxTargets) break;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                bolt.m_20874_(false);
                level.m_7967_(bolt);
                struck++;
            }
        }

        // The sound plays only when at least one bolt was created.
        if (struck > 0) {
            level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /kakuninn コマンドの登録
        event.getDispatcher().register(Commands.m_82127_("kakuninn").executes(context -> {
            // All three commands act only when the source entity is a ServerPlayer and return 1
            // whatever the outcome.
            Entity entity = context.getSource().m_81373_();
            if (entity instanceof ServerPlayer player) {
                runDiagnostics(player);
            }
            return 1;
        }));

        event.getDispatcher().register(Commands.m_82127_("magicultimate").executes(context -> {
            Entity entity = context.getSource().m_81373_();
            if (entity instanceof ServerPlayer player) {
                handleUltimateSkillRequest(player);
            }
            return 1;
        }));

        // /magicstorm コマンドの登録
        // 手動でスキルを発動するコマンド
        event.getDispatcher().register(Commands.m_82127_("magicstorm")
            .executes(context -> {
                Entity entity = context.getSource().m_81373_();
                if (entity instanceof ServerPlayer player) {
                    handleStormSkillRequest(player);
                }
                return 1;
            }));
    }

    /**
     * Reports the sound registration, the marker lookup and the sizes of the bar and cooldown maps
     * to the calling player.
     */
    private static void runDiagnostics(ServerPlayer player) {
        player.m_213846_(Component.m_237115_("magic_sword_mod.command.diagnostics_start"));

        // サウンドチェック
        boolean soundOk = false;
        try {
            if (MagicSwordMod.MAGIC_SUMMON_SOUND.isPresent()) {
                player.m_213846_(Component.m_237110_("magic_sword_mod.command.sound_ok", MagicSwordMod.MAGIC_SUMMON_SOUND.getId()));
                soundOk = true;
            } else {
                player.m_213846_(Component.m_237115_("magic_sword_mod.command.sound_fail"));
            }
        } catch (Exception e) {
            player.m_213846_(Component.m_237110_("magic_sword_mod.command.sound_error", e.getMessage()));
        }

        // リフレクションチェック (setMarker)
        boolean reflectionOk = false;
        try {
            Method m = null;
            String methodUsed = "";
            
            // SRG名 -> Mojang名 -> 自動検索 の優先順位
            try { 
                m = ArmorStand.class.getDeclaredMethod("m_32684_", boolean.class); 
                methodUsed = "m_32684_ (SRG)";
            } catch (NoSuchMethodException e) {}
            
            if (m == null) {
                try { 
                    m = ArmorStand.class.getDeclaredMethod("setMarker", boolean.class); 
                    methodUsed = "setMarker (Mojang)";
                } catch (NoSuchMethodException e) {}
            }
            
            if (m == null) {
                for (Method method : ArmorStand.class.getDeclaredMethods()) {
                    // Unlike invokeSetMarker, this fallback accepts the first method whose name
                    // contains "marker" whatever its parameters, and the check only makes it
                    // accessible without invoking it.
                    if (method.getName().toLowerCase().contains("marker")) {
                        m = method;
                        methodUsed = method.getName() + " (Auto-detected)";
                        break;
                    }
                }
            }

            if (m != null) {
                m.setAccessible(true);
                player.m_213846_(Component.m_237110_("magic_sword_mod.command.reflection_ok", methodUsed));
                reflectionOk = true;
            } else {
                player.m_213846_(Component.m_237115_("magic_sword_mod.command.reflection_fail"));
                player.m_213846_(Component.m_237115_("magic_sword_mod.command.reflection_debug"));
                // メソッド一覧を表示（デバッグ用）
                for (Method method : ArmorStand.class.getDeclaredMethods()) {
                    player.m_213846_(Component.m_237110_("magic_sword_mod.command.reflection_method", method.getName(), Arrays.toString(method.getParameterTypes())));
                }
            }
        } catch (Exception e) {
            player.m_213846_(Component.m_237110_("magic_sword_mod.command.error", e.toString()));
        }

        // 状態チェック
        player.m_213846_(Component.m_237115_("magic_sword_mod.command.status"));
        // These are the counts of open summon bars, cooldown entries and cooldown bars across
        // every level.
        player.m_213846_(Component.m_237110_("magic_sword_mod.command.active_bossbars", BOSS_BARS.size()));
        player.m_213846_(Component.m_237110_("magic_sword_mod.command.cooldown_players", COOLDOWN_MAP.size()));
        player.m_213846_(Component.m_237110_("magic_sword_mod.command.cooldown_bars", COOLDOWN_BARS.size()));

        if (soundOk && reflectionOk) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.command.all_ok"));
        } else {
            player.m_213846_(Component.m_237115_("magic_sword_mod.command.some_error"));
        }
        player.m_213846_(Component.m_237115_("magic_sword_mod.command.separator"));
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout runs the same teardown as a dimension change.
        if (event.getEntity() instanceof ServerPlayer sp) {
            cleanupPlayerEffectsAndBars(sp);
        }
    }

    // Posted before the player leaves, so the cleanup still finds the swords and anchor in the
    // level and at the place being left.
    @SubscribeEvent
    public static void onPlayerTravelToDimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            cleanupPlayerEffectsAndBars(sp);
        }
    }

    /**
     * Removes every map entry and bar kept for the player, returns the sword only when a summon
     * bar was open, and discards the player's anchor and swords within 50 blocks. Taking the bar
     * out of BOSS_BARS first keeps the level tick from closing this summon a second time.
     */
    private static void cleanupPlayerEffectsAndBars(ServerPlayer player) {
        UUID uuid = player.m_20148_();
        LAST_SNEAK_STATE.remove(uuid);
        var level = player.m_284548_(); // 現在のレベルを取得

        // ボスバーの削除
        ServerBossEvent bar = BOSS_BARS.remove(uuid);
        if (bar != null) {
            bar.m_7706_();
            // The summon ends with the bar, so the sword is handed back (dropped when the
            // inventory is full), as when the swords' time runs out.
            ItemStack returnedSword = new ItemStack(ModItems.AWAKENED_SWORD.get());
            if (!player.m_36356_(returnedSword)) player.m_19983_(returnedSword);
        }
        
        ServerBossEvent cdBar = COOLDOWN_BARS.remove(uuid);
        if (cdBar != null) {
            cdBar.m_7706_();
        }

        ServerBossEvent skillCdBar = SKILL_COOLDOWN_BARS.remove(uuid);
        if (skillCdBar != null) {
            skillCdBar.m_7706_();
        }

        // ミュージックの停止パケット送信
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(MagicSwordMod.MAGIC_SUMMON_SOUND.get().m_11660_(), SoundSource.RECORDS));

        // 剣による浮遊能力の解除
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }

        // サウンド追跡から削除
        SOUND_ACTIVE.remove(uuid);
        // クールダウンも削除
        COOLDOWN_MAP.remove(uuid);

        // プレイヤーに関連する剣（安全装置付き）をクリア
        AABB searchArea = player.m_20191_().m_82400_(50.0D);
        
        // レッドストーンアンカーを削除
        List<ArmorStand> anchors = level.m_6443_(ArmorStand.class, searchArea, anchor -> 
            anchor.getPersistentData().m_128471_("MagicRedstoneAnchor") && 
            anchor.getPersistentData().m_128403_("OwnerUUID") &&
            anchor.getPersistentData().m_128342_("OwnerUUID").equals(uuid)
        );
        // Only anchors within 50 blocks that carry this player's OwnerUUID are discarded.
        for (ArmorStand anchor : anchors) {
            anchor.m_146870_();
        }

        // 召喚されている剣も削除（ProtectFromCleanupタグがない場合のみ）
        List<ArmorStand> swords = level.m_6443_(ArmorStand.class, searchArea, as ->
            as.getPersistentData().m_128471_("MagicSword") &&
            as.getPersistentData().m_128403_("OwnerUUID") &&
            as.getPersistentData().m_128342_("OwnerUUID").equals(uuid)
        );
        for (ArmorStand sword : swords) {
            CompoundTag swordTag = sword.getPersistentData();
            // Stands tagged ProtectFromCleanup are kept here; the others with this owner are
            // discarded.
            if (swordTag.m_128471_("ProtectFromCleanup")) continue; // 保護フラグがある場合はスキップ
            sword.m_146870_();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237115_("magic_sword_mod.command.login_help"));
            
            // ガイドブックの配布 (一度だけ)
            CompoundTag pTag = player.getPersistentData();
            // The flag is set after the attempt whatever m_36356_ returns, so the book is offered
            // only on the first login that finds the flag unset.
            if (!pTag.m_128471_("magic_sword_mod.has_guide_book")) {
                ItemStack guideBook = new ItemStack(ModItems.GUIDE_BOOK.get());
                if (!player.m_150109_().m_36063_(guideBook)) {
                    player.m_36356_(guideBook);
                }
                pTag.m_128379_("magic_sword_mod.has_guide_book", true);
                player.m_213846_(Component.m_237113_("§b[Magic Sword Mod] §fようこそ！『魔法剣解説書』をお渡ししました。右クリックで使用できます。"));
            }
        }
    }
}
