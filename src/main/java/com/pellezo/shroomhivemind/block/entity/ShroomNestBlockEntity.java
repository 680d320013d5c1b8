/*
 * Links a Shroom Nest block to a colony record kept in the server-wide ColonySavedData and runs
 * that colony on each server tick. The entity persists only the colony id, a pending-natural flag
 * and a snapshot of the colony's data. getColony lazily reconciles these with the saved data: it
 * registers or creates a pending natural colony, recovers from the snapshot, and drops the link
 * when the colony is missing, inactive or placed elsewhere. serverTick places the final structure,
 * spawns members, runs migration and then the planner. It calls setChanged whenever the colony
 * revision moves, so the snapshot saved with the chunk stays current.
 */
package com.pellezo.shroomhivemind.block.entity;

import com.pellezo.shroomhivemind.colony.ColonyData;
import com.pellezo.shroomhivemind.colony.ColonyEvents;
import com.pellezo.shroomhivemind.colony.ColonyFinalStructure;
import com.pellezo.shroomhivemind.colony.ColonyPlanner;
import com.pellezo.shroomhivemind.colony.ColonySavedData;
import com.pellezo.shroomhivemind.colony.ColonySpawner;
import com.pellezo.shroomhivemind.colony.SurfaceExposure;
import com.pellezo.shroomhivemind.colony.migration.MigrationController;
import com.pellezo.shroomhivemind.entity.ShroomWeaver;
import com.pellezo.shroomhivemind.sound.KinshipChorusPayload;
import com.pellezo.shroomhivemind.worldgen.NestStructures;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShroomNestBlockEntity extends BlockEntity {

    @Nullable
    private UUID colonyId;
    /**
     * Set by markNatural for a natural colony not yet registered in the saved data; the first
     * getColony on the server thread resolves it.
     */
    private boolean naturalPending;
    /**
     * A copy of the colony, taken by markNatural or read from NBT, that getColony applies once and
     * then clears.
     */
    @Nullable private ColonyData recoverySnapshot;
    /**
     * The last colony revision that triggered setChanged; -1 forces a save mark on the next tick
     * after a load or bind.
     */
    private long observedRevision = -1L;
    /**
     * Never saved; getColony recreates it whenever a valid colony is linked and clears it
     * otherwise.
     */
    @Nullable private ColonyPlanner planner;

    public ShroomNestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHROOM_NEST.get(), pos, state);
    }

    public void createManualColony(Player owner) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Any previous link is dropped before a new colony is requested.
        colonyId = null; naturalPending = false; recoverySnapshot = null; planner = null;
        ColonyData colony = ColonySavedData.get(serverLevel.getServer()).createManual(owner.getUUID(),
                serverLevel.dimension(), worldPosition, serverLevel.getRandom(),
                serverLevel.getBiome(worldPosition).unwrapKey().orElse(null));
        // A null colony means creation was refused, and the player is told the colony limit was
        // reached.
        if (colony == null) owner.sendSystemMessage(Component.translatable("message.shroomhivemind.colony_limit"));
        else {
            // initializeSurface changes the colony, so the saved data is marked dirty afterwards.
            colony.initializeSurface(SurfaceExposure.isOpen(serverLevel, worldPosition));
            ColonySavedData.get(serverLevel.getServer()).setDirty();
            colonyId = colony.id(); planner = new ColonyPlanner();
        }
        setChanged();
    }

    @Nullable
    public ColonyData getColony() {
        // On the client, or with no link, there is nothing to resolve, and the planner is cleared.
        if (!(level instanceof ServerLevel serverLevel) || colonyId == null) {
            planner = null;
            return null;
        }
        // Off the server thread it returns null without reading or changing the saved data.
        if (!serverLevel.getServer().isSameThread()) return null;
        ColonySavedData colonies = ColonySavedData.get(serverLevel.getServer());
        if (naturalPending) {
            if (serverLevel.dimension().equals(Level.OVERWORLD)) {
                // A snapshot is reused only if it is active, natural and located at this nest;
                // otherwise a new natural colony is created under the same id. Only the overworld
                // does either.
                if (recoverySnapshot == null || !recoverySnapshot.isActive()
                        || !recoverySnapshot.isNatural()
                        || !recoverySnapshot.isAt(serverLevel.dimension(), worldPosition)) {
                    colonies.createNatural(colonyId, worldPosition, serverLevel.getRandom(),
                            serverLevel.getBiome(worldPosition).unwrapKey().orElse(null));
                } else colonies.registerNatural(recoverySnapshot);
            }
            naturalPending = false;
            setChanged();
        }
        // Any snapshot still held, including one just registered, is recovered at this nest's
        // position and then cleared, so it is applied once per load.
        if (recoverySnapshot != null) {
            colonies.recover(recoverySnapshot, serverLevel.dimension(), worldPosition);
            recoverySnapshot = null;
        }
        ColonyData colony = colonies.get(colonyId);
        // The link is dropped when the colony is gone, inactive or somewhere else, and setChanged
        // makes the saved tag lose the id.
        if (colony == null || !colony.isActive()
                || !colony.isAt(serverLevel.dimension(), worldPosition)) {
            colonyId = null; planner = null; setChanged(); return null;
        }
        // Colonies without surface state get it filled in on first access.
        if (!colony.surface().initialized()) {
            colony.initializeSurface(SurfaceExposure.isOpen(serverLevel, worldPosition));
            colonies.setDirty();
        }
        if (planner == null) planner = new ColonyPlanner();
        return colony;
    }

    /**
     * Fires the end event, removes the nest structures and then finishes the colony in the saved
     * data. If getColony has already dropped the link, only the planner is cleared.
     */
    public void finishColony() {
        if (!(level instanceof ServerLevel serverLevel) || colonyId == null) return;
        ColonyData colony = getColony();
        if (colony != null) {
            ColonyEvents.colonyEnded(serverLevel.getServer(), colony);
            NestStructures.remove(serverLevel, colony);
            ColonySavedData.get(serverLevel.getServer()).finish(colonyId,
                    serverLevel.dimension(), worldPosition);
        }
        planner = null;
    }

    /**
     * Throws unless the entity is in a server level and the colony sits at this nest. It resets
     * the snapshot and the revision so the next tick marks a save.
     */
    public void bindColony(ColonyData colony) {
        if (!(level instanceof ServerLevel serverLevel) || !colony.isAt(serverLevel.dimension(), worldPosition)) {
            throw new IllegalArgumentException("Colony and nest position must agree");
        }
        colonyId = colony.id(); naturalPending = false; recoverySnapshot = null;
        planner = new ColonyPlanner(); observedRevision = -1L; setChanged();
    }

    /**
     * Needs no level: it checks only that the colony is natural and at this overworld position.
     * The snapshot is a separate object built by a save/load round trip.
     */
    public void markNatural(ColonyData colony) {
        if (!colony.isNatural() || !colony.isAt(Level.OVERWORLD, worldPosition)) {
            throw new IllegalArgumentException("Natural colony and generated nest must agree");
        }
        colonyId = colony.id(); naturalPending = true;
        recoverySnapshot = ColonyData.load(colony.save()); planner = null;
    }

    public void serverTick() {
        ColonyData colony = getColony();
        if (colony == null || !(level instanceof ServerLevel serverLevel)) return;
        // The final structure is placed only outside Peaceful; once it has been placed and
        // consumed, the rest of the tick is skipped.
        if (colony.finalStructureReady()
                && serverLevel.getDifficulty() != Difficulty.PEACEFUL
                && ColonyFinalStructure.place(serverLevel, colony)) {
            colony.consumeFinalStructure();
            return;
        }
        ShroomWeaver spawned = ColonySpawner.tick(serverLevel, colony);
        // The planner is told about each new member.
        if (spawned != null && planner != null) planner.memberSpawned(spawned);
        MigrationController.tick(serverLevel, colony);
        // Migration may remove this entity or relocate the colony, so this is re-checked before
        // planning.
        if (isRemoved() || !colony.isAt(serverLevel.dimension(), worldPosition)) return;
        if (planner != null && serverLevel.getDifficulty() != Difficulty.PEACEFUL) {
            planner.tick(serverLevel, colony);
        }
        // setChanged runs only when the colony's revision has moved since the last mark.
        if (colony.revision() != observedRevision) {
            observedRevision = colony.revision(); setChanged();
        }
    }

    public void playKinshipFeedback() {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Sends 32 particles and a fox-eating sound at volume 2.5, plus a chorus payload carrying
        // a random seed to players within 16 blocks.
        serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
            worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, 32, 0.65, 0.65, 0.65, 0.0);
        serverLevel.playSound(null, worldPosition, SoundEvents.FOX_EAT,
            SoundSource.BLOCKS, 2.5F, 1.0F);
        PacketDistributor.sendToPlayersNear(serverLevel, null,
            worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
            worldPosition.getZ() + 0.5, 16.0,
            new KinshipChorusPayload(worldPosition, serverLevel.getRandom().nextLong()));
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The link is reconciled as soon as the entity loads; on the client this does nothing.
        getColony();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Transient state is reset so nothing carries over from before the load.
        planner = null; observedRevision = -1L;
        colonyId = tag.hasUUID("ColonyId") ? tag.getUUID("ColonyId") : null;
        // The pending flag counts only when there is a colony id.
        naturalPending = colonyId != null && tag.getBoolean("NaturalPending");
        recoverySnapshot = tag.contains("Colony", Tag.TAG_COMPOUND)
                ? ColonyData.load(tag.getCompound("Colony"))
                : null;
        // A snapshot belonging to a different colony is discarded.
        if (recoverySnapshot != null && !recoverySnapshot.id().equals(colonyId)) recoverySnapshot = null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An unlinked nest writes no colony keys.
        if (colonyId == null) return;
        tag.putUUID("ColonyId", colonyId);
        // A pending natural colony is saved as the flag plus its snapshot, without calling
        // getColony, which would register it.
        if (naturalPending) {
            tag.putBoolean("NaturalPending", true);
            if (recoverySnapshot != null) tag.put("Colony", recoverySnapshot.save());
            return;
        }
        // Otherwise the live colony is written as the snapshot. If getColony returns null, for
        // example when called off the server thread, the snapshot still held is kept instead.
        ColonyData colony = getColony();
        if (colony != null) tag.put("Colony", colony.save());
        else if (recoverySnapshot != null) tag.put("Colony", recoverySnapshot.save());
    }
}
