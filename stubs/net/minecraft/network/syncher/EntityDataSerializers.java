// Stand-in for the host (Minecraft): the synched value types used.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public final class EntityDataSerializers {
    /** STRING. */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {
        public void write(FriendlyByteBuf buf, String value) { buf.writeUtf(value); }
        public String read(FriendlyByteBuf buf) { return buf.readUtf(); }
    };

    private EntityDataSerializers() {}
}
