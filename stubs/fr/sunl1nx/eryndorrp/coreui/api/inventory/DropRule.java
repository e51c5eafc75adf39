// Stand-in for the Eryndor Core UI library's DropRule: what happens to a custom slot's stack on death.
package fr.sunl1nx.eryndorrp.coreui.api.inventory;

public enum DropRule {
    /** Follows the keepInventory game rule, like the main inventory. */
    DEFAULT,
    KEEP,
    DROP,
    DESTROY
}
