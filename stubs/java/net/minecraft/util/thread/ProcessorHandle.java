// Stand-in for the host class net.minecraft.util.thread.ProcessorHandle (Minecraft 1.21.1 / NeoForge host, not served here): plain behaviour for the mod's stand-in host.
package net.minecraft.util.thread;

import java.util.function.Consumer;

// A named mailbox: tell() hands a message to its consumer.
public interface ProcessorHandle<Msg> extends AutoCloseable {
    default String name() {
        return toString();
    }

    void tell(Msg message);

    @Override
    default void close() {
    }

    static <Msg> ProcessorHandle<Msg> of(String name, Consumer<Msg> consumer) {
        return new ProcessorHandle<>() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public void tell(Msg message) {
                consumer.accept(message);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
