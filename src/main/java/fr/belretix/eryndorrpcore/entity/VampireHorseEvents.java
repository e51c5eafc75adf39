package fr.belretix.eryndorrpcore.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEntities;

import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Gives the vampire horse its attributes; EryndorrpCoreMod adds the listener to the mod bus.
 */
public class VampireHorseEvents {
	/**
	 * Each living entity type needs an attribute set; this puts the horse's, built from
	 * createAttributes.
	 */
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(EryndorrpCoreModEntities.VAMPIRE_HORSE.get(), VampireHorseEntity.createAttributes().build());
	}
}
