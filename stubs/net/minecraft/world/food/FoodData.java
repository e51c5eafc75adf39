// Stand-in for Minecraft's FoodData (plain in-memory version for running the mod without the game).
// Food level, saturation and exhaustion; tick() spends exhaustion, heals when full (if the naturalRegeneration rule is on)
// and starves when empty.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = FoodConstants.MAX_FOOD;
    private float saturationLevel = FoodConstants.START_SATURATION;
    private float exhaustionLevel;
    private int tickTimer;

    private void add(int nutrition, float saturation) {
        this.foodLevel = Math.max(0, Math.min(nutrition + foodLevel, FoodConstants.MAX_FOOD));
        this.saturationLevel = Math.max(0.0F, Math.min(saturation + saturationLevel, foodLevel));
    }

    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, FoodConstants.saturationByModifier(nutrition, saturationModifier));
    }

    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    public void tick(Player player) {
        Difficulty difficulty = player.level().getDifficulty();
        if (exhaustionLevel > FoodConstants.EXHAUSTION_DROP) {
            exhaustionLevel -= FoodConstants.EXHAUSTION_DROP;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else if (difficulty != Difficulty.PEACEFUL) {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean regen = player.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_NATURAL_REGENERATION);
        // Only the slow path is modelled here: at most 1 point of healing per 80 ticks. The game
        // also has a faster branch for a full food level with saturation above zero. Every 10
        // ticks that branch heals up to 1 point and spends up to 6 saturation as exhaustion, and
        // this stub has no such branch.
        if (regen && foodLevel >= FoodConstants.HEAL_LEVEL && player.isHurt()) {
            tickTimer++;
            if (tickTimer >= FoodConstants.HEALTH_TICK_COUNT) {
                player.heal(1.0F);
                addExhaustion(FoodConstants.EXHAUSTION_HEAL);
                tickTimer = 0;
            }
        } else if (foodLevel <= FoodConstants.STARVE_LEVEL) {
            tickTimer++;
            if (tickTimer >= FoodConstants.HEALTH_TICK_COUNT) {
                if (player.getHealth() > 10.0F || difficulty == Difficulty.HARD || player.getHealth() > 1.0F && difficulty == Difficulty.NORMAL) {
                    player.hurt(player.damageSources().starve(), 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel");
            tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel");
            exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel);
        tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel);
        tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * This stub returns the current food level. The game keeps a separate value recorded at the
     * start of each tick, so right after eating the two differ there but never in this stub.
     */
    public int getLastFoodLevel() {
        return foodLevel;
    }

    public boolean needsFood() {
        return foodLevel < FoodConstants.MAX_FOOD;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.max(0.0F, Math.min(exhaustionLevel + exhaustion, 40.0F));
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }
}
