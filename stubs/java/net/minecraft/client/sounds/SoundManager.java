// Stand-in for the host class net.minecraft.client.sounds.SoundManager (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

// Nothing is heard: started sounds are recorded. Per client tick: due delayed sounds start first, then every
// playing tickable sound ticks (a delayed sound gets its first tick in the tick it starts) and stopped ones end.
public class SoundManager {
    private final List<Started> started = new ArrayList<>();
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<SoundInstance, Long> delayed = new LinkedHashMap<>();
    private long tickCount;

    public void play(SoundInstance sound) {
        if (!sound.canPlaySound()) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        if (sound.getDelay() > 0) {
            playDelayed(sound, sound.getDelay());
            return;
        }
        started.add(new Started(sound, sound.getLocation(), sound.getX(), sound.getY(), sound.getZ(),
                sound.getVolume(), sound.getPitch(), tickCount));
        // A non-looping plain sound has no length here: it counts as finished once recorded.
        if (sound instanceof TickableSoundInstance || sound.isLooping()) playing.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        delayed.put(sound, tickCount + delay);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
        delayed.remove(sound);
    }

    public void stop() {
        playing.clear();
        delayed.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound) || delayed.containsKey(sound);
    }

    public void tick() {
        tickCount++;
        List<SoundInstance> due = new ArrayList<>();
        for (Iterator<Map.Entry<SoundInstance, Long>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Long> entry = it.next();
            if (entry.getValue() <= tickCount) {
                due.add(entry.getKey());
                it.remove();
            }
        }
        for (SoundInstance sound : due) {
            if (!sound.canPlaySound()) continue;
            if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) continue;
            started.add(new Started(sound, sound.getLocation(), sound.getX(), sound.getY(), sound.getZ(),
                    sound.getVolume(), sound.getPitch(), tickCount));
            if (sound instanceof TickableSoundInstance || sound.isLooping()) playing.add(sound);
        }
        for (Iterator<SoundInstance> it = playing.iterator(); it.hasNext(); ) {
            SoundInstance sound = it.next();
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) it.remove();
            }
        }
    }

    public long tickCount() {
        return tickCount;
    }

    // Every sound started so far, in start order, with what it had when it started.
    public List<Started> startedSounds() {
        return Collections.unmodifiableList(started);
    }

    public List<SoundInstance> playingSounds() {
        return Collections.unmodifiableList(playing);
    }

    public record Started(SoundInstance sound, ResourceLocation location, double x, double y, double z, float volume,
            float pitch, long tick) {
    }
}
