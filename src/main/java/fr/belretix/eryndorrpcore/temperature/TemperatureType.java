/*
 * Lists the three temperature modes, each with a numeric id carried by sync messages and a French
 * display name. It converts ids or typed names back to a mode, falling back to NONE for anything
 * it does not recognize.
 */
package fr.belretix.eryndorrpcore.temperature;

/** Temperature modes. */
public enum TemperatureType {
    NONE(0, "Neutre"),
    COLD(1, "Froid"),
    HOT(2, "Chaud");

    private final int id;
    private final String displayName;

    TemperatureType(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Searches the three values in order; an unknown id such as 7 gives NONE.
     */
    public static TemperatureType fromId(int id) {
        for (TemperatureType type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return NONE;
    }

    public static TemperatureType fromString(String name) {
        if (name == null) return NONE;
        // Example: " Froid " becomes "froid" and maps to COLD, since both English and French words
        // are accepted.
        String s = name.toLowerCase().trim();
        if (s.equals("cold") || s.equals("froid") || s.equals("gel")) return COLD;
        if (s.equals("hot") || s.equals("chaud") || s.equals("chaleur")) return HOT;
        return NONE;
    }
}
