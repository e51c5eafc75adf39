/*
 * Defines four fixed three-step treatment protocols, with Minecraft § colour codes embedded in
 * their texts. Each protocol carries a numeric id, a display name, three button labels, three step
 * prompts, three action names and an opening log line. A protocol is chosen either from a dice
 * roll plus a bleeding flag through fromRoll, or from its stored number through fromId. Callers
 * then read step prompts by a zero-based step index, which falls through to a completion message
 * once past the third step.
 */
package fr.belretix.eryndorrpcore.medical;

public enum MedicalProtocol {
    SURGICAL_WOUND(0, "Plaie Chirurgicale / Hémorragique",
            "DÉSINFECTER", "SUTURER", "BANDER",
            "§eÉtape 1/3 : Asepsie requise",
            "§bÉtape 2/3 : Suture chirurgicale requise",
            "§6Étape 3/3 : Bandage compressif requis",
            "Asepsie & Débridement", "Suture Chirurgicale", "Pose de Bandage Compressif",
            "§7Plaie ouverte diagnostiquée. Commencez par l'asepsie et le nettoyage des berges."),

    BONE_FRACTURE(1, "Fracture Osseuse / Traumatisme Articulaire",
            "RÉALIGNER", "RÉDUIRE", "PLÂTRER",
            "§eÉtape 1/3 : Réalignement osseux requis",
            "§bÉtape 2/3 : Réduction articulaire requise",
            "§6Étape 3/3 : Pose de plâtre requise",
            "Réalignement Osseux", "Réduction Articulaire", "Pose de Plâtre",
            "§7Traumatisme osseux diagnostiqué. Commencez par le réalignement de l'axe anatomique."),

    BURNS_CONTUSIONS(2, "Brûlures / Contusions & Hématomes",
            "REFROIDIR", "APPLIQUER BAUME", "PANSEMENT",
            "§eÉtape 1/3 : Refroidissement thermique requis",
            "§bÉtape 2/3 : Application de baume stérile requise",
            "§6Étape 3/3 : Pansement doux non-adhérent requis",
            "Refroidissement Cutané", "Application de Baume Apaisant", "Pose de Pansement Protecteur",
            "§7Lésion thermique ou hématome fermé. Commencez par évacuer la chaleur résiduelle."),

    NEURO_SHOCK(3, "Choc Nerveux / Traumatisme Neurologique",
            "OXYGÉNER", "TEST RÉFLEXES", "PERFUSION",
            "§eÉtape 1/3 : Oxygénation d'urgence requise",
            "§bÉtape 2/3 : Évaluation des réflexes requise",
            "§6Étape 3/3 : Perfusion intraveineuse requise",
            "Oxygénothérapie d'Urgence", "Évaluation Neurologique", "Perfusion Intraveineuse",
            "§7Détresse neurologique ou choc détecté. Commencez par l'oxygénation d'urgence."),
    ;

    /**
     * fromId matches against this value, and the four constants use 0 to 3, so these numbers must
     * stay distinct or fromId returns the first declared match.
     */
    private final int id;
    private final String displayName;
    private final String button1, button2, button3;
    private final String step1Text, step2Text, step3Text;
    private final String action1Name, action2Name, action3Name;
    private final String initialLog;

    MedicalProtocol(int id, String displayName,
                    String button1, String button2, String button3,
                    String step1Text, String step2Text, String step3Text,
                    String action1Name, String action2Name, String action3Name,
                    String initialLog) {
        this.id = id;
        this.displayName = displayName;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.step1Text = step1Text;
        this.step2Text = step2Text;
        this.step3Text = step3Text;
        this.action1Name = action1Name;
        this.action2Name = action2Name;
        this.action3Name = action3Name;
        this.initialLog = initialLog;
    }

    public int getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getButton1() { return button1; }
    public String getButton2() { return button2; }
    public String getButton3() { return button3; }

    /**
     * Steps are zero-based. Any index other than 0, 1 or 2, including negatives and 3 once all
     * steps are done, yields the green completion message, so a caller can advance past the last
     * step without a bounds check.
     */
    public String getStepText(int step) {
        return switch (step) {
            case 0 -> step1Text;
            case 1 -> step2Text;
            case 2 -> step3Text;
            default -> "§a✔ Soin terminé / Patient stabilisé";
        };
    }

    public String getActionName(int actionType) {
        return switch (actionType) {
            case 0 -> action1Name;
            case 1 -> action3Name;
            case 2 -> action2Name;
            // Any actionType outside 0 to 2 falls back to the protocol's display name instead of
            // failing.
            default -> displayName;
        };
    }

    public String getInitialLog() { return initialLog; }

    /** Déduit le protocole depuis le jet de dé. */
    public static MedicalProtocol fromRoll(int roll, boolean isBleeding) {
        // The listed roll values are checked before the bleeding flag is consulted. A roll of 3
        // gives NEURO_SHOCK even when isBleeding is true, and a roll of 4 gives BONE_FRACTURE even
        // though it lies outside the 36 to 54 band.
        return switch (roll) {
            case 77, 3, 5 -> NEURO_SHOCK;
            case 57, 64, 33 -> BURNS_CONTUSIONS;
            case 4, 7, 10, 14, 23, 39, 45, 51 -> BONE_FRACTURE;
            case 1, 2, 12, 18, 28, 71 -> SURGICAL_WOUND;
            // For an unlisted roll, bleeding forces SURGICAL_WOUND; otherwise the bands are tested
            // top-down. For example, with no bleeding 60 gives BURNS_CONTUSIONS, 80 gives
            // NEURO_SHOCK and 40 gives BONE_FRACTURE, while anything left over, such as 20, 70 or
            // a negative roll, gives SURGICAL_WOUND.
            default -> isBleeding ? SURGICAL_WOUND
                    : roll >= 75 ? NEURO_SHOCK
                    : (roll >= 55 && roll <= 67) ? BURNS_CONTUSIONS
                    : (roll >= 36 && roll <= 54) ? BONE_FRACTURE
                    : SURGICAL_WOUND;
        };
    }

    /** Retrouve un protocole depuis son ID numérique. */
    public static MedicalProtocol fromId(int id) {
        // Linear search over all constants; an unknown id resolves to SURGICAL_WOUND instead of
        // null.
        for (MedicalProtocol p : values()) {
            if (p.id == id) return p;
        }
        return SURGICAL_WOUND;
    }
}
