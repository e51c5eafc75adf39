/*
 * Lists carry styles with byte ids for network sync; NONE (0) means no carry and is also what
 * fromId returns for an unknown id, e.g. 9.
 */
package fr.belretix.eryndorrpcore.carry;

public enum CarryType {
    NONE((byte) 0),
    PRINCESS((byte) 1),
    FIREMAN((byte) 2),
    PIGGYBACK((byte) 3),
    SAC_DE_PATATE((byte) 4);

    private final byte id;

    CarryType(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }

    public boolean isCarrying() {
        return this != NONE;
    }

    public static CarryType fromId(byte id) {
        for (CarryType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return NONE;
    }
}
