// Stand-in for the host (Minecraft): packet bytes over a netty ByteBuf, with VarInts and length-prefixed arrays.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public static FriendlyByteBuf wrap(byte[] bytes) { return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)); }

    public byte[] toByteArray() {
        byte[] out = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), out);
        return out;
    }

    /** writeVarInt. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    /** writeByteArray: VarInt length then the bytes. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readByteArray(max): throws past max. */
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        if (n > max) throw new RuntimeException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] out = new byte[n];
        buf.readBytes(out);
        return out;
    }

    /**
     * No length check when writing, where Minecraft throws past 32767 characters; readUtf checks
     * only the byte count, not the decoded length.
     */
    public FriendlyByteBuf writeUtf(String s) { return m_130087_(s.getBytes(StandardCharsets.UTF_8)); }
    public String readUtf() { return new String(m_130101_(32767 * 3), StandardCharsets.UTF_8); }

    public ByteBuf writeByte(int v) { return buf.writeByte(v); }
    public short readUnsignedByte() { return buf.readUnsignedByte(); }
    public ByteBuf writeBoolean(boolean v) { return buf.writeBoolean(v); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public ByteBuf writeFloat(float v) { return buf.writeFloat(v); }
    public float readFloat() { return buf.readFloat(); }
    public ByteBuf writeDouble(double v) { return buf.writeDouble(v); }
    public double readDouble() { return buf.readDouble(); }
}
