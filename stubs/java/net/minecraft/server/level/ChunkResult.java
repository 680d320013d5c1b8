// Stand-in for the host class net.minecraft.server.level.ChunkResult (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.server.level;

import javax.annotation.Nullable;

/**
 * This stub offers only isSuccess, orElse and getError; Minecraft's ChunkResult has further
 * helpers such as ifSuccess and orElseThrow.
 */
public interface ChunkResult<T> {
    static <T> ChunkResult<T> of(T value) {
        return new Success<>(value);
    }

    static <T> ChunkResult<T> error(String error) {
        return new Fail<>(error);
    }

    boolean isSuccess();

    @Nullable
    T orElse(@Nullable T other);

    @Nullable
    String getError();

    record Success<T>(T value) implements ChunkResult<T> {
        @Override
        public boolean isSuccess() {
            return true;
        }

        @Override
        public T orElse(@Nullable T other) {
            return value;
        }

        @Override
        public String getError() {
            return null;
        }
    }

    record Fail<T>(String error) implements ChunkResult<T> {
        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public T orElse(@Nullable T other) {
            return other;
        }

        @Override
        public String getError() {
            return error;
        }
    }
}
