// Stand-in for the host (Minecraft + Forge): the launcher; one console line = one action (shared/STANDIN.md).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/**
 * Reads lines from standard input and turns each into one action on a Host: the first word picks a
 * case, and a line starting with a slash goes to host.command. Any exception from a case is
 * printed as an error line instead of ending the loop. main loads mods and starts the server
 * before the loop, and both "quit" and end of input stop the server.
 */
public class Console {
    private final Host host;
    private final Consumer<String> out;

    public Console(Host host, Consumer<String> out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Path game = Path.of(args.length > 0 ? args[0] : ".");
        Files.createDirectories(game);
        Consumer<String> out = System.out::println;
        Host.loadMods(game);
        Host host = new Host(out);
        host.startServer();
        Console console = new Console(host, out);
        out.accept("Prêt. Commandes : /<commande>, tab /<début>, tick [n], use <id>, attack <id> <n>, setblock x y z <bloc>, equip <emplacement> <objet>, keys <avant> <gauche> [saut], render, reload, resources, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) if (!console.run(line.stripLeading())) return;
        console.run("quit");
    }

    /** Runs one console line; false once it stopped the host. */
    public boolean run(String line) {
        if (line.isBlank()) return true;
        out.accept("> " + line);
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "tab" -> out.accept(String.join(" ", host.complete(line.substring(line.indexOf('/') + 1))));
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) host.tick();
                    host.describeEntities().forEach(out);
                }
                case "setblock" -> host.setBlock(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                        new ResourceLocation(w[4]));
                case "use" -> out.accept("use : " + host.entity(Integer.parseInt(w[1])).m_6096_(host.player, InteractionHand.MAIN_HAND)
                        + (host.player.m_20202_() == null ? "" : ", passager de #" + host.player.m_20202_().m_19879_()));
                case "attack" -> out.accept("attack : " + host.entity(Integer.parseInt(w[1]))
                        .m_6469_(new DamageSource(), Float.parseFloat(w[2])));
                case "reload" -> host.reload().forEach(out);
                case "equip" -> {
                    EquipmentSlot slot = EquipmentSlot.valueOf(w[1].toUpperCase(Locale.ROOT));
                    ArmorItem a = host.equip(slot, new ResourceLocation(w[2]));
                    out.accept("equip : " + w[2] + " (" + slot + ")" + (a == null ? "" : ", défense " + a.getDefense()
                            + ", robustesse " + a.getToughness() + ", durabilité " + a.getMaxDamage()));
                }
                case "keys" -> host.client.keys(Float.parseFloat(w[1]), Float.parseFloat(w[2]), w.length > 3 && !w[3].equals("0"));
                case "render" -> host.client.render().forEach(out);
                case "resources" -> host.reloadResources();
                case "quit" -> {
                    host.stopServer();
                    return false;
                }
                default -> {
                    if (line.startsWith("/")) host.command(line.substring(1));
                    else out.accept("Commande inconnue : " + w[0]);
                }
            }
        } catch (Exception e) {
            out.accept("Erreur : " + e);
        }
        return true;
    }
}
