/*
 * Declares three client key bindings under one category and registers them when the client mod bus
 * fires RegisterKeyMappingsEvent. The static fields are the instances that other client code
 * reads.
 */
package fr.belretix.eryndorrpcore.init;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's key bindings: the character menu, and giving up or calling for help while knocked out.
 */
@EventBusSubscriber(modid = "eryndorrp_core", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EryndorrpCoreModKeyMappings {
	private static final String CATEGORY = "key.categories.eryndorrp_core";

	/**
	 * The defaults are K, G and H, and the strings are translation keys for the controls screen,
	 * where players can rebind them.
	 */
	public static final KeyMapping CHARACTER_MENU = new KeyMapping("key.eryndorrp_core.character_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
	public static final KeyMapping GIVE_UP = new KeyMapping("key.eryndorrp_core.give_up", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
	public static final KeyMapping CALL_FOR_HELP = new KeyMapping("key.eryndorrp_core.call_for_help", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

	@SubscribeEvent
	public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
		// Only mappings registered here appear in the controls screen and receive input.
		event.register(CHARACTER_MENU);
		event.register(GIVE_UP);
		event.register(CALL_FOR_HELP);
	}
}
