// Stand-in for the host (Minecraft): an item.
package net.minecraft.world.item;

public class Item {
    protected final int maxDamage;

    public Item(Properties properties) { this.maxDamage = properties.maxDamage; }

    public int getMaxDamage() { return maxDamage; }

    public static class Properties {
        /**
         * m_41503_ leaves the stack size as is; Minecraft's caps it at one.
         */
        int maxDamage;

        /** durability. */
        public Properties m_41503_(int maxDamage) { this.maxDamage = maxDamage; return this; }
        /** Sets the durability only when none was set. */
        public Properties defaultDurability(int maxDamage) { return this.maxDamage == 0 ? m_41503_(maxDamage) : this; }
    }
}
