// Stand-in for Minecraft's MobEffect (plain in-memory version for running the mod without the game).
// Category, colour and attribute modifiers (scaled by amplifier + 1, as in the game).
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;
    @Nullable private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() { return color; }
    public MobEffectCategory getCategory() { return category; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean isInstantenous() { return false; }

    /** Returns false to have the effect removed. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public void applyInstantenousEffect(@Nullable Entity source, @Nullable Entity indirectSource, LivingEntity entity, int amplifier, double health) {
        applyEffectTick(entity, amplifier);
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public void onEffectStarted(LivingEntity entity, int amplifier) { }
    public void onEffectAdded(LivingEntity entity, int amplifier) { }
    public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) { }
    public void onMobHurt(LivingEntity entity, int amplifier, net.minecraft.world.damagesource.DamageSource source, float amount) { }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeTemplate(id, amount, operation));
        return this;
    }

    public void createModifiers(int amplifier, BiConsumer<Holder<Attribute>, AttributeModifier> output) {
        attributeModifiers.forEach((attr, template) -> output.accept(attr, template.create(amplifier)));
    }

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        attributeModifiers.forEach((attr, template) -> {
            AttributeInstance instance = map.getInstance(attr);
            if (instance != null) {
                instance.removeModifier(template.id());
                instance.addPermanentModifier(template.create(amplifier));
            }
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        attributeModifiers.forEach((attr, template) -> {
            AttributeInstance instance = map.getInstance(attr);
            if (instance != null) instance.removeModifier(template.id());
        });
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.MOB_EFFECT.getKey(this);
            // An effect missing from the registry gets effect.unregistered here, where the game's
            // description id is effect.unregistered_sadface.
            descriptionId = key == null ? "effect.unregistered" : "effect." + key.getNamespace() + "." + key.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }
    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }

    record AttributeTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeModifier create(int amplifier) {
            return new AttributeModifier(id, amount * (amplifier + 1), operation);
        }
    }
}
