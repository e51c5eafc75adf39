// Stand-in for the Consequences mod's ConsequenceData: one lasting consequence (an injury or the like)
// with its roll and its role-play texts.
package fr.belretix.eryndorrpconsequences.consequence;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class ConsequenceData {
    private final UUID id;
    private final String title;
    private final String description;
    private final String rpEffects;
    private final String category;
    private final int roll;

    public ConsequenceData(UUID id, String title, String description, String rpEffects, String category, int roll) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.rpEffects = rpEffects;
        this.category = category;
        this.roll = roll;
    }

    public ConsequenceData(String title, String description, String rpEffects, String category, int roll) {
        this(UUID.randomUUID(), title, description, rpEffects, category, roll);
    }

    public UUID getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getRpEffects() { return rpEffects; }
    public String getCategory() { return category; }
    public int getRoll() { return roll; }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Title", title);
        tag.putString("Description", description);
        tag.putString("RpEffects", rpEffects);
        tag.putString("Category", category);
        tag.putInt("Roll", roll);
        return tag;
    }

    public static ConsequenceData fromNbt(CompoundTag tag) {
        UUID id = tag.hasUUID("Id") ? tag.getUUID("Id") : UUID.randomUUID();
        return new ConsequenceData(id, tag.getString("Title"), tag.getString("Description"),
                tag.getString("RpEffects"), tag.getString("Category"), tag.getInt("Roll"));
    }

    @Override
    public String toString() {
        return "ConsequenceData[" + title + ", roll " + roll + ", " + category + "]";
    }
}
