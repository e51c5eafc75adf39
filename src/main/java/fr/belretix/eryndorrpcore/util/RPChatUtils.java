package fr.belretix.eryndorrpcore.util;

/**
 * Utilitaires pour la gestion du format et des variantes du chat RP (whisper, shout, me).
 */
public class RPChatUtils {
    /**
     * Formate un message pour le whisper (chuchotement).
     */
    public static String formatWhisper(String rawMessage) {
        // A null message yields an empty string with no prefix, so callers can test for emptiness
        // instead of null.
        if (rawMessage == null) return "";
        return "*chuchote* : " + rawMessage.trim();
    }

    /**
     * Formate un message pour le shout (cri).
     */
    public static String formatShout(String rawMessage) {
        // Null gives an empty string; otherwise the text is trimmed, then upper-cased with the
        // default locale.
        if (rawMessage == null) return "";
        return "[CRIE] : " + rawMessage.trim().toUpperCase();
    }

    /**
     * Vérifie si le message commence par la commande /me.
     */
    public static boolean isMeCommand(String input) {
        if (input == null) return false;
        // Leading spaces are ignored, but a space must follow "/me", so a bare "/me" or "/meow" is
        // rejected.
        return input.trim().startsWith("/me ");
    }
}
