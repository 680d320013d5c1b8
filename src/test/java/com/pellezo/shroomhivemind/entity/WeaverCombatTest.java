/*
 * Exercises how colony weavers choose, hunt and bite targets, and what happens when a weaver
 * leaves home or dies, by running a headless TestWorld and advancing it tick by tick. The static
 * helpers at the top are shared with the other test classes below and in other packages.
 * registerTypes adds throwaway mob types to the live entity registry. nearestColony, weaver and
 * mob then place colony-bound weavers and plain mobs around the colony nest nearest the origin.
 * Each test owns its world through try-with-resources, so no entity or saved state carries over
 * between tests. The only exceptions are the registered types and tag entries, which live in the
 * global registry.
 */
package com.pellezo.shroomhivemind.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyKinship;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.entity.ai.WeaverTargets;
import java.util.Comparator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.level.GameType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;
import org.junit.jupiter.api.Test;

/** J12, J13, J15 and the rules they rest on: the target filter, bite damage, variant effects. */
public class WeaverCombatTest {
    /**
     * Plain pathfinding prey. It is registered twice, as critter and as excluded, so a tag
     * exclusion can be checked against two types that behave identically.
     */
    public static final class Critter extends PathfinderMob {
        Critter(EntityType<? extends Critter> type, Level level) { super(type, level); }
    }
    /**
     * Water-mob subclass, present only so the target filter can be shown to reject fish.
     */
    static final class Fish extends AbstractFish {
        Fish(EntityType<? extends Fish> type, Level level) { super(type, level); }
    }
    /**
     * Flying-mob subclass, present only so the target filter can be shown to reject fliers.
     */
    static final class Flier extends FlyingMob {
        Flier(EntityType<? extends Flier> type, Level level) { super(type, level); }
    }
    /**
     * Null until registerTypes runs. Public so that other test classes can spawn these types after
     * calling registerTypes themselves.
     */
    public static EntityType<Critter> critter, excluded;
    static EntityType<Fish> fish;
    static EntityType<Flier> flier;

    /**
     * The null check on critter makes every call after the first return at once, and synchronized
     * keeps two threads from registering the same "test" names twice. Every type gets 10 max
     * health and 0.25 speed. That 10 is the full health the red-bite check subtracts damage from:
     * on hard, 10 - 8 leaves 2.
     */
    public static synchronized void registerTypes() {
        if (critter != null) return;
        critter = type("critter", EntityType.Builder.of(Critter::new, MobCategory.CREATURE));
        excluded = type("excluded_critter", EntityType.Builder.of(Critter::new, MobCategory.CREATURE));
        fish = type("fish", EntityType.Builder.of(Fish::new, MobCategory.WATER_AMBIENT));
        flier = type("flier", EntityType.Builder.of(Flier::new, MobCategory.MONSTER));
        for (EntityType<? extends LivingEntity> t : new EntityType[] {critter, excluded, fish, flier})
            DefaultAttributes.put(t, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25).build());
    }

    /**
     * Registers the built type under the "test" namespace with a 0.6 by 0.6 hitbox, writing
     * straight into the global registry.
     */
    private static <T extends Mob> EntityType<T> type(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("test", name), builder.sized(0.6F, 0.6F).build(name));
    }

    /**
     * Squared distance to the origin ranks nests the same way true distance does. orElseThrow
     * fails the test at once if the world has no active colony.
     */
    public static ColonyData nearestColony(TestWorld world) {
        return ColonySavedData.get(world.server).colonies().stream().filter(ColonyData::isActive)
                .min(Comparator.comparingDouble(c -> c.nestPos().distSqr(BlockPos.ZERO))).orElseThrow();
    }

    /**
     * The weaver's position is centred on the block, and its variant and colony are set before it
     * is added to the level, so it joins the world already bound. Its UUID is then also recorded
     * in the colony's saved spider list. The assertion on addFreshEntity makes a refused spawn
     * fail here rather than in a later check.
     */
    public static ShroomWeaver weaver(TestWorld world, ColonyData colony, BlockPos at, WeaverVariant variant) {
        ShroomWeaver weaver = ModEntities.SHROOM_WEAVER.get().create(world.level);
        weaver.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        weaver.setVariant(variant);
        weaver.assignColony(colony.id());
        assertTrue(world.level.addFreshEntity(weaver));
        ColonySavedData.get(world.server).addSpider(colony.id(), weaver.getUUID());
        return weaver;
    }

    /**
     * Same centring and spawn check as weaver, but with no colony link.
     */
    static <T extends Mob> T mob(TestWorld world, EntityType<T> type, BlockPos at) {
        T mob = type.create(world.level);
        mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        assertTrue(world.level.addFreshEntity(mob));
        return mob;
    }

    /**
     * Two brown weavers sit three blocks east of the nest, a creative player is nearby, and the
     * prey is placed two blocks west. The test checks that a hunt reserves the prey, kills it and
     * credits the colony, while the creative player is never hurt or targeted.
     */
    @Test
    void colonyHuntsAndBitesIntruderToDeathButSparesCreative() {
        registerTypes();
        try (TestWorld world = new TestWorld()) {
            // The world runs for 20 ticks before the colony is read.
            world.tick(20);
            ColonyData colony = nearestColony(world);
            BlockPos nest = colony.nestPos();
            ShroomWeaver a = weaver(world, colony, nest.offset(3, 0, 0), WeaverVariant.BROWN);
            ShroomWeaver b = weaver(world, colony, nest.offset(3, 0, 1), WeaverVariant.BROWN);
            ServerPlayer creative = world.player("creative", nest.offset(1, 0, 2));
            creative.setGameMode(GameType.CREATIVE);
            Critter prey = mob(world, critter, nest.offset(-2, 0, 0));
            // Snapshot taken before the hunt, so the later comparison catches only experience
            // gained from this kill.
            long experience = colony.experience();
            boolean reserved = false;
            // The reservation is OR-ed in on every tick, so one seen only mid-hunt still counts.
            // The loop ends early once the prey dies, capped at 400 ticks.
            for (int t = 0; t < 400 && prey.isAlive(); t++) {
                world.tick(1);
                reserved |= prey.getUUID().equals(colony.reservedTarget(a.getUUID())) || prey.getUUID().equals(colony.reservedTarget(b.getUUID()));
            }
            assertTrue(reserved, "the prey was reserved for a hunt");
            assertFalse(prey.isAlive(), "the prey was bitten to death");
            assertTrue(colony.experience() > experience, "the kill is credited to the colony");
            assertEquals(creative.getMaxHealth(), creative.getHealth());
            assertNotSame(creative, a.getTarget());
            assertNotSame(creative, b.getTarget());
        }
    }

    /**
     * Each rejected case is added one at a time, beside a survival player and a critter that must
     * stay attackable, so a filter that rejects everything cannot pass.
     */
    @Test
    void targetFilterSkipsCreativeSpectatorKinBatsFishFliersAndExcludedTypes() {
        registerTypes();
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = nearestColony(world);
            BlockPos at = colony.nestPos().offset(2, 0, 0);
            ShroomWeaver weaver = weaver(world, colony, colony.nestPos(), WeaverVariant.BROWN);
            ServerPlayer survival = world.player("survival", at), creative = world.player("creative", at),
                    spectator = world.player("spectator", at), kin = world.player("kin", at);
            creative.setGameMode(GameType.CREATIVE);
            spectator.setGameMode(GameType.SPECTATOR);
            // The kin player is attackable before befriend, which shows that the later refusal
            // comes from kinship and not from the player itself.
            assertTrue(weaver.canAttack(kin));
            assertTrue(ColonyKinship.befriend(world.level, colony, kin));
            ((MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).addToTag(WeaverTargets.EXCLUDED, excluded);
            assertTrue(weaver.canAttack(survival));
            assertTrue(weaver.canAttack(mob(world, critter, at)));
            // The list includes a red weaver of the same colony, so colony mates are refused too.
            for (LivingEntity never : new LivingEntity[] {creative, spectator, kin, mob(world, EntityType.BAT, at),
                    mob(world, fish, at), mob(world, flier, at), mob(world, excluded, at), weaver(world, colony, at, WeaverVariant.RED)})
                assertFalse(weaver.canAttack(never), never.toString());
            // Peaceful difficulty is set last because it turns off attacks on the survival player
            // as well and would mask the checks above.
            world.level.getServer().getWorldData().setDifficulty(Difficulty.PEACEFUL);
            assertFalse(weaver.canAttack(survival));
        }
    }

    /**
     * The first world is closed so its colony data is saved to folder, and the second world
     * reopens that folder. The UUIDs are kept outside both blocks because the entities themselves
     * don't survive the switch.
     */
    @Test
    void kinshipIsSavedAndOutlivesTheColonyInSurvivorRecords() {
        java.nio.file.Path folder;
        java.util.UUID colonyId, weaverId, kin;
        try (TestWorld world = new TestWorld()) {
            folder = world.folder;
            ColonyData colony = nearestColony(world);
            colonyId = colony.id();
            ShroomWeaver weaver = weaver(world, colony, colony.nestPos().offset(1, 0, 0), WeaverVariant.BROWN);
            weaverId = weaver.getUUID();
            ServerPlayer player = world.player("kin", colony.nestPos().offset(-1, 0, 0));
            kin = player.getUUID();
            assertTrue(ColonyKinship.befriend(world.level, colony, player));
            // A second befriend on the same player returns false, so kinship is not granted twice.
            assertFalse(ColonyKinship.befriend(world.level, colony, player), "already kin");
            world.tick(5);
        }
        try (TestWorld world = new TestWorld(folder)) {
            ColonySavedData registry = ColonySavedData.get(world.server);
            ColonyData colony = registry.get(colonyId);
            assertTrue(colony.isKinshipPlayer(kin), "kinship survives a restart");
            // Finishing the colony marks it inactive. The surviving weaver must then answer
            // kinship from its own record.
            registry.finish(colonyId, world.level.dimension(), colony.nestPos());
            assertFalse(colony.isActive());
            ShroomWeaver weaver = (ShroomWeaver) world.level.getEntity(weaverId);
            assertTrue(ColonyKinship.befriends(weaver, kin), "a survivor still knows its kin");
            // A random UUID is the negative control, so befriends can't just return true for
            // everyone.
            assertFalse(ColonyKinship.befriends(weaver, java.util.UUID.randomUUID()));
        }
    }

    /**
     * Expected damage is 4, 6 and 8 on easy, normal and hard, the same for lush and brown bites. A
     * 20-health player is left with 16, 14 and 12. Brown adds weakness only from normal up (i >
     * 0), and lush adds no effect. A red bite on a 10-health critter leaves 6, 4 and 2 and poisons
     * only from normal up.
     */
    @Test
    void biteDamageFollowsDifficultyAndVariantsAddEffects() {
        registerTypes();
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = nearestColony(world);
            BlockPos at = colony.nestPos();
            float[] expected = {4F, 6F, 8F};
            Difficulty[] difficulties = {Difficulty.EASY, Difficulty.NORMAL, Difficulty.HARD};
            for (int i = 0; i < 3; i++) {
                world.server.getWorldData().setDifficulty(difficulties[i]);
                for (WeaverVariant variant : new WeaverVariant[] {WeaverVariant.LUSH, WeaverVariant.BROWN}) {
                    // Each player name combines the difficulty index and the variant, so no two
                    // players in the loop share a name.
                    ServerPlayer player = world.player("p" + i + variant, at.offset(1, 0, 0));
                    ShroomWeaver weaver = weaver(world, colony, at, variant);
                    assertTrue(weaver.doHurtTarget(player));
                    assertEquals(20F - expected[i], player.getHealth(), 1e-4, difficulties[i] + " " + variant);
                    assertEquals(variant == WeaverVariant.BROWN && i > 0, player.hasEffect(MobEffects.WEAKNESS));
                    // Holds when the variant is brown, or when a lush bite left the player with no
                    // effects at all.
                    assertTrue(player.getActiveEffects().isEmpty() || variant != WeaverVariant.LUSH);
                    // The player and the weaver are both discarded so they can't act during the
                    // next iteration.
                    player.discard();
                    weaver.discard();
                }
                Critter prey = mob(world, critter, at.offset(-1, 0, 0));
                assertTrue(weaver(world, colony, at, WeaverVariant.RED).doHurtTarget(prey));
                assertEquals(10F - expected[i], prey.getHealth(), 1e-4);
                assertEquals(i > 0, prey.hasEffect(MobEffects.POISON));
                prey.discard();
            }
        }
    }
}
/**
 * One weaver starts 16 blocks east and must walk back into the colony area within 600 ticks.
 * Another, with its AI off, is held 16 blocks west to check the time limit for staying away.
 */
class WeaverReturnTest {
    @Test
    void carriedOutWeaverPathsHomeAndOneKeptAwayDies() {
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = WeaverCombatTest.nearestColony(world);
            BlockPos nest = colony.nestPos();
            ShroomWeaver walker = WeaverCombatTest.weaver(world, colony, nest.offset(16, 0, 0), WeaverVariant.BROWN);
            ShroomWeaver held = WeaverCombatTest.weaver(world, colony, nest.offset(-16, 0, 0), WeaverVariant.BROWN);
            held.setNoAi(true);
            assertFalse(colony.contains(world.level.dimension(), walker.position()));
            int t = 0;
            while (t < 600 && !colony.contains(world.level.dimension(), walker.position())) { world.tick(1); t++; }
            assertTrue(colony.contains(world.level.dimension(), walker.position()), "walked home");
            assertTrue(held.isAlive());
            // The clock jumps by 7100 - t, so the held weaver's time away totals 7100 game ticks.
            // For example, if the walker arrives after t = 250 ticks, the clock jumps by 6850. The
            // next 60 ticks bring it to 7160, still alive, and 60 more bring it to 7220, past
            // 7200, dead.
            ServerLevelData clock = (ServerLevelData) world.level.getLevelData();
            clock.setGameTime(clock.getGameTime() + 7100 - t);
            world.tick(60);
            assertTrue(held.isAlive(), "alive before 7 200 ticks away");
            world.tick(60);
            assertFalse(held.isAlive(), "dead after 7 200 ticks away");
            assertTrue(walker.isAlive());
        }
    }
}
/**
 * Two 3x3x3 air pockets with stone floors are built twelve blocks apart. A pale weaver dies in
 * one, and a critter carrying the plain Weaving effect dies in the other as the control.
 */
class WeaverDeathWeavingTest {
    @Test
    void deadPaleWeaverWeavesCobwebsButNeverIntoWater() {
        WeaverCombatTest.registerTypes();
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = WeaverCombatTest.nearestColony(world);
            BlockPos a = colony.nestPos().offset(6, 0, 6), b = colony.nestPos().offset(-6, 0, -6);
            for (BlockPos c : new BlockPos[] {a, b})
                for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1)))
                    world.level.setBlock(p, (p.getY() < c.getY() ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
            ShroomWeaver pale = WeaverCombatTest.weaver(world, colony, a, WeaverVariant.PALE);
            WeaverCombatTest.Critter control = WeaverCombatTest.mob(world, WeaverCombatTest.critter, b);
            control.addEffect(new MobEffectInstance(MobEffects.WEAVING, 1000, 0));
            pale.setNoAi(true);
            control.setNoAi(true);
            pale.kill();
            control.kill();
            // Water is placed after 18 ticks, before the 20-tick death animation ends and the
            // bodies are removed, so each death weave runs with water already beside it.
            world.tick(18);
            // Around the pale weaver, water fills the x = -1 and x = +1 columns at body height.
            // That leaves only the three centre-row cells (x = 0) dry, which is why its wet test
            // is just p.getX() != c.getX(). Around the control, every neighbour at body height
            // becomes water.
            for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx += 2) world.level.setBlock(a.offset(dx, 0, dz), Blocks.WATER.defaultBlockState(), 3);
            for (BlockPos p : BlockPos.betweenClosed(b.offset(-1, 0, -1), b.offset(1, 0, 1)))
                if (!p.equals(b)) world.level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
            world.tick(3);
            assertTrue(pale.isRemoved() && control.isRemoved());
            int[] webs = new int[2], wet = new int[2];
            for (int i = 0; i < 2; i++) {
                BlockPos c = i == 0 ? a : b;
                for (BlockPos p : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 1, 1)))
                    if (world.level.getBlockState(p).is(Blocks.COBWEB)) {
                        webs[i]++;
                        // A web counts as wet if it sits at body height on a cell that was filled
                        // with water. The checks that follow require the pale weaver to place 2 or
                        // 3 webs with none wet, while the control webs into water.
                        if (p.getY() == c.getY() && (i == 0 ? p.getX() != c.getX() : !p.equals(c))) wet[i]++;
                    }
            }
            assertTrue(webs[0] >= 2 && webs[0] <= 3, "pale weaver webs: " + webs[0]);
            assertEquals(0, wet[0], "no web into water");
            assertTrue(wet[1] > 0, "a plain Weaving death webs into water: " + wet[1]);
        }
    }
}
