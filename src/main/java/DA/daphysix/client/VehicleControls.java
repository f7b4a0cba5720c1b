/*
 * Each client tick, sends the driver's throttle, steering and one extra flag for the vehicle they
 * control to the server.
 */
package DA.daphysix.client;

import DA.daphysix.Daphysix;
import DA.daphysix.entity.VehicleEntity;
import DA.daphysix.network.DaphysixNetwork;
import DA.daphysix.network.VehicleInputPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sends the driver's input to the server every client tick. */
@Mod.EventBusSubscriber(modid = Daphysix.MODID, value = Dist.CLIENT)
public final class VehicleControls {

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase sends, so there is one packet per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (!(mc.f_91074_.m_20202_() instanceof VehicleEntity v)) return;
        // Only the controlling passenger sends input; other riders send nothing.
        if (v.m_6688_() != mc.f_91074_) return;
        // Input is ignored while a screen is open or the game is paused.
        boolean active = mc.f_91080_ == null && !mc.m_91104_();
        float throttle = active ? mc.f_91074_.f_108618_.f_108567_ : 0f;
        float steering = active ? mc.f_91074_.f_108618_.f_108566_ : 0f;
        // When inactive the packet carries zero throttle and steering and a true flag; otherwise
        // the flag follows a key mapping's state.
        DaphysixNetwork.CHANNEL.sendToServer(new VehicleInputPacket(v.m_19879_(),
                throttle, steering, !active || mc.f_91066_.f_92089_.m_90857_()));
    }
}
