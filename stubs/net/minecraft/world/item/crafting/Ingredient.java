// Stand-in for the host (Minecraft): a recipe ingredient.
package net.minecraft.world.item.crafting;

public class Ingredient {
    /** EMPTY. */
    public static final Ingredient f_43901_ = new Ingredient();
}
