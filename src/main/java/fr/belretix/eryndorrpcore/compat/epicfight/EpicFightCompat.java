/*
 * Clears a knocked-out player's Epic Fight combat state by reaching into that mod only through
 * reflection, so nothing here needs Epic Fight at compile time. isEpicFightLoaded asks the mod
 * list once and, if the mod is present, starts a one-time scan that caches the lookup method for
 * the player patch, optional patch methods, and animator reset handles. onEnterKnockout and
 * tickKnockedOutPlayer check that the mod is loaded and the config switch is on, then hand off to
 * cancelActions. cancelActions resolves the player's patch and invokes whichever cached handles
 * were found, skipping any that are null or absent.
 */
package fr.belretix.eryndorrpcore.compat.epicfight;

import fr.belretix.eryndorrpcore.EryndorrpCoreMod;
import fr.belretix.eryndorrpcore.config.RPKnockoutConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public class EpicFightCompat {
    public static final String EPICFIGHT_MODID = "epicfight";

    /**
     * Boxed so that null means "not checked yet"; once the first call sets it, it keeps the
     * mod-list answer.
     */
    private static Boolean epicFightLoaded = null;

    // Reflection caches
    private static Class<?> epicFightCapabilitiesClass = null;
    private static Method getEntityPatchMethod = null;
    private static Class<?> serverPlayerPatchClass = null;
    /**
     * Set before any lookup runs, so a failed scan is never retried and any handle it left null
     * stays null.
     */
    private static boolean reflectionInitialized = false;

    // Specific methods in ServerPlayerPatch
    private static Method setStaminaMethod = null;
    private static Method setStaminaRegenAwaitTicksMethod = null;
    private static Method resetHoldingMethod = null;
    private static Method cancelItemUseMethod = null;
    private static Method setChargingTicksMethod = null;
    private static Method getAnimatorMethod = null;
    /**
     * Collects every zero-argument method with one of four cancel-style names; all of them are
     * invoked in cancelActions.
     */
    private static List<Method> actionCancelMethods = new ArrayList<>();

    // Animation player control
    private static Field animationPlayerField = null;
    private static Method animationPlayerResetMethod = null;
    /**
     * Filled the same way with zero-argument animator methods; each is invoked on the animator in
     * cancelActions.
     */
    private static List<Method> animatorResetMethods = new ArrayList<>();

    /**
     * Checks if the Epic Fight mod is loaded. Caches the result.
     */
    public static boolean isEpicFightLoaded() {
        if (epicFightLoaded == null) {
            epicFightLoaded = ModList.get().isLoaded(EPICFIGHT_MODID);
            if (epicFightLoaded) {
                EryndorrpCoreMod.LOGGER.info("[EpicFightCompat] Epic Fight mod detected, initializing compatibility hooks.");
                initReflection();
            }
        }
        return epicFightLoaded;
    }

    /**
     * The synchronized guard plus the flag make concurrent callers run the scan at most once;
     * later calls return at once.
     */
    private static synchronized void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        try {
            epicFightCapabilitiesClass = Class.forName("yesman.epicfight.world.capabilities.EpicFightCapabilities");
            serverPlayerPatchClass = Class.forName("yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch");

            // Find getEntityPatch
            for (Method m : epicFightCapabilitiesClass.getMethods()) {
                // Takes the first public getEntityPatch with at least one parameter;
                // getServerPlayerPatch can only call one- or two-parameter forms and returns null
                // for any other.
                if (m.getName().equals("getEntityPatch") && m.getParameterCount() >= 1) {
                    getEntityPatchMethod = m;
                    break;
                }
            }

            // Search for methods in ServerPlayerPatch
            for (Method m : serverPlayerPatchClass.getMethods()) {
                String name = m.getName();
                // The parameter-type checks pick the exact overload, so the float 0.0f and the int
                // literals passed in cancelActions match what the method takes.
                if (name.equals("setStamina") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == float.class) {
                    setStaminaMethod = m;
                } else if (name.equals("setStaminaRegenAwaitTicks") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
                    setStaminaRegenAwaitTicksMethod = m;
                } else if (name.equals("resetHolding") && m.getParameterCount() == 0) {
                    resetHoldingMethod = m;
                } else if (name.equals("cancelItemUse") && m.getParameterCount() == 0) {
                    cancelItemUseMethod = m;
                } else if (name.equals("setChargingTicks") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == int.class) {
                    setChargingTicksMethod = m;
                } else if (name.equals("getAnimator") && m.getParameterCount() == 0) {
                    getAnimatorMethod = m;
                } else if (name.equals("cancelAnyAction") || name.equals("cancelAction") || name.equals("stopAction") || name.equals("resetAction")) {
                    if (m.getParameterCount() == 0) {
                        actionCancelMethods.add(m);
                    }
                }
            }

            // Initialize animation player reflection
            try {
                Class<?> serverAnimatorClass = Class.forName("yesman.epicfight.api.animation.ServerAnimator");
                try {
                    // The field and its reset method are looked up together; if the second lookup
                    // throws, the field can be set while the method stays null, which is why
                    // cancelActions checks both.
                    animationPlayerField = serverAnimatorClass.getField("animationPlayer");
                    Class<?> animationPlayerClass = Class.forName("yesman.epicfight.api.animation.AnimationPlayer");
                    animationPlayerResetMethod = animationPlayerClass.getMethod("reset");
                } catch (Throwable ignored) {}

                for (Method am : serverAnimatorClass.getMethods()) {
                    String name = am.getName();
                    if ((name.equals("reset") || name.equals("stopAnimation") || name.equals("resetCompositeMotion") || name.equals("offAllLayers"))
                            && am.getParameterCount() == 0) {
                        animatorResetMethods.add(am);
                    }
                }
            } catch (Throwable ignored) {}

            EryndorrpCoreMod.LOGGER.info("[EpicFightCompat] Reflection initialized successfully.");
        } catch (Throwable t) {
            // Failing to load either core class lands here, leaving getEntityPatchMethod null, so
            // every later cancelActions call returns without doing anything.
            EryndorrpCoreMod.LOGGER.debug("[EpicFightCompat] Reflection initialization: {}", t.getMessage());
        }
    }

    /**
     * Returns null when the mod is absent, the lookup method was not found or has an unsupported
     * arity, or the invocation throws.
     */
    private static Object getServerPlayerPatch(ServerPlayer player) {
        if (!isEpicFightLoaded()) return null;
        initReflection();

        if (getEntityPatchMethod == null) return null;

        try {
            if (getEntityPatchMethod.getParameterCount() == 2) {
                // (Entity/Player, Type) or (Entity, Class)
                return getEntityPatchMethod.invoke(null, player, serverPlayerPatchClass != null ? serverPlayerPatchClass : Object.class);
            } else if (getEntityPatchMethod.getParameterCount() == 1) {
                return getEntityPatchMethod.invoke(null, player);
            }
        } catch (Throwable t) {
            EryndorrpCoreMod.LOGGER.debug("[EpicFightCompat] Failed to get server player patch: {}", t.getMessage());
        }
        return null;
    }

    public static void onEnterKnockout(ServerPlayer player) {
        if (!isEpicFightLoaded() || !RPKnockoutConfig.isEpicFightCompatEnabled()) return;
        cancelActions(player);
    }

    /**
     * Repeats the same cancellation as on entering knockout, so any state that comes back between
     * calls is cleared again.
     */
    public static void tickKnockedOutPlayer(ServerPlayer player) {
        if (!isEpicFightLoaded() || !RPKnockoutConfig.isEpicFightCompatEnabled()) return;
        // Ensure stamina is drained and animation is cancelled
        cancelActions(player);
    }

    /**
     * Unlike its two callers, this method does not check the config switch, so any direct caller
     * bypasses that setting.
     */
    public static void cancelActions(ServerPlayer player) {
        if (player == null) return;
        Object patch = getServerPlayerPatch(player);
        if (patch == null) return;

        try {
            // 1. Cancel combat actions, drain stamina and reset holding/charging state
            for (Method m : actionCancelMethods) {
                try { m.invoke(patch); } catch (Throwable ignored) {}
            }

            if (setStaminaMethod != null) {
                try { setStaminaMethod.invoke(patch, 0.0f); } catch (Throwable ignored) {}
            }
            if (setStaminaRegenAwaitTicksMethod != null) {
                // Passes a wait of 100, which the method name gives in ticks, before stamina may
                // regenerate from the zero set just above.
                try { setStaminaRegenAwaitTicksMethod.invoke(patch, 100); } catch (Throwable ignored) {}
            }
            if (resetHoldingMethod != null) {
                try { resetHoldingMethod.invoke(patch); } catch (Throwable ignored) {}
            }
            if (cancelItemUseMethod != null) {
                try { cancelItemUseMethod.invoke(patch); } catch (Throwable ignored) {}
            }
            if (setChargingTicksMethod != null) {
                try { setChargingTicksMethod.invoke(patch, 0); } catch (Throwable ignored) {}
            }

            // 2. Cancel running animations
            if (getAnimatorMethod != null) {
                // This call has no catch of its own; if it throws, the outer catch ends the method
                // after step 1 has already run.
                Object animator = getAnimatorMethod.invoke(patch);
                if (animator != null) {
                    if (animationPlayerField != null && animationPlayerResetMethod != null) {
                        try {
                            // Reads the field from the returned animator; if that object is not of
                            // the reflected animator type, get throws, the throw is caught here,
                            // and the loop below still runs.
                            Object ap = animationPlayerField.get(animator);
                            if (ap != null) {
                                animationPlayerResetMethod.invoke(ap);
                            }
                        } catch (Throwable ignored) {}
                    }

                    for (Method am : animatorResetMethods) {
                        try { am.invoke(animator); } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

}
