/*
 * Tests run a real TestWorld server through the colony jobs: founding colonies up to a per-player
 * limit, spawning weavers from the nest, crediting kills as colony experience, ending a colony
 * when its nest goes, saving and reloading, and forced chunk loading. One test calls
 * ColonyProgression, ColonyExperience, ColonyData and ChunkLoadingSources directly, without a
 * world. The helpers place, weaver and player build the inputs, and forced counts chunk tickets by
 * name. Each test opens its own world in try-with-resources, and the restart tests reopen the same
 * folder so the colony state saved in ColonySavedData can be read back.
 */
package com.pellezo.shroomhivemind.colony;

import static org.junit.jupiter.api.Assertions.*;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.entity.ShroomNestBlockEntity;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.WeaverVariant;
import com.pellezo.shroomhivemind.item.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.Ticket;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J3-J8: colonies founded by players, spawning, experience, end, persistence and chunk loading. */
class ColonyJobsTest {

    /** A small mob type the tests define as kill input: 7.9 max health. */
    static final class Prey extends Mob {
        /**
         * With 7.9 max health a kill is worth 7 experience, because rewards round down the way
         * mobReward(20.7) gives 20.
         */
        static final EntityType<Prey> TYPE = EntityType.Builder.of(Prey::new, MobCategory.MONSTER).sized(0.5F, 0.5F).build("prey");
        static { DefaultAttributes.put(TYPE, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 7.9).build()); }
        Prey(EntityType<? extends Mob> type, Level level) { super(type, level); }
        /**
         * Returning false means a killed prey drops no loot into the test world.
         */
        @Override protected boolean shouldDropLoot() { return false; }
    }

    /** Clears a 5x5 cave room around pos (stone floor below) and has the player place a nest there. */
    static ColonyData place(TestWorld world, ServerPlayer player, BlockPos pos) {
        // The box runs from -2 to 2 on x and z and from -1 to 3 on y around pos, which gives a 5x5
        // floor with four layers of space above it.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -1, -2), pos.offset(2, 3, 2))) {
            // Only the layer below pos becomes stone and everything above becomes cave air. Flag 3
            // updates neighbours and sends the change to clients.
            world.level.setBlock(p, (p.getY() < pos.getY() ? Blocks.STONE : Blocks.CAVE_AIR).defaultBlockState(), 3);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHROOM_NEST.get()));
        // The hit is on the top face of the block under pos, so the nest item puts the nest at
        // pos, where findActiveAt then looks for it.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false);
        ModItems.SHROOM_NEST.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        // Returns null when the placement was refused, for example once the player has reached the
        // colony limit.
        return ColonySavedData.get(world.server).findActiveAt(world.level.dimension(), pos);
    }

    /** A member weaver of the colony standing at pos (test input for the jobs that start from weavers). */
    static ShroomWeaver weaver(TestWorld world, ColonyData colony, BlockPos pos) {
        // Places the weaver at the centre of the block, gives it the colony's second variant and
        // assigns it to the colony before it joins the level.
        ShroomWeaver weaver = ModEntities.SHROOM_WEAVER.get().create(world.level);
        weaver.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0F, 0F);
        weaver.setVariant(colony.secondVariant());
        weaver.assignColony(colony.id());
        // The spawn must succeed; otherwise the colony would list a UUID that has no entity behind
        // it.
        assertTrue(world.level.addFreshEntity(weaver));
        // Registering the UUID through the saved data is what makes the weaver count in the
        // colony's livingSpiders.
        ColonySavedData.get(world.server).addSpider(colony.id(), weaver.getUUID());
        return weaver;
    }

    static ServerPlayer player(TestWorld world) {
        // The random eight-character suffix gives each call its own name, so one world can hold
        // several players, such as a founder and a victim.
        return world.player("P" + UUID.randomUUID().toString().substring(0, 8), new BlockPos(0, 67, 0));
    }

    /**
     * Counts tickets, not chunks, in every chunk of the distance manager whose text contains the
     * controller name, for example "returning_spider" or "colony_window".
     */
    static long forced(TestWorld world, String controller) {
        return world.level.getChunkSource().chunkMap.getDistanceManager().tickets.values().stream()
                .flatMap(set -> set.stream()).map(Ticket::toString).filter(t -> t.contains(controller)).count();
    }

    /**
     * The first three placements succeed and the fourth returns null and sends the colony_limit
     * message. Breaking one nest then frees a slot for a new colony with the same owner.
     */
    @Test
    void playerFoundsColoniesUpToTheLimit() {
        try (TestWorld world = new TestWorld()) {
            ServerPlayer player = player(world);
            BlockPos lush = new BlockPos(200, 10, 200);
            // Fills the chunk's biomes with lush caves so that the first colony's first variant
            // comes out as LUSH.
            world.level.getChunk(lush).fillBiomesFromNoise((x, y, z, s) ->
                    world.server.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.BIOME)
                            .getHolderOrThrow(Biomes.LUSH_CAVES), null);
            ColonyData first = place(world, player, lush);
            assertEquals(player.getUUID(), first.owner());
            assertEquals(WeaverVariant.LUSH, first.firstVariant());
            assertNotNull(place(world, player, new BlockPos(240, 10, 200)));
            assertNotNull(place(world, player, new BlockPos(280, 10, 200)));
            assertNull(place(world, player, new BlockPos(200, 10, 260)));
            assertEquals("message.shroomhivemind.colony_limit",
                    ((TranslatableContents) player.receivedMessages().getLast().getContents()).getKey());
            // Destroying the nest ends that colony, as colonyEndsWhenItsNestGoes checks, so the
            // player has a free slot again.
            world.level.destroyBlock(lush, false);
            assertEquals(player.getUUID(), place(world, player, new BlockPos(200, 10, 300)).owner());
        }
    }

    /**
     * A no-AI prey sits in the cell above the first nest, and the test expects that colony to
     * spawn nothing.
     */
    @Test
    void nestSpawnsWeaversAboveItUpToTheCap() {
        try (TestWorld world = new TestWorld()) {
            ColonyData blocked = place(world, player(world), new BlockPos(-8, 10, 8));
            Mob sitter = Prey.TYPE.create(world.level);
            sitter.setNoAi(true);
            sitter.moveTo(-7.5, 11, 8.5, 0F, 0F);
            world.level.addFreshEntity(sitter);
            ColonyData colony = place(world, player(world), new BlockPos(8, 10, 8));
            // Every player is removed, so the spawns asserted below take place with no player in
            // the level.
            List.copyOf(world.level.players()).forEach(p -> world.level.removePlayerImmediately(p, Entity.RemovalReason.DISCARDED));
            world.server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
            // 1201 ticks is longer than the longest first spawn timer (600 to 1200, see
            // progressionAttributionAndWindowRules), yet Peaceful must still produce no weaver.
            world.tick(1201);
            assertTrue(colony.livingSpiders().isEmpty());
            world.server.getWorldData().setDifficulty(Difficulty.NORMAL);
            // After switching to Normal, one weaver is expected within three ticks, because the
            // timer already ran out during Peaceful.
            world.tick(3);
            assertEquals(1, colony.livingSpiders().size());
            assertTrue(blocked.livingSpiders().isEmpty());
            BlockPos at = ((ShroomWeaver) world.level.getEntity(colony.livingSpiders().iterator().next())).blockPosition();
            assertEquals(11, at.getY());
            // The spawn must be at y 11, one above the nest at y 10, and no more than one block
            // (Manhattan distance) from the cell above the nest.
            assertTrue(at.distManhattan(colony.nestPos().above()) <= 1);
            // Waits up to 150 × 20 = 3000 ticks for a second weaver.
            for (int i = 0; i < 150 && colony.livingSpiders().size() < 2; i++) world.tick(20);
            assertEquals(2, colony.livingSpiders().size());
            List<ShroomWeaver> weavers = world.level.getEntitiesOfClass(ShroomWeaver.class,
                    new AABB(colony.nestPos()).inflate(48), w -> colony.id().equals(w.colonyId()));
            assertEquals(2, weavers.size());
            for (ShroomWeaver w : weavers) {
                assertTrue(w.variant() == colony.firstVariant() || w.variant() == colony.secondVariant());
            }
            // At 0 experience the cap is 2 (spiderCap(49) is 2), so the colony stops at the two
            // weavers counted above.
            assertTrue(colony.livingSpiders().size() <= ColonyProgression.spiderCap(colony.experience()));
        }
    }

    @Test
    void weaverKillsGiveColonyExperience() {
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = place(world, player(world), new BlockPos(8, 10, 8));
            ShroomWeaver weaver = weaver(world, colony, new BlockPos(8, 11, 8));
            Prey prey = Prey.TYPE.create(world.level);
            prey.moveTo(9.5, 10, 9.5, 0F, 0F);
            world.level.addFreshEntity(prey);
            // The mob kill is credited at once with no tick: 7.9 health rounds down to 7.
            prey.hurt(world.level.damageSources().mobAttack(weaver), 100F);
            assertEquals(7L, colony.experience());
            ServerPlayer victim = player(world);
            victim.hurt(world.level.damageSources().mobAttack(weaver), 1000F);
            // A player kill is only credited after a tick and adds 150, taking the total from 7 to
            // 157.
            world.tick(1);
            assertEquals(157L, colony.experience());
            // A point 12.5 blocks east of the nest centre lies outside the territory at 157
            // experience and inside it at 307, so the territory grows with experience.
            Vec3 edge = Vec3.atCenterOf(colony.nestPos()).add(12.5, 0, 0);
            assertFalse(colony.contains(Level.OVERWORLD, edge));
            player(world).hurt(world.level.damageSources().mobAttack(weaver), 1000F);
            world.tick(1);
            assertEquals(307L, colony.experience());
            assertTrue(colony.contains(Level.OVERWORLD, edge));
        }
    }

    @Test
    void colonyEndsWhenItsNestGoes() {
        try (TestWorld world = new TestWorld()) {
            ColonyData broken = place(world, player(world), new BlockPos(8, 10, 8));
            ShroomWeaver weaver = weaver(world, broken, new BlockPos(8, 11, 8));
            // Puts 500 experience into the colony before the nest goes, so the weaver can be
            // checked to keep that figure as lastKnownColonyExperience.
            ColonySavedData.get(world.server).addExperience(broken, 500L);
            world.level.destroyBlock(broken.nestPos(), true);
            assertFalse(broken.isActive());
            assertNull(ColonySavedData.get(world.server).get(broken.id()));
            assertEquals(500L, weaver.lastKnownColonyExperience());
            assertNull(weaver.colony());
            ColonyData replaced = place(world, player(world), new BlockPos(-8, 10, 8));
            // Replacing the nest with setBlock, with no break, must end the colony as well.
            world.level.setBlock(replaced.nestPos(), Blocks.STONE.defaultBlockState(), 3);
            assertFalse(replaced.isActive());
        }
    }

    @Test
    void coloniesAndWeaversPersistAcrossARestart() {
        Path folder;
        UUID colonyId;
        UUID weaverId;
        WeaverVariant variant;
        BlockPos nest = new BlockPos(8, 10, 8);
        try (TestWorld world = new TestWorld()) {
            folder = world.folder;
            ColonyData colony = place(world, player(world), nest);
            colonyId = colony.id();
            ShroomWeaver weaver = weaver(world, colony, nest.above());
            weaverId = weaver.getUUID();
            variant = weaver.variant();
            // One award has to raise both the colony's experience and the weaver's contribution,
            // since both read 40 after the reload.
            weaver.awardColonyExperience(40L);
            world.tick(2);
            // The weaver moves after the last tick, and the reloaded lastKnownSpider must still
            // hold the new position, so the snapshot is taken when the world saves on close.
            weaver.moveTo(9.25, 11, 8.75, 0F, 0F);
        }
        try (TestWorld world = new TestWorld(folder)) {
            ColonyData colony = ColonySavedData.get(world.server).get(colonyId);
            assertTrue(colony.isActive());
            assertEquals(40L, colony.experience());
            assertEquals(new Vec3(9.25, 11, 8.75), colony.lastKnownSpider(weaverId).position());
            assertEquals(colonyId, ((ShroomNestBlockEntity) world.level.getBlockEntity(nest)).getColony().id());
            ShroomWeaver weaver = (ShroomWeaver) world.level.getEntity(weaverId);
            assertEquals(colonyId, weaver.colonyId());
            assertEquals(variant, weaver.variant());
            assertEquals(40L, weaver.contribution());
        }
    }

    /**
     * A player standing over the nest keeps a colony window open. Weavers away from home get a
     * return ticket on their own chunk that ends at its deadline. Both kinds of ticket come back
     * after a restart and are gone after a restart on Peaceful.
     */
    @Test
    void playerTicketsOpenTheWindowAndStraysKeepTheirChunk() {
        Path folder;
        ChunkPos stray = new ChunkPos(new BlockPos(24, 10, 8));
        try (TestWorld world = new TestWorld()) {
            folder = world.folder;
            ColonyData colony = place(world, player(world), new BlockPos(-24, 10, 8));
            world.player("Near", new BlockPos(-24, 67, 8));
            // The no-AI weaver 32 blocks south of the stray chunk cannot get home, so it keeps a
            // return ticket.
            ShroomWeaver held = weaver(world, colony, new BlockPos(24, 10, 40));
            held.setNoAi(true);
            world.tick(2);
            ((ServerLevelData) world.level.getLevelData()).setGameTime(colony.returningSpiders().get(held.getUUID()).deadline() - 2);
            ShroomWeaver weaver = weaver(world, colony, new BlockPos(24, 10, 8));
            world.tick(1);
            // Each of the two weavers now holds one return ticket.
            assertEquals(2, forced(world, "returning_spider"));
            world.tick(2);
            assertEquals(1, forced(world, "returning_spider"), "a return ticket outlived its deadline");
            // One tick after a 48 000-tick window opened, with a delta of 1.
            assertEquals(48_000 - 1, colony.windowTicks(), 1);
            assertTrue(ColonyChunks.loadingInfo(world.server, colony).windowChunks() >= 4);
            SpiderReturn away = colony.returningSpiders().get(weaver.getUUID());
            assertEquals(stray, away.chunk());
            assertEquals(world.level.getGameTime() + SpiderReturn.DURATION, away.deadline(), 4);
            assertEquals(1, ColonyChunks.loadingInfo(world.server, colony).returnTickets());
        }
        try (TestWorld world = new TestWorld(folder)) {
            assertEquals(1, forced(world, "returning_spider"));
            // The second session saves on Peaceful, so the third session must force no chunks.
            assertTrue(forced(world, "colony_window") >= 4);
            world.server.getWorldData().setDifficulty(Difficulty.PEACEFUL);
        }
        try (TestWorld world = new TestWorld(folder)) {
            assertEquals(0, forced(world, "returning_spider") + forced(world, "colony_window"));
        }
    }

    @Test
    void progressionAttributionAndWindowRules() {
        // The cap rises with experience: 49 gives 2, 50 gives 3, 400 gives 6 and XP_LIMIT gives
        // 16.
        assertEquals(2, ColonyProgression.spiderCap(49));
        assertEquals(3, ColonyProgression.spiderCap(50));
        assertEquals(6, ColonyProgression.spiderCap(400));
        assertEquals(16, ColonyProgression.spiderCap(ColonyProgression.XP_LIMIT));
        // The scan radius grows from 12 at 199 to 17 at 1000 and stops at 24 for very large
        // totals.
        assertEquals(12, ColonyProgression.scanRadius(199));
        assertEquals(17, ColonyProgression.scanRadius(1000));
        assertEquals(24, ColonyProgression.scanRadius(1_000_000));
        // The room radius is 1 at 149 and reaches 6 exactly at 3500.
        assertEquals(1, ColonyProgression.roomRadius(149));
        assertEquals(5, ColonyProgression.roomRadius(3499));
        assertEquals(6, ColonyProgression.roomRadius(3500));
        // Rewards round down (20.7 gives 20), NaN gives 0 and huge values are clamped to XP_LIMIT.
        assertEquals(20L, ColonyExperience.mobReward(20.7));
        assertEquals(0L, ColonyExperience.mobReward(Double.NaN));
        assertEquals(ColonyProgression.XP_LIMIT, ColonyExperience.mobReward(1e300));

        ColonyData colony = ColonyData.create(UUID.randomUUID(), null, Level.OVERWORLD, BlockPos.ZERO,
                net.minecraft.util.RandomSource.create(1));
        int timer = colony.spawnTicks();
        assertTrue(timer >= 600 && timer <= 1200);
        // Each call counts the spawn timer down by one tick.
        colony.advanceSpawnTimer();
        assertEquals(timer - 1, colony.spawnTicks());
        colony.addSpider(UUID.randomUUID());
        colony.addSpider(UUID.randomUUID());
        // Returns false while the colony holds as many spiders as its cap, 2 at 0 experience.
        assertFalse(colony.advanceSpawnTimer());
        colony.addExperience(50L);
        // Adding 50 experience raises the cap to 3, so the timer runs again.
        assertTrue(colony.advanceSpawnTimer());
        colony.startWindow();
        long earned = 0;
        // While the argument is true the window stays full at 48 000 ticks. Counting down with
        // false until it reaches 0 must add up to 200 experience for one full window.
        for (int i = 0; i < 10_000; i++) earned += colony.advanceWindow(true);
        assertEquals(48_000, colony.windowTicks());
        while (colony.windowTicks() > 0) earned += colony.advanceWindow(false);
        assertEquals(200L, earned);

        // The PLAYER ticket at level 31 in chunk (2,0) counts for a colony at chunk (0,0). The
        // START ticket in chunk (-9,0) does not count for the colony at x -40 in chunk (-3,0), and
        // the same PLAYER ticket moved to chunk (3,0) is too far away.
        ChunkLoadingSources sources = ChunkLoadingSources.fromTickets(Map.of(
                ChunkPos.asLong(2, 0), List.of(new Ticket<>(TicketType.PLAYER, 31, new ChunkPos(2, 0))),
                ChunkPos.asLong(-9, 0), List.of(new Ticket<>(TicketType.START, 22, ChunkPos.ZERO))));
        assertTrue(sources.playerLoads(colony));
        ColonyData far = ColonyData.create(UUID.randomUUID(), null, Level.OVERWORLD, new BlockPos(-40, 0, 0),
                net.minecraft.util.RandomSource.create(1));
        assertFalse(sources.playerLoads(far));
        assertFalse(ChunkLoadingSources.fromTickets(Map.of(ChunkPos.asLong(3, 0),
                List.of(new Ticket<>(TicketType.PLAYER, 31, new ChunkPos(3, 0))))).playerLoads(colony));
    }

    /**
     * Only the prey that the weaver hit before its fall is credited, for 7 experience. The prey
     * that fell alone gives nothing, and KillAttribution names no killer for it.
     */
    @Test
    void assistedFallsCreditTheWeaver() {
        try (TestWorld world = new TestWorld()) {
            ColonyData colony = place(world, player(world), new BlockPos(8, 10, 8));
            ShroomWeaver weaver = weaver(world, colony, new BlockPos(8, 11, 8));
            Prey pushed = Prey.TYPE.create(world.level);
            Prey fell = Prey.TYPE.create(world.level);
            for (Prey prey : List.of(pushed, fell)) {
                prey.moveTo(9.5, 10, 9.5, 0F, 0F);
                world.level.addFreshEntity(prey);
            }
            pushed.hurt(world.level.damageSources().mobAttack(weaver), 1F);
            // Sets a 12-block fall before the fall damage, so the death is recorded as a fall
            // after a hit by the weaver.
            pushed.fallDistance = 12F;
            pushed.hurt(world.level.damageSources().fall(), 50F);
            fell.fallDistance = 12F;
            fell.hurt(world.level.damageSources().fall(), 50F);
            world.tick(1);
            assertEquals(7L, colony.experience());
            assertSame(weaver, KillAttribution.killer(pushed, world.level.damageSources().fall()));
            assertNull(KillAttribution.killer(fell, world.level.damageSources().fall()));
        }
    }
}
