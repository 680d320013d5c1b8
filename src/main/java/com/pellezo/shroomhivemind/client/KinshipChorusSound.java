/*
 * Plays one spider-ambient voice whose volume holds and then fades, with pitch sliding toward
 * SLEEPING_PITCH as the volume drops. schedule derives five voices from the payload seed, at
 * offsets 0, 5, 10, 15 and 20. Each voice starts its envelope at its own delay, so together the
 * staggered voices trace one shared fade. Every voice checks sameLevel and goes silent once the
 * client leaves the origin level.
 */
package com.pellezo.shroomhivemind.client;

import com.pellezo.shroomhivemind.sound.KinshipChorusPayload;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** A chorus of spider voices that fades out while dropping in pitch. */
public class KinshipChorusSound extends AbstractTickableSoundInstance {
	private static final int FULL_VOLUME_TICKS = 12;
	private static final int FADE_TICKS = 12;
	private static final int DURATION_TICKS = FULL_VOLUME_TICKS + FADE_TICKS;
	private static final int VOICE_INTERVAL_TICKS = 5;
	private static final float SLEEPING_PITCH = 0.5F;

	/**
	 * Rechecked in canPlaySound and on every tick, so a level change silences both queued and
	 * playing voices.
	 */
	private final BooleanSupplier sameLevel;
	private final float initialPitch;
	private int elapsed;
	/**
	 * Makes the first tick after a delayed start keep elapsed at the start offset instead of
	 * advancing it.
	 */
	private boolean queuedStart;

	/** Creates one voice that starts after the given delay in ticks. */
	KinshipChorusSound(BlockPos position, long seed, int startDelay, BooleanSupplier sameLevel) {
		super(SoundEvents.SPIDER_AMBIENT, SoundSource.BLOCKS, RandomSource.create(seed));
		this.sameLevel = sameLevel;
		// A voice delayed by d ticks begins at gain(d). For example, the voice delayed 15 starts
		// at 1 - 0.0625 * 2.5 = 0.84375.
		this.elapsed = startDelay;
		queuedStart = startDelay > 0;
		x = position.getX() + 0.5D;
		y = position.getY() + 0.5D;
		z = position.getZ() + 0.5D;
		// Random starting pitch for this voice.
		initialPitch = 0.6F + random.nextFloat() * 0.2F;
		// Sets the volume and pitch before the first tick, so the sound starts with a valid
		// envelope.
		updateEnvelope();
	}

	/** Plays voices five ticks apart while the origin level is still the client's level. */
	public static void play(KinshipChorusPayload payload, Level origin) {
		var minecraft = Minecraft.getInstance();
		if (minecraft.level != origin) return;
		SoundManager manager = minecraft.getSoundManager();
		schedule(payload, () -> minecraft.level == origin, (sound, delay) -> {
			if (delay == 0) manager.play(sound);
			else manager.playDelayed(sound, delay);
		});
	}

	static void schedule(
			KinshipChorusPayload payload,
			BooleanSupplier sameLevel,
			BiConsumer<KinshipChorusSound, Integer> schedule) {
		// Seeding from the payload means the same payload always yields the same voice seeds, and
		// therefore the same pitches.
		RandomSource random = RandomSource.create(payload.seed());
		for (int offset = 0; offset < DURATION_TICKS; offset += VOICE_INTERVAL_TICKS)
			schedule.accept(new KinshipChorusSound(
					payload.position(),
					random.nextLong(),
					offset,
					sameLevel), offset);
	}

	@Override
	public boolean canPlaySound() {
		return sameLevel.getAsBoolean() && !isStopped();
	}

	@Override
	public void tick() {
		if (!sameLevel.getAsBoolean()) {
			volume = 0.0F;
			stop();
			return;
		}
		if (queuedStart) queuedStart = false;
		else elapsed++;
		updateEnvelope();
		// The voice stops one tick after its gain reaches zero.
		if (elapsed > DURATION_TICKS) stop();
	}

	private void updateEnvelope() {
		volume = gain(elapsed);
		// Pitch follows volume linearly. With initialPitch 0.7 and volume 0.5, the pitch is 0.5 +
		// 0.2 * 0.5 = 0.6.
		pitch = SLEEPING_PITCH + (initialPitch - SLEEPING_PITCH) * volume;
	}

	/** Full volume for twelve ticks, then a smoothstep fade over the next twelve. */
	private static float gain(int elapsed) {
		if (elapsed <= FULL_VOLUME_TICKS) return 1.0F;
		if (elapsed >= DURATION_TICKS) return 0.0F;
		float progress = (elapsed - FULL_VOLUME_TICKS) / (float) FADE_TICKS;
		// This is a smoothstep curve: progress 0.5 gives 1 - 0.25 * 2 = 0.5.
		return 1.0F - progress * progress * (3.0F - 2.0F * progress);
	}
}
