// Stand-in for Minecraft's ItemCooldowns (plain in-memory version for running the mod without the game).
// Per-item cooldowns counted in ticks; tick() advances the clock and drops finished ones.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Instance> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(Item item, float partialTicks) {
        Instance instance = cooldowns.get(item);
        if (instance == null) {
            return 0.0F;
        }
        float total = instance.endTime - instance.startTime;
        float left = instance.endTime - (tickCount + partialTicks);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    public void tick() {
        tickCount++;
        Iterator<Map.Entry<Item, Instance>> it = cooldowns.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Item, Instance> entry = it.next();
            if (entry.getValue().endTime <= tickCount) {
                it.remove();
                onCooldownEnded(entry.getKey());
            }
        }
    }

    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new Instance(tickCount, tickCount + ticks));
        onCooldownStarted(item, ticks);
    }

    public void removeCooldown(Item item) {
        cooldowns.remove(item);
        onCooldownEnded(item);
    }

    protected void onCooldownStarted(Item item, int ticks) {
    }

    protected void onCooldownEnded(Item item) {
    }

    private record Instance(int startTime, int endTime) {
    }
}
