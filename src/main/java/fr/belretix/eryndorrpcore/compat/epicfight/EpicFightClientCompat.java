/*
 * Suppresses Epic Fight's client-side input and animation state by reflection, so the code
 * compiles and runs without Epic Fight present. The first call to isEpicFightLoaded that finds the
 * mod triggers initClientReflection, which fills the static cache of key mappings, methods and
 * fields once. blockClientActions then reads that cache: it drains and releases keys, calls
 * ControlEngine's release and lock methods and zeroes its state fields, then resets the local
 * player patch and stops its animator. Any member left null after lookup just skips its step.
 */
package fr.belretix.eryndorrpcore.compat.epicfight;

import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

public class EpicFightClientCompat {
    /**
     * Tri-state cache: null means not yet checked; once set it is never recomputed, so the first
     * call must come after the mod list is available.
     */
    private static Boolean epicFightLoaded = null;
    /**
     * Set before any lookup, so a lookup that fails partway is never retried and repeated calls
     * are cheap no-ops.
     */
    private static boolean reflectionInitialized = false;

    // --- Cache réflexion des objets Epic Fight ---
    // EpicFightKeyMappings : liste des KeyMapping contrôlées par Epic Fight
    private static List<KeyMapping> cachedEpicFightKeys = null;
    // ControlEngine : champs booléens "Toggle" et compteurs à remettre à zéro
    private static Method getControlEngineInstance = null;
    private static Method releaseAllServedKeysMethod = null;
    private static Method lockHotkeysMethod = null;
    /**
     * Holds both boolean and int fields; blockClientActions checks each field's type to choose
     * setBoolean(false) or setInt(0).
     */
    private static List<Field> controlEngineToggleFields = null;
    // ClientEngine -> LocalPlayerPatch
    private static Method getClientEngineInstance = null;
    private static Method getPlayerPatchMethod = null;
    private static Method resetHoldingMethod = null;
    private static Method setStaminaMethod = null;
    private static Method getAnimatorMethod = null;
    // ClientAnimator : arrêt des animations en cours
    private static Method offAllLayersMethod = null;
    private static Method resetCompositeMotionMethod = null;
    private static Method resetMotionMethod = null;

    /**
     * The unsynchronized check can let two threads both reach initClientReflection, but the
     * synchronized method and its flag make the second call return at once.
     */
    public static boolean isEpicFightLoaded() {
        if (epicFightLoaded == null) {
            epicFightLoaded = ModList.get().isLoaded("epicfight");
            if (epicFightLoaded) {
                initClientReflection();
            }
        }
        return epicFightLoaded;
    }

    private static synchronized void initClientReflection() {
        if (reflectionInitialized) return;
        // The flag is raised first, so even a partial failure counts as initialized.
        reflectionInitialized = true;

        try {
            // --- 1. EpicFightKeyMappings : champs statiques KeyMapping d'Epic Fight ---
            cachedEpicFightKeys = new ArrayList<>();
            try {
                Class<?> keyMappingsClass = Class.forName(
                        "yesman.epicfight.client.input.EpicFightKeyMappings");
                // getFields returns only public fields, inherited ones included; f.get(null) works
                // only for static fields, and an exception ends the loop but keeps the keys
                // already added.
                for (Field f : keyMappingsClass.getFields()) {
                    if (KeyMapping.class.isAssignableFrom(f.getType())) {
                        KeyMapping km = (KeyMapping) f.get(null);
                        if (km != null) cachedEpicFightKeys.add(km);
                    }
                }
            } catch (Throwable ignored) {}

            // --- 2. ControlEngine : libération des touches + champs d'état ---
            try {
                Class<?> controlEngineClass = Class.forName(
                        "yesman.epicfight.client.events.engine.ControlEngine");
                // getInstance is required; if it is missing, the optional methods and the field
                // list are never looked up and controlEngineToggleFields stays null.
                getControlEngineInstance = controlEngineClass.getMethod("getInstance");
                try {
                    releaseAllServedKeysMethod = controlEngineClass.getMethod("releaseAllServedKeys");
                } catch (Throwable ignored) {}
                try {
                    lockHotkeysMethod = controlEngineClass.getMethod("lockHotkeys");
                } catch (Throwable ignored) {}
                // Champs booléens "Toggle" et compteurs entiers ("Counter", "reserveCounter")
                controlEngineToggleFields = new ArrayList<>();
                for (Field f : controlEngineClass.getDeclaredFields()) {
                    // A boolean field is kept only if its name contains "Toggle", and an int field
                    // only if its name contains "Counter"; a boolean whose name contains only
                    // "Counter" is skipped.
                    if (f.getType() == boolean.class && f.getName().contains("Toggle")) {
                        f.setAccessible(true);
                        controlEngineToggleFields.add(f);
                    } else if (f.getType() == int.class && (f.getName().contains("Counter")
                            || f.getName().equals("reserveCounter"))) {
                        // setAccessible lets blockClientActions write private fields later without
                        // per-call access checks.
                        f.setAccessible(true);
                        controlEngineToggleFields.add(f);
                    }
                }
            } catch (Throwable ignored) {}

            // --- 3. ClientEngine -> LocalPlayerPatch : arrêt visuel de l'animation ---
            try {
                Class<?> clientEngineClass = Class.forName(
                        "yesman.epicfight.client.ClientEngine");
                getClientEngineInstance = clientEngineClass.getMethod("getInstance");
                // Each class lookup in this block can fail; a failure on ClientAnimator leaves the
                // animator methods null but keeps the patch methods already found.
                getPlayerPatchMethod = clientEngineClass.getMethod("getPlayerPatch");

                Class<?> localPlayerPatchClass = Class.forName(
                        "yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch");
                // resetHolding()
                try { resetHoldingMethod = localPlayerPatchClass.getMethod("resetHolding"); }
                catch (Throwable ignored) {}
                // setStamina(float) : remet la stamina Epic Fight à 0
                try { setStaminaMethod = localPlayerPatchClass.getMethod("setStamina", float.class); }
                catch (Throwable ignored) {}
                // getAnimator() : renvoie le ClientAnimator
                try { getAnimatorMethod = localPlayerPatchClass.getMethod("getAnimator"); }
                catch (Throwable ignored) {}

                // ClientAnimator : méthodes de nettoyage des couches d'animations
                Class<?> clientAnimatorClass = Class.forName(
                        "yesman.epicfight.api.client.animation.ClientAnimator");
                // offAllLayers()
                try { offAllLayersMethod = clientAnimatorClass.getMethod("offAllLayers"); }
                catch (Throwable ignored) {}
                // resetCompositeMotion()
                try { resetCompositeMotionMethod = clientAnimatorClass.getMethod("resetCompositeMotion"); }
                catch (Throwable ignored) {}
                // resetMotion(boolean)
                try { resetMotionMethod = clientAnimatorClass.getMethod("resetMotion", boolean.class); }
                catch (Throwable ignored) {}
            } catch (Throwable ignored) {}

        } catch (Throwable ignored) {}
    }

    /**
     * Bloque les actions clients spécifiques à Epic Fight :
     *
     * <ul>
     *   <li>Touches Epic Fight (EpicFightKeyMappings et touches reconnues par nom/catégorie)</li>
     *   <li>Touches réservées du ControlEngine (releaseAllServedKeys / lockHotkeys)</li>
     *   <li>Arrêt visuel de l'animation courante : LocalPlayerPatch.resetHolding() + stamina 0 + ClientAnimator</li>
     * </ul>
     */
    public static void blockClientActions(Minecraft mc) {
        // Checked before the config so reflection is initialized even while the compatibility is
        // disabled.
        if (!isEpicFightLoaded()) return;
        if (!RPKnockoutConfig.isEpicFightCompatEnabled()) return;
        // Guards the keyMappings loop below, which reads mc.options directly.
        if (mc == null || mc.options == null) return;

        // --- 1. EpicFightKeyMappings (champs obtenus par getFields()) ---
        if (cachedEpicFightKeys != null) {
            for (KeyMapping key : cachedEpicFightKeys) {
                if (key != null) {
                    // consumeClick returns true while queued presses remain, so this drains every
                    // pending press; setDown(false) then clears the held state so the key does not
                    // stay active.
                    while (key.consumeClick()) {}
                    key.setDown(false);
                }
            }
        }

        // --- 2. Fallback par nom/catégorie (capture les autres touches) ---
        for (KeyMapping key : mc.options.keyMappings) {
            if (key == null) continue;
            // Lowercasing makes the match case-insensitive: a name containing "Dodge" matches
            // "dodge". Keys already in the cached list can match again here, which only repeats a
            // harmless drain.
            String cat = key.getCategory() != null ? key.getCategory().toLowerCase() : "";
            String name = key.getName() != null ? key.getName().toLowerCase() : "";
            if (cat.contains("epicfight")
                    || name.contains("epicfight")
                    || name.contains("switch_mode")
                    || name.contains("dodge")
                    || name.contains("special_attack")
                    || name.contains("mover_skill")) {
                while (key.consumeClick()) {}
                key.setDown(false);
            }
        }

        // --- 3. ControlEngine : libère les touches servies et remet les champs d'état à zéro ---
        try {
            // One try covers all ControlEngine calls, so an exception from releaseAllServedKeys
            // skips lockHotkeys and the field reset.
            if (getControlEngineInstance != null) {
                Object controlEngine = getControlEngineInstance.invoke(null);
                if (controlEngine != null) {
                    if (releaseAllServedKeysMethod != null) {
                        releaseAllServedKeysMethod.invoke(controlEngine);
                    }
                    if (lockHotkeysMethod != null) {
                        lockHotkeysMethod.invoke(controlEngine);
                    }
                    if (controlEngineToggleFields != null) {
                        for (Field f : controlEngineToggleFields) {
                            try {
                                // The per-field try lets the remaining fields be reset when one
                                // write fails.
                                if (f.getType() == boolean.class) f.setBoolean(controlEngine, false);
                                else if (f.getType() == int.class) f.setInt(controlEngine, 0);
                            } catch (Throwable ignored) {}
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}

        // --- 4. LocalPlayerPatch : reset holding + stamina à 0 ---
        try {
            // Both methods are needed to reach the patch; the optional patch and animator methods
            // are each null-checked on their own.
            if (getClientEngineInstance != null && getPlayerPatchMethod != null) {
                Object clientEngine = getClientEngineInstance.invoke(null);
                if (clientEngine != null) {
                    Object patch = getPlayerPatchMethod.invoke(clientEngine);
                    if (patch != null) {
                        if (resetHoldingMethod != null) resetHoldingMethod.invoke(patch);
                        // The float literal is boxed and unboxed by reflection to match
                        // setStamina's float parameter.
                        if (setStaminaMethod != null) setStaminaMethod.invoke(patch, 0.0F);

                        // --- 5. ClientAnimator : arrête les animations en cours ---
                        if (getAnimatorMethod != null) {
                            // The animator is fetched from the same patch, so it is reset only
                            // when a patch exists.
                            Object animator = getAnimatorMethod.invoke(patch);
                            if (animator != null) {
                                if (offAllLayersMethod != null) offAllLayersMethod.invoke(animator);
                                if (resetCompositeMotionMethod != null) resetCompositeMotionMethod.invoke(animator);
                                // resetMotion is called with true, the only argument this code
                                // ever passes it.
                                if (resetMotionMethod != null) resetMotionMethod.invoke(animator, true);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
    }
}
