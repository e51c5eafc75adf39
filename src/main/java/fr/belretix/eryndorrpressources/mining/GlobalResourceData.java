/*
 * Keeps one world-wide reserve percentage (0 to 100) in the overworld's saved data, so every
 * dimension shares it. Mining a deposit lowers it by a per-type cost, and real time raises it at
 * recoveryPerHour. getRegenMultiplier turns a lower reserve into faster deposit regeneration.
 * Readers and mutators call updatePassiveRecovery first, so recovery is caught up lazily on access
 * instead of every tick. The same object holds admin settings (base delays, max multiplier,
 * freeze) and per-type counters, and each setter marks it dirty so the storage writes it with the
 * rest of the NBT.
 */
package fr.belretix.eryndorrpressources.mining;

import fr.belretix.eryndorrpressources.init.ModBlocks;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public class GlobalResourceData extends SavedData {

    /**
     * This is the storage key in the overworld; a different name would make computeIfAbsent create
     * fresh data instead of finding the saved file.
     */
    private static final String DATA_NAME = "eryndorrp_global_resources";

    // --- Données sauvegardées ---
    private double globalReserve     = 100.0;
    /**
     * Wall-clock milliseconds, not game ticks, so time keeps counting while the server is stopped
     * and is credited on load.
     */
    private long   lastUpdateTimestamp = System.currentTimeMillis();
    /**
     * Measured in percentage points per real hour: at 5.0, climbing from 50 to 100 takes 10 hours.
     */
    private double recoveryPerHour   = 5.0; // En heures réelles
    private int    totalMined        = 0;
    /**
     * Goes up on each mine and down on each regeneration, never below 0.
     */
    private int    activeDepleted    = 0;

    // Config multiplicateur & Délai
    private int    standardBaseDelayMinutes = 30;
    /**
     * Applies only when getBaseDelayMs receives an empty red cobalt stone state.
     */
    private int    redCobaltBaseDelayMinutes = 60;
    /**
     * The multiplier reached at a reserve of 0; the setter keeps it at 1 or more.
     */
    private double maxMultiplier            = 5.0;
    /**
     * While frozen, mining and regeneration leave the reserve unchanged and elapsed time is not
     * credited.
     */
    private boolean isFrozen                = false;

    // Coût d'épuisement par type de gisement
    private double depletionCoal      = 0.25;
    /**
     * Percentage points removed per mined deposit: from 100, twenty red cobalt mines at 3.5 each
     * leave 30.
     */
    private double depletionIron      = 0.50;
    private double depletionGold      = 1.00;
    private double depletionCobalt    = 2.00;
    private double depletionRedCobalt = 3.50;

    // Statistiques de minage détaillées par type
    private int minedCoal      = 0;
    /**
     * These counters are bumped only by the exact full ids matched in onDepositMined.
     */
    private int minedIron      = 0;
    private int minedGold      = 0;
    private int minedCobalt    = 0;
    private int minedRedCobalt = 0;

    public GlobalResourceData() {
        this.lastUpdateTimestamp = System.currentTimeMillis();
    }

    /**
     * The constructor serves when no file exists and load serves when one does; a null fix type
     * means no data fixer runs.
     */
    public static SavedData.Factory<GlobalResourceData> factory() {
        return new SavedData.Factory<>(
                GlobalResourceData::new,
                GlobalResourceData::load,
                null
        );
    }

    /**
     * Récupère l'instance de GlobalResourceData pour le serveur donné.
     * Retourne une instance fictive en mémoire si le serveur n'est pas initialisé.
     */
    public static GlobalResourceData get(MinecraftServer server) {
        if (server == null) {
            // This instance is not attached to any storage, so changes made to it are never saved.
            return new GlobalResourceData(); // Instance fictive en mémoire pour éviter les crashs
        }
        ServerLevel overworld = server.overworld();
        return overworld.getDataStorage().computeIfAbsent(
                factory(),
                DATA_NAME
        );
    }

    /**
     * Récupère l'instance de GlobalResourceData pour le niveau serveur donné.
     */
    public static GlobalResourceData get(ServerLevel level) {
        // Delegates to the server overload, which always resolves to the overworld's copy.
        return get(level.getServer());
    }

    /**
     * Calcule le délai de base en millisecondes pour un gisement donné.
     * @param state L'état du bloc du gisement.
     * @return Délai en ms.
     */
    public long getBaseDelayMs(BlockState state) {
        // Only the empty red cobalt stone gets the red delay; null and every other state get the
        // standard one. The long cast comes before the multiplication, so 30 minutes becomes
        // 1,800,000 ms without int overflow.
        if (state != null && state.is(ModBlocks.EMPTY_RED_COBALT_STONE.get())) {
            return (long) redCobaltBaseDelayMinutes * 60 * 1000;
        }
        return (long) standardBaseDelayMinutes * 60 * 1000;
    }

    /**
     * À appeler dès qu'une action touche la réserve pour actualiser la croissance temporelle de la réserve globale
     */
    public synchronized void updatePassiveRecovery() {
        if (isFrozen) {
            // Moving the timestamp forward while frozen keeps frozen time from being credited
            // after unfreezing.
            lastUpdateTimestamp = System.currentTimeMillis();
            return;
        }

        long now = System.currentTimeMillis();
        // When the reserve is already full, or the clock went backwards, only the timestamp moves,
        // so hours spent at 100 cannot be banked. Example: at 60 with 90 minutes elapsed and a
        // rate of 5, 1.5 h × 5 = 7.5 gives 67.5.
        if (now > lastUpdateTimestamp && globalReserve < 100.0) {
            long elapsedMillis = now - lastUpdateTimestamp;
            double hoursElapsed = elapsedMillis / 3600000.0;
            if (hoursElapsed > 0) {
                double recovered = hoursElapsed * recoveryPerHour;
                if (recovered > 0.0) {
                    globalReserve = Math.min(100.0, globalReserve + recovered);
                    lastUpdateTimestamp = now;
                    setDirty();
                }
            }
        } else {
            lastUpdateTimestamp = now;
        }
    }

    /**
     * Appelé quand un gisement est miné.
     */
    public synchronized void onDepositMined(String depositId) {
        // Recovery is caught up first, so the cost comes off the current reserve.
        updatePassiveRecovery();

        // Cost lookup accepts aliases and any case; an unknown id costs 0.5.
        double cost = getDepletionCost(depositId);
        // --- TRACKING STATS DE MINAGE ---
        switch (depositId) {
            // This match is exact and case-sensitive, so "coal" or "COAL_STONE" still costs
            // reserve but is not counted per type.
            case "coal_stone" -> minedCoal++;
            case "iron_stone" -> minedIron++;
            case "gold_black_stone" -> minedGold++;
            case "cobalt_stone" -> minedCobalt++;
            case "red_cobalt_stone" -> minedRedCobalt++;
            default -> {}
        }
        // When frozen, totalMined and activeDepleted still increase.
        if (!isFrozen) {
            globalReserve = Math.max(0.0, globalReserve - cost);
        }
        totalMined++;
        activeDepleted++;
        setDirty();
    }

    /**
     * Appelé quand un gisement se régénère.
     */
    public synchronized void onDepositRegenerated() {
        updatePassiveRecovery();
        if (activeDepleted > 0) activeDepleted--;

        // Capped at 100, so regenerating at full reserve changes nothing.
        if (!isFrozen) {
            // Petit bonus symbolique (+0.1%) au moment de la régénération
            globalReserve = Math.min(100.0, globalReserve + 0.1);
        }
        setDirty();
    }

    /**
     * Calcule le multiplicateur de vitesse de régénération (1.0 à maxMultiplier).
     */
    public synchronized double getRegenMultiplier() {
        updatePassiveRecovery();
        // Example: at a reserve of 36, exhaustion is 64, 0.64^1.5 = 0.512 and the range is 4, so
        // the result is 1 + 2.048 = 3.048.
        double exhaustion = Math.max(0.0, Math.min(100.0, 100.0 - globalReserve));
        // On utilise exhaustion^1.5 pour une courbe de croissance de plus en plus raide
        double factor = Math.pow(exhaustion / 100.0, 1.5);
        // load does not clamp maxMultiplier, so the range is floored at 0 to keep the result at
        // 1.0 or more.
        double range = Math.max(0.0, maxMultiplier - 1.0);
        return 1.0 + (range * factor);
    }

    // =========================================================================
    // GETTERS / SETTERS
    // =========================================================================
    public synchronized double getGlobalReserve() {
        // The getter can advance the reserve and the timestamp and mark the data dirty.
        updatePassiveRecovery();
        return globalReserve;
    }

    public synchronized void setGlobalReserve(double reserve) {
        // The reserve is clamped to 0 to 100, and the timestamp restarts, so the next update
        // counts recovery only from this moment.
        this.globalReserve = Math.max(0.0, Math.min(100.0, reserve));
        this.lastUpdateTimestamp = System.currentTimeMillis();
        setDirty();
    }

    public synchronized void addGlobalReserve(double delta) {
        // The delta may be negative; the sum is clamped by setGlobalReserve, so 95 + 10 gives 100.
        setGlobalReserve(globalReserve + delta);
    }

    public synchronized double getRecoveryPerHour() { return recoveryPerHour; }

    public synchronized void setRecoveryPerHour(double rate) {
        // Negative rates are stored as 0, which halts recovery.
        this.recoveryPerHour = Math.max(0.0, rate);
        setDirty();
    }

    public synchronized int getTotalMined() { return totalMined; }
    public synchronized int getActiveDepleted() { return activeDepleted; }

    public synchronized void setActiveDepleted(int count) {
        this.activeDepleted = Math.max(0, count);
        setDirty();
    }

    public synchronized int getStandardBaseDelayMinutes() { return standardBaseDelayMinutes; }
    public synchronized void setStandardBaseDelayMinutes(int minutes) {
        // Kept at 1 minute or more, so a deposit's base delay is never zero.
        this.standardBaseDelayMinutes = Math.max(1, minutes);
        setDirty();
    }

    public synchronized int getRedCobaltBaseDelayMinutes() { return redCobaltBaseDelayMinutes; }
    public synchronized void setRedCobaltBaseDelayMinutes(int minutes) {
        this.redCobaltBaseDelayMinutes = Math.max(1, minutes);
        setDirty();
    }

    public synchronized double getMaxMultiplier() { return maxMultiplier; }
    public synchronized void setMaxMultiplier(double mult) {
        this.maxMultiplier = Math.max(1.0, mult);
        setDirty();
    }

    public synchronized boolean isFrozen() { return isFrozen; }
    public synchronized void setFrozen(boolean frozen) {
        // Both freezing and unfreezing restart the timestamp.
        this.isFrozen = frozen;
        this.lastUpdateTimestamp = System.currentTimeMillis();
        setDirty();
    }

    /**
     * Takes the names the setter takes: short names, full deposit ids and French names.
     */
    public double getDepletionCost(String depositId) {
        // Lower-casing with Locale.ROOT makes matching independent of the server locale; a null id
        // throws a NullPointerException here.
        return switch (depositId.toLowerCase(Locale.ROOT)) {
            case "coal", "coal_stone", "charbon" -> depletionCoal;
            case "iron", "iron_stone", "fer" -> depletionIron;
            case "gold", "gold_black_stone", "or" -> depletionGold;
            case "cobalt", "cobalt_stone" -> depletionCobalt;
            case "red_cobalt", "red_cobalt_stone", "cobalt_rouge" -> depletionRedCobalt;
            default                 -> 0.5;
        };
    }

    public synchronized void setDepletionCost(String oreType, double cost) {
        // The cost is clamped to 0 to 50. An unrecognised type stores nothing, but the data is
        // still marked dirty.
        cost = Math.max(0.0, Math.min(50.0, cost));
        switch (oreType.toLowerCase(Locale.ROOT)) {
            case "coal", "coal_stone", "charbon" -> depletionCoal = cost;
            case "iron", "iron_stone", "fer" -> depletionIron = cost;
            case "gold", "gold_black_stone", "or" -> depletionGold = cost;
            case "cobalt", "cobalt_stone" -> depletionCobalt = cost;
            case "red_cobalt", "red_cobalt_stone", "cobalt_rouge" -> depletionRedCobalt = cost;
        }
        setDirty();
    }

    public double getDepletionCoal()      { return depletionCoal; }
    public double getDepletionIron()      { return depletionIron; }
    public double getDepletionGold()      { return depletionGold; }
    public double getDepletionCobalt()    { return depletionCobalt; }
    public double getDepletionRedCobalt() { return depletionRedCobalt; }

    public int getMinedCoal() { return minedCoal; }
    public int getMinedIron() { return minedIron; }
    public int getMinedGold() { return minedGold; }
    public int getMinedCobalt() { return minedCobalt; }
    public int getMinedRedCobalt() { return minedRedCobalt; }

    public String getFormattedReserve() {
        // Locale.US forces a dot as the decimal separator, so 67.5 prints as "67.5%".
        return String.format(Locale.US, "%.1f%%", getGlobalReserve());
    }

    public String getFormattedMultiplier() {
        // Example: 3.048 prints as "x3.05".
        return String.format(Locale.US, "x%.2f", getRegenMultiplier());
    }

    public String getReserveColor() {
        double r = getGlobalReserve();
        // These are section-sign colour codes for Minecraft chat, with bands at 80, 60, 40, 20 and
        // 10.
        if (r >= 80) return "§a"; // Vert clair
        if (r >= 60) return "§2"; // Vert foncé
        if (r >= 40) return "§e"; // Jaune
        if (r >= 20) return "§6"; // Orange
        if (r >= 10) return "§c"; // Rouge
        return "§4"; // Dark Red
    }

    public String getStatusLabel() {
        if (isFrozen) return "§b[GELÉ] " + getBaseStatusLabel();
        return getBaseStatusLabel();
    }

    private String getBaseStatusLabel() {
        double r = getGlobalReserve();
        // The thresholds match getReserveColor, so the label and the colour always agree.
        if (r >= 80) return "§aAbondante";
        if (r >= 60) return "§2Stable";
        if (r >= 40) return "§eExploitée";
        if (r >= 20) return "§6Sous tension";
        if (r >= 10) return "§cRaréfaction critique";
        return "§4Pénurie sévère";
    }

    public String getProgressBar(int barLength) {
        // Example: a reserve of 67.5 with length 20 gives round(13.5) = 14 filled and 6 empty. A
        // negative length makes repeat throw.
        int filled = (int) Math.round((getGlobalReserve() / 100.0) * barLength);
        filled = Math.max(0, Math.min(barLength, filled));
        int empty = barLength - filled;

        String color = getReserveColor();
        return "§8[" + color + "■".repeat(filled) + "§7" + "□".repeat(empty) + "§8]";
    }

    // =========================================================================
    // SÉRIALISATION NBT
    // =========================================================================
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        // Raw fields are written without catching up recovery; the stored timestamp lets load
        // credit the gap instead.
        tag.putDouble("GlobalReserve", globalReserve);
        tag.putLong("LastUpdateTimestamp", lastUpdateTimestamp);
        tag.putDouble("RecoveryPerHour", recoveryPerHour);
        tag.putInt("TotalMined", totalMined);
        tag.putInt("ActiveDepleted", activeDepleted);
        tag.putInt("StandardBaseDelayMinutes", standardBaseDelayMinutes);
        tag.putInt("RedCobaltBaseDelayMinutes", redCobaltBaseDelayMinutes);
        tag.putDouble("MaxMultiplier", maxMultiplier);
        tag.putBoolean("IsFrozen", isFrozen);

        tag.putDouble("DepletionCoal", depletionCoal);
        tag.putDouble("DepletionIron", depletionIron);
        tag.putDouble("DepletionGold", depletionGold);
        tag.putDouble("DepletionCobalt", depletionCobalt);
        tag.putDouble("DepletionRedCobalt", depletionRedCobalt);

        tag.putInt("MinedCoal", minedCoal);
        tag.putInt("MinedIron", minedIron);
        tag.putInt("MinedGold", minedGold);
        tag.putInt("MinedCobalt", minedCobalt);
        tag.putInt("MinedRedCobalt", minedRedCobalt);

        return tag;
    }

    public static GlobalResourceData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        GlobalResourceData data = new GlobalResourceData();
        // A missing key keeps its constructor default, and loaded values are not clamped.
        if (tag.contains("GlobalReserve")) data.globalReserve = tag.getDouble("GlobalReserve");
        if (tag.contains("LastUpdateTimestamp")) data.lastUpdateTimestamp = tag.getLong("LastUpdateTimestamp");
        if (tag.contains("RecoveryPerHour"))   data.recoveryPerHour   = tag.getDouble("RecoveryPerHour");
        if (tag.contains("TotalMined"))        data.totalMined        = tag.getInt("TotalMined");
        if (tag.contains("ActiveDepleted"))    data.activeDepleted    = tag.getInt("ActiveDepleted");
        
        if (tag.contains("StandardBaseDelayMinutes")) data.standardBaseDelayMinutes = tag.getInt("StandardBaseDelayMinutes");
        if (tag.contains("RedCobaltBaseDelayMinutes")) data.redCobaltBaseDelayMinutes = tag.getInt("RedCobaltBaseDelayMinutes");
        if (tag.contains("MaxMultiplier")) data.maxMultiplier = tag.getDouble("MaxMultiplier");
        if (tag.contains("IsFrozen")) data.isFrozen = tag.getBoolean("IsFrozen");

        if (tag.contains("DepletionCoal"))      data.depletionCoal      = tag.getDouble("DepletionCoal");
        if (tag.contains("DepletionIron"))      data.depletionIron      = tag.getDouble("DepletionIron");
        if (tag.contains("DepletionGold"))      data.depletionGold      = tag.getDouble("DepletionGold");
        if (tag.contains("DepletionCobalt"))    data.depletionCobalt    = tag.getDouble("DepletionCobalt");
        if (tag.contains("DepletionRedCobalt")) data.depletionRedCobalt = tag.getDouble("DepletionRedCobalt");

        if (tag.contains("MinedCoal")) data.minedCoal = tag.getInt("MinedCoal");
        if (tag.contains("MinedIron")) data.minedIron = tag.getInt("MinedIron");
        if (tag.contains("MinedGold")) data.minedGold = tag.getInt("MinedGold");
        if (tag.contains("MinedCobalt")) data.minedCobalt = tag.getInt("MinedCobalt");
        if (tag.contains("MinedRedCobalt")) data.minedRedCobalt = tag.getInt("MinedRedCobalt");

        // Credits the time the server was off: saved at 40 and stopped for 4 hours at a rate of 5,
        // the reserve loads at 60.
        data.updatePassiveRecovery(); // Applique immédiatement les régénérations cumulées lors du chargement
        return data;
    }
}
