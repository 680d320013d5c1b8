/*
 * Client-side checks that run only when a system property selects the client dist. Each test opens
 * a fresh world, starts a client for a player named Dev and ticks once. It then drives actions on
 * the server and reads what the client did: the buffers each entity drew into, the sounds it
 * started, the particles it added, and item property values. The server half of the player is
 * looked up by the shared name Dev.
 */
package com.pellezo.shroomhivemind.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellezo.shroomhivemind.TestWorld;
import com.pellezo.shroomhivemind.block.ModBlocks;
import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.HiveCelebrations;
import com.pellezo.shroomhivemind.entity.ModEntities;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.entity.WeaverVariant;
import com.pellezo.shroomhivemind.item.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.FireworkParticles;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;

/** Client jobs on a client start (-Dstandin.dist=client): J29 and the client halves of J18, J19, J20, J22. */
@EnabledIfSystemProperty(named = "standin.dist", matches = "client")
class ClientJobsClientTest {

    private static Minecraft client(TestWorld world) {
        Minecraft minecraft = world.host.startClient(world.server, "Dev");
        world.tick(1);
        return minecraft;
    }

    private static ServerPlayer serverPlayer(TestWorld world) {
        // orElseThrow fails the test if Dev is not among the server's players.
        return world.level.players().stream().filter(p -> p.getScoreboardName().equals("Dev")).findFirst().orElseThrow();
    }

    // J29: texture per variant at 70%, back decoration by variant; invisible: nothing, or an outline when glowing.
    @Test
    void weaversRenderWithVariantTextureAndBackDecoration() {
        try (TestWorld world = new TestWorld()) {
            Minecraft minecraft = client(world);
            Map<WeaverVariant, ShroomWeaver> weavers = new EnumMap<>(WeaverVariant.class);
            for (WeaverVariant variant : WeaverVariant.values()) {
                ShroomWeaver weaver = ModEntities.SHROOM_WEAVER.get().create(world.level);
                weaver.setVariant(variant);
                // Weavers stand 4 blocks apart along x at z 8.5, one per variant, so each entity's
                // draws are read on their own.
                weaver.moveTo(4 * variant.ordinal() + 0.5, 67, 8.5);
                world.level.addFreshEntity(weaver);
                weavers.put(variant, weaver);
            }
            // Two invisible red weavers. Index 0 has no glow and index 1 glows, so the glowing one
            // should still draw its back decoration, in outline.
            ShroomWeaver[] invisible = new ShroomWeaver[2];
            for (int i = 0; i < 2; i++) {
                invisible[i] = ModEntities.SHROOM_WEAVER.get().create(world.level);
                invisible[i].setVariant(WeaverVariant.RED);
                invisible[i].moveTo(4 * i + 0.5, 67, 12.5);
                invisible[i].setInvisible(true);
                invisible[i].setGlowingTag(i == 1);
                world.level.addFreshEntity(invisible[i]);
            }
            // Maps each rendered entity to the buffers it drew into, at partial tick 0.
            Map<Entity, MultiBufferSource.BufferSource> drawn = minecraft.renderEntities(0.0F);
            // Expected back decoration: two mushroom blocks for the brown and red variants, one
            // spore blossom for lush, and nothing for sculk or pale.
            Map<WeaverVariant, List<Object>> expected = Map.of(WeaverVariant.BROWN,
                    List.of(Blocks.BROWN_MUSHROOM.defaultBlockState(), Blocks.BROWN_MUSHROOM.defaultBlockState()),
                    WeaverVariant.RED, List.of(Blocks.RED_MUSHROOM.defaultBlockState(), Blocks.RED_MUSHROOM.defaultBlockState()),
                    WeaverVariant.LUSH, List.of(Blocks.SPORE_BLOSSOM.defaultBlockState()),
                    WeaverVariant.SCULK, List.of(), WeaverVariant.PALE, List.of());
            for (WeaverVariant variant : WeaverVariant.values()) {
                MultiBufferSource.BufferSource buffers = drawn.get(weavers.get(variant));
                // The body's model parts must all use the variant's texture, and the first part's
                // pose carries the 0.7 scale.
                List<MultiBufferSource.Draw> parts = buffers.draws("model_part");
                assertFalse(parts.isEmpty(), variant.id());
                ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("shroomhivemind",
                        "textures/entity/shroom_weaver/shroom_weaver_" + variant.id() + ".png");
                Vector3f scale = parts.getFirst().pose().getScale(new Vector3f());
                for (MultiBufferSource.Draw part : parts) assertEquals(texture, part.renderType().texture());
                assertEquals(0.7F, scale.x, 1.0E-4F, variant.id());
                assertEquals(expected.get(variant), buffers.draws("block").stream().map(MultiBufferSource.Draw::subject).toList());
            }
            // An invisible weaver without glow draws nothing at all.
            assertTrue(drawn.get(invisible[0]).draws().isEmpty());
            List<MultiBufferSource.Draw> outline = drawn.get(invisible[1]).draws("block");
            assertEquals(expected.get(WeaverVariant.RED), outline.stream().map(MultiBufferSource.Draw::subject).toList());
            // The glowing invisible weaver draws the same decoration blocks as a visible red one,
            // but only with the outline render type.
            for (MultiBufferSource.Draw draw : outline) assertEquals("outline", draw.renderType().name());
        }
    }

    // J19 client: a spore on a nest plays 5 spider voices 5 ticks apart that fade out and stop.
    @Test
    void sporeOfKinshipPlaysTheFadingChorus() {
        try (TestWorld world = new TestWorld()) {
            Minecraft minecraft = client(world);
            // The colony nearest the origin is the one the fresh world starts with.
            ColonyData colony = ColonySavedData.get(world.server).findNearestActive(world.level.dimension(), 0, 0);
            BlockPos nest = colony.nestPos();
            ServerPlayer player = serverPlayer(world);
            player.moveTo(nest.getX() + 0.5, nest.getY() + 2, nest.getZ() + 0.5);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SPORE_OF_KINSHIP.get()));
            UseOnContext use = new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(nest), Direction.UP, nest, false));
            // CONSUME is the result the spore is expected to give when used on a nest.
            assertEquals(InteractionResult.CONSUME, ModItems.SPORE_OF_KINSHIP.get().useOn(use));
            SoundManager sounds = minecraft.getSoundManager();
            // The sound tick at the moment of use is the zero point for the voice start offsets
            // below.
            long start = sounds.tickCount();
            world.tick(18);
            // After 18 ticks, four voices have started (at 0, 5, 10 and 15), and the first voice's
            // sound reports volume 0.5.
            assertEquals(4, voices(sounds).size());
            assertEquals(0.5F, voices(sounds).getFirst().sound().getVolume(), 1.0E-6F);
            world.tick(30);
            List<SoundManager.Started> voices = voices(sounds);
            // Five voices, each started 5 ticks after the one before.
            assertEquals(List.of(0L, 5L, 10L, 15L, 20L), voices.stream().map(s -> s.tick() - start).toList());
            // Started volumes fall after the first three: 0.84375 for the fourth and 7/27, about
            // 0.259, for the fifth.
            float[] volumes = {1.0F, 1.0F, 1.0F, 0.84375F, 7.0F / 27.0F};
            for (int i = 0; i < 5; i++) {
                assertEquals(volumes[i], voices.get(i).volume(), 1.0E-5F);
                assertEquals(nest.getX() + 0.5, voices.get(i).x());
                // Each sound's own pitch is 0.5, while the played pitch may lie anywhere from 0.5
                // to 0.8, so voices can differ.
                assertTrue(voices.get(i).sound().getPitch() == 0.5F && voices.get(i).pitch() >= 0.5F && voices.get(i).pitch() <= 0.8F);
            }
            // After 48 ticks in all, no voice is still playing.
            assertTrue(sounds.playingSounds().isEmpty());
        }
    }

    private static List<SoundManager.Started> voices(SoundManager sounds) {
        // Only spider ambient sounds count as chorus voices.
        return sounds.startedSounds().stream().filter(s -> s.location().equals(SoundEvents.SPIDER_AMBIENT.getLocation())).toList();
    }

    // J18 client: each celebration volley bursts red and white fireworks at the payload's blocks.
    @Test
    void celebrationBurstsFireworksAtThePayloadBlocks() {
        try (TestWorld world = new TestWorld()) {
            Minecraft minecraft = client(world);
            // The box spans x and z from -4 to 4 and y from 66 to 76, which is 9 by 11 by 9
            // blocks.
            HiveCelebrations.start(world.level, new BoundingBox(-4, 66, -4, 4, 76, 4));
            world.tick(21);
            List<FireworkParticles.Starter> bursts = minecraft.particleEngine.addedParticles().stream()
                    .filter(p -> p instanceof FireworkParticles.Starter).map(p -> (FireworkParticles.Starter) p).toList();
            // Eight firework starters are expected after 21 ticks.
            assertEquals(8, bursts.size());
            // The first burst lies outside the box: west of its minimum x of -4, 2.5 blocks above
            // its top y of 76, and on its centre z.
            assertEquals(-5.5, bursts.getFirst().getX());
            assertEquals(78.5, bursts.getFirst().getY());
            assertEquals(0.5, bursts.getFirst().getZ());
            // Colours are packed RGB integers, red and then white.
            assertEquals(List.of(0xff0000, 0xffffff), bursts.getFirst().explosions().getFirst().colors());
        }
    }

    // J20 client: the angle points at the tracked nest (0.5 facing away) and spins without a target.
    @Test
    void compassAnglePointsAtItsColonyAndSpinsWithout() {
        try (TestWorld world = new TestWorld()) {
            Minecraft minecraft = client(world);
            ServerPlayer player = serverPlayer(world);
            ItemStack compass = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
            // Crafting the compass as the player gives it a target. The plain compass below is
            // never crafted and has none.
            compass.onCraftedBy(world.level, player, 1);
            BlockPos nest = ColonySavedData.get(world.server).findNearestActive(world.level.dimension(), 0.5, 0.5).nestPos();
            double dx = nest.getX() + 0.5 - player.getX();
            double dz = nest.getZ() + 0.5 - player.getZ();
            // atan2(dx, -dz) turns the player directly away from the nest. For a nest due south
            // (dx 0, dz 10) it gives 180 degrees, which faces north, since yaw 0 faces south.
            // Facing away, the angle reads 0.5, half a turn.
            player.setYRot((float) Math.toDegrees(Math.atan2(dx, -dz)));
            world.tick(1);
            ItemPropertyFunction angle = ItemProperties.getProperty(compass, ResourceLocation.withDefaultNamespace("angle"));
            assertNotNull(angle);
            assertEquals(0.5F, angle.call(compass, minecraft.level, minecraft.player, 0), 1.0E-3F);
            ItemStack plain = new ItemStack(ModItems.FUNGAL_COLONY_COMPASS.get());
            // A compass with no target spins, so its angle ten ticks later must differ from this
            // reading.
            float before = angle.call(plain, minecraft.level, minecraft.player, 0);
            world.tick(10);
            assertNotEquals(before, angle.call(plain, minecraft.level, minecraft.player, 0));
        }
    }

    // J22 client: a totem another player breaks gives its own mirrored texture fragments, other blocks the default ones.
    @Test
    void brokenTotemGivesItsOwnDestroyParticles() {
        try (TestWorld world = new TestWorld()) {
            Minecraft minecraft = client(world);
            BlockPos totem = new BlockPos(3, 67, 3);
            world.level.setBlock(totem, ModBlocks.FUNGAL_TOTEM_OF_GROWTH.get().defaultBlockState(), 3);
            // A second player breaks the totem, so the client is sent the destroy effect.
            world.player("breaker", totem.east(2)).destroyBlock(totem);
            world.tick(1);
            List<Particle> fragments = List.copyOf(minecraft.particleEngine.addedParticles());
            // 64 fragments, the count for a full cube.
            assertEquals(64, fragments.size());
            for (Particle fragment : fragments) {
                float[] uv = ((TerrainParticle) fragment).quadUvs();
                // For every fragment the first UV value exceeds the second by 0.025. The second
                // and third values stay within the texture bounds asserted next.
                assertEquals(0.025F, uv[0] - uv[1], 1.0E-5F);
                assertTrue(uv[1] >= 0.075F && uv[1] <= 0.125F && uv[2] >= 0.375F && uv[2] <= 0.525F);
            }
            world.level.destroyBlock(totem.below(), false);
            world.tick(1);
            // Index 64 is the first particle added after the totem's fragments, and it comes from
            // breaking the plain block below.
            Particle plain = minecraft.particleEngine.addedParticles().get(64);
            assertEquals(TerrainParticle.class, plain.getClass());
        }
    }
}
