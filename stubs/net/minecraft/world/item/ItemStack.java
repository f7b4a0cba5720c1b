// Stand-in for the host (Minecraft): a stack of one item.
package net.minecraft.world.item;

public final class ItemStack {
    /**
     * getItem gives null for EMPTY here; Minecraft gives air.
     */
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    /** getItem. */
    public Item m_41720_() { return item; }
}
