/*
 * During client setup, registers an "angle" item property on the black device that returns a value
 * in [0, 1) for model overrides, like a compass needle. The value just spins once per 20 ticks
 * when the stack is unlinked, has no stored target, or the target is in another dimension.
 * Otherwise it points from the holder toward the stored X/Z block.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.item.BlackDeviceItem;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

public class BlackDevicePropertyRegistration {
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread instead of the parallel setup
        // thread.
        event.enqueueWork(() -> ItemProperties.register(
                EryndorrpCoreModItems.BLACK_DEVICE.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                (stack, level, entity, seed) -> {
                    // With no holding entity, the property is fixed at 0.
                    if (entity == null) return 0.0F;

                    CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).getUnsafe();
                    // Falls back to the entity's tick count when there is no level, so the spin
                    // still advances.
                    float baseGameTime = level != null ? (float) level.getGameTime() : (float) entity.tickCount;
                    // For example, game time 130 gives 130/20 = 6.5, which wraps to 0.5.
                    float currentAngle = Mth.positiveModulo(baseGameTime / 20.0F, 1.0F); // Rotation du "Soleil"

                    if (!BlackDeviceItem.isLinked(stack) || !tag.contains("BLACK_X")) {
                        return currentAngle;
                    }

                    String dimStr = tag.getString("BLACK_DIM");
                    if (level == null || !level.dimension().location().toString().equals(dimStr)) {
                        // La cible est dans une autre dimension, l'aiguille tourne comme un fou !
                        return currentAngle;
                    }

                    int tx = tag.getInt("BLACK_X");
                    int tz = tag.getInt("BLACK_Z");

                    // Aims at the centre of the target block; dividing atan2 by 2π turns the
                    // direction into a fraction of a full turn.
                    double dirToTarget = Math.atan2(tz + 0.5 - entity.getZ(), tx + 0.5 - entity.getX()) / (Math.PI * 2D);
                    double rotation = Mth.positiveModulo(entity.getYRot() / 360.0, 1.0);

                    // Subtracts the facing, shifted by a quarter turn, from the target direction
                    // and adds a full half turn; e.g. rotation 0.25 and dirToTarget 0 give 0.5 - 0
                    // + 0.5 = 1.0, which wraps to 0.
                    double val = 0.5 - (rotation - 0.25 - dirToTarget);
                    val += 0.5;

                    return Mth.positiveModulo((float) val, 1.0F);
                }
        ));
    }
}
