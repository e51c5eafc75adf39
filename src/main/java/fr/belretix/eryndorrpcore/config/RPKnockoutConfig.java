/*
 * Declares the downed-state settings in three spec sections: general timing and giving up,
 * bare-hand revival, and combat with mobs and other players. SPEC is built after the last section
 * is closed. Each push is matched by a pop before the next push, so each value lands in its own
 * table of the config file. Only the compat flag has a guarded getter; every other handle is
 * exposed without a fallback.
 */
package fr.belretix.eryndorrpcore.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration file for the Knockout (Agonie / Downed) system.
 */
public class RPKnockoutConfig {

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_KNOCKOUT;
    public static final ModConfigSpec.IntValue DOWNED_TIMER_SECONDS;
    public static final ModConfigSpec.BooleanValue BLEEDING_ACCELERATES_TIMER;
    public static final ModConfigSpec.BooleanValue ALLOW_GIVE_UP;
    public static final ModConfigSpec.DoubleValue GIVE_UP_HOLD_SECONDS;

    public static final ModConfigSpec.DoubleValue BAREHAND_REVIVE_TIME_SECONDS;
    public static final ModConfigSpec.DoubleValue BAREHAND_REVIVE_HEALTH;
    public static final ModConfigSpec.IntValue BAREHAND_REVIVE_FOOD;
    public static final ModConfigSpec.IntValue BAREHAND_HUNGER_COST;

    public static final ModConfigSpec.BooleanValue MOBS_IGNORE_DOWNED;
    public static final ModConfigSpec.DoubleValue DOWNED_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ALLOW_PVP_FINISHER;
    public static final ModConfigSpec.DoubleValue FINISHER_SNEAK_SECONDS;
    public static final ModConfigSpec.BooleanValue EPIC_FIGHT_COMPAT_ENABLED;

    static {
        // Section names become table names in the config file. Renaming one, accents included,
        // moves its keys, and previously saved values are then no longer read.
        BUILDER.push("Paramètres Généraux du KO");

        ENABLE_KNOCKOUT = BUILDER
                .comment("Activer ou désactiver le système de KO / agonie. Défaut: true")
                .define("enableKnockout", true);

        // Measured in whole seconds, unlike the tick-based medical intervals. The default 120 is
        // two minutes, and the bounds run from 10 seconds to one hour (3600).
        DOWNED_TIMER_SECONDS = BUILDER
                .comment("Durée en secondes de l'état d'agonie avant le décès définitif. Défaut: 120")
                .defineInRange("downedTimerSeconds", 120, 10, 3600);

        BLEEDING_ACCELERATES_TIMER = BUILDER
                .comment("Si vrai, une hémorragie active fait s'écouler le temps d'agonie 2 fois plus vite. Défaut: true")
                .define("bleedingAcceleratesTimer", true);

        ALLOW_GIVE_UP = BUILDER
                .comment("Permettre aux joueurs à terre de succomber volontairement en maintenant la touche G. Défaut: true")
                .define("allowGiveUp", true);

        // Fractional seconds are allowed, from half a second up to 30; the default 2.0 is 40 ticks
        // at 20 per second.
        GIVE_UP_HOLD_SECONDS = BUILDER
                .comment("Temps en secondes nécessaire pour succomber en maintenant la touche G. Défaut: 2.0")
                .defineInRange("giveUpHoldSeconds", 2.0, 0.5, 30.0);

        BUILDER.pop();

        BUILDER.push("Secours & Réanimation");

        BAREHAND_REVIVE_TIME_SECONDS = BUILDER
                .comment("Temps en secondes nécessaire pour une réanimation RCP à mains nues. Défaut: 8.0")
                .defineInRange("barehandReviveTimeSeconds", 8.0, 1.0, 60.0);

        // Counted in health points, two per heart, so the 1.0 to 20.0 range spans half a heart to
        // ten hearts.
        BAREHAND_REVIVE_HEALTH = BUILDER
                .comment("Nombre de points de vie rendus lors d'une réanimation (6.0 = 3 coeurs). Défaut: 6.0")
                .defineInRange("barehandReviveHealth", 6.0, 1.0, 20.0);

        // Both food settings are bounded from 0 to 20, the size of a full hunger bar.
        BAREHAND_REVIVE_FOOD = BUILDER
                .comment("Points de nourriture du joueur réanimé (8 = 4 gigots). Défaut: 8")
                .defineInRange("barehandReviveFood", 8, 0, 20);

        BAREHAND_HUNGER_COST = BUILDER
                .comment("Points de faim consommés par le secouriste lors d'une RCP à mains nues. Défaut: 4")
                .defineInRange("barehandHungerCost", 4, 0, 20);

        BUILDER.pop();

        BUILDER.push("Combat & Monstres");

        MOBS_IGNORE_DOWNED = BUILDER
                .comment("Les créatures hostiles ignorent-elles les joueurs au sol ? Défaut: true")
                .define("mobsIgnoreDowned", true);

        // Bounded to 0.0 to 1.0, so used as a factor it can only lower damage: with 0.2, a
        // 10-point hit becomes 2.
        DOWNED_DAMAGE_MULTIPLIER = BUILDER
                .comment("Multiplicateur de dégâts reçus pendant l'état à terre (0.2 = -80% de dégâts pour éviter les one-shots accidentels). Défaut: 0.2")
                .defineInRange("downedDamageMultiplier", 0.2, 0.0, 1.0);

        ALLOW_PVP_FINISHER = BUILDER
                .comment("Autoriser les autres joueurs à porter un coup de grâce au corps à corps pour achever le blessé. Défaut: true")
                .define("allowPvpFinisher", true);

        // Like the other timers here, this is in seconds; 3.0 is 60 ticks.
        FINISHER_SNEAK_SECONDS = BUILDER
                .comment("Temps en secondes d'accroupissement requis auprès du blessé pour préparer le coup de grâce. Défaut: 3.0")
                .defineInRange("finisherSneakSeconds", 3.0, 1.0, 30.0);

        EPIC_FIGHT_COMPAT_ENABLED = BUILDER
                .comment("Activer la compatibilité avec Epic Fight (bloque les attaques, compétences, parades et changements de mode quand le joueur est au sol). Défaut: true")
                .define("epicFightCompatEnabled", true);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    /**
     * Reports true unless the spec is loaded and the stored flag is false. An unloaded spec and a
     * failed read both fall back to the declared default of enabled.
     */
    public static boolean isEpicFightCompatEnabled() {
        if (SPEC != null && SPEC.isLoaded()) {
            try {
                return EPIC_FIGHT_COMPAT_ENABLED.get();
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
}
