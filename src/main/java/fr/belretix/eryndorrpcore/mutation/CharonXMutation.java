/*
 * Declares a fixed catalogue of mutations, each with a display name, a lowercase id, a rarity and
 * one description string per level. The constructor stores these four values unchanged, and the
 * getters hand them back. getLevelDescription turns a 1-based level into an index into the
 * description array. fromId turns a text id back into its constant by matching the id without
 * regard to case.
 */
package fr.belretix.eryndorrpcore.mutation;

/**
 * Mutations CharonX.
 *
 * Chaque famille possède 5 niveaux (I → V).
 */
public enum CharonXMutation {

    /**
     * Each constant passes its arguments in constructor order: display name, id, rarity, then the
     * level texts. The array needs MAX_LEVEL entries, because getLevelDescription only checks the
     * level against MAX_LEVEL and then indexes directly. A shorter array would throw
     * ArrayIndexOutOfBoundsException for the missing levels.
     */
    COEUR_RENFORCE("Cœur Renforcé",
            "heart_reinforced",
            MutationRarity.COMMUNE,
            new String[] {
                    "+2 PV max",
                    "+4 PV max",
                    "+6 PV max",
                    "+8 PV max",
                    "+10 PV max"
            }),
    PEAU_EPAISSIE("Peau Épaissie",
            "thick_skin",
            MutationRarity.INHABITUELLE,
            new String[] {
                    "-10% dégâts",
                    "-15% dégâts",
                    "-20% dégâts",
                    "-25% dégâts",
                    "-30% dégâts"
            }),
    SQUELETTE_DENSIFIE("Squelette Densifié",
            "dense_skeleton",
            MutationRarity.INHABITUELLE,
            new String[] {
                    "-50% chute",
                    "-60% chute",
                    "-70% chute",
                    "-80% chute",
                    "-90% chute"
            }),
    REGENERATION_CELLULAIRE("Régénération Cellulaire",
            "cellular_regeneration",
            MutationRarity.RARE,
            new String[] {
                    "Soin 1PV / 4s",
                    "Soin 1PV / 3s",
                    "Soin 1PV / 2s",
                    "Soin 2PV / 2s",
                    "Soin 2PV / 1s"
            }),
    METABOLISME_OPTIMISE("Métabolisme Optimisé",
            "optimized_metabolism",
            MutationRarity.COMMUNE,
            new String[] {
                    "-20% faim",
                    "-30% faim",
                    "-40% faim",
                    "-50% faim",
                    "-60% faim"
            }),
    REFLEXES_AMPLIFIES("Réflexes Amplifiés",
            "amplified_reflexes",
            MutationRarity.RARE,
            new String[] {
                    "+20% vitesse",
                    "+40% vitesse",
                    "+60% vitesse",
                    "+80% vitesse",
                    "+100% vitesse"
            }),
    LEGERETE_OSSEUSE("Légèreté Osseuse",
            "bone_lightness",
            MutationRarity.INHABITUELLE,
            new String[] {
                    "+Saut I",
                    "+Saut II",
                    "+Saut III",
                    "+Saut IV",
                    "+Saut V"
            }),
    IMMUNITE_TOXIQUE("Immunité Toxique",
            "toxic_immunity",
            MutationRarity.RARE,
            new String[] {
                    "Annule poison",
                    "+Annule wither",
                    "+Annule nausée",
                    "+Annule cécité",
                    "+Tous effets nég."
            }),
    RESISTANCE_THERMIQUE("Résistance Thermique",
            "thermal_resistance",
            MutationRarity.LEGENDAIRE,
            new String[] {
                    "Immunité feu/lave",
                    "+Soin 0.5PV/s",
                    "+Soin 1PV/s",
                    "+Soin 1.5PV/s",
                    "+Soin 2PV/s"
            }),
    VISION_ADAPTEE("Vision Adaptée",
            "adapted_vision",
            MutationRarity.COMMUNE,
            new String[] {
                    "Vision nocturne",
                    "+Resp. aquatique",
                    "+Marque ennemis 8m",
                    "+Marque ennemis 12m",
                    "+Marque ennemis 16m"
            }),
    HEMOSTASE_RAPIDE("Hémostase Rapide",
            "rapid_hemostasis",
            MutationRarity.INHABITUELLE,
            new String[] {
                    "Proc trauma: -15% (8s CD)",
                    "Proc trauma: -20% (7s CD)",
                    "Proc trauma: -25% (6s CD)",
                    "Proc trauma: -30% (5s CD)",
                    "Proc trauma: -35% (4s CD)"
            }),
    NERFS_ISOLES("Nerfs Isolés",
            "insulated_nerves",
            MutationRarity.RARE,
            new String[] {
                    "-10% recul",
                    "-20% recul",
                    "-30% recul",
                    "-40% recul",
                    "-50% recul"
            }),
    CARAPACE_KERATINISEE("Carapace Kératinisée",
            "keratin_carapace",
            MutationRarity.INHABITUELLE,
            new String[] {
                    "+0.6 Toughness",
                    "+1.2 Toughness",
                    "+1.8 Toughness",
                    "+2.4 Toughness",
                    "+3 Toughness"
            }),
    GLANDES_ADRENALES("Glandes Adrénales",
            "adrenal_glands",
            MutationRarity.LEGENDAIRE,
            new String[] {
                    "Adrénaline <20% PV",
                    "Adrénaline <25% PV",
                    "Adrénaline <30% PV",
                    "Adrénaline <35% PV",
                    "Adrénaline <40% PV"
            }),
    RESONANCE_VESTIBULAIRE("Résonance Vestibulaire",
            "vestibular_resonance",
            MutationRarity.COMMUNE,
            new String[] {
                    "Anti-lenteur",
                    "+Anti-fatigue minage",
                    "+15% anti-explosion",
                    "+25% anti-explosion",
                    "+35% anti-explosion"
            });

    /**
     * This sets the highest level accepted by getLevelDescription, so valid levels run from 1 to
     * 5. Raising it also means every description array must grow to match.
     */
    public static final int MAX_LEVEL = 5;

    private final String displayName;
    /**
     * fromId compares against this value with equalsIgnoreCase and returns the first match in
     * declaration order. Ids that differ only by case would therefore hide every later constant.
     */
    private final String id;
    private final MutationRarity rarity;
    /**
     * Description de chaque niveau individuellement (index 0 = I, 4 = V).
     */
    private final String[] levelDescriptions;

    /**
     * The array reference is stored as passed, with no copy and no length check. The per-constant
     * array literals are the only source of level texts.
     */
    CharonXMutation(String displayName, String id, MutationRarity rarity, String[] levelDescriptions) {
        this.displayName = displayName;
        this.id = id;
        this.rarity = rarity;
        this.levelDescriptions = levelDescriptions;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public MutationRarity getRarity() {
        return rarity;
    }

    /**
     * Retourne la description du niveau donné (1–5). Retourne "" si hors limites.
     */
    public String getLevelDescription(int level) {
        // Levels outside 1 to MAX_LEVEL, such as 0, 6 or a negative value, yield an empty string
        // rather than an exception. Callers cannot tell an invalid level from a blank description.
        if (level < 1 || level > MAX_LEVEL)
            return "";
        // This shifts the 1-based level to a 0-based index. For example, PEAU_EPAISSIE at level 3
        // reads index 2 and returns "-20% dégâts".
        return levelDescriptions[level - 1];
    }

    /**
     * A null id returns null before the loop, so id.trim() below is never called on null.
     */
    public static CharonXMutation fromId(String id) {
        if (id == null)
            return null;
        // This is a linear scan over all 15 constants. The input is trimmed on every iteration and
        // matched ignoring case, so " Thick_Skin " resolves to PEAU_EPAISSIE.
        for (CharonXMutation m : values()) {
            if (m.id.equalsIgnoreCase(id.trim()))
                return m;
        }
        // A blank or unknown id also ends here with null, so callers must check for null before
        // using the result.
        return null;
    }
}
