// Stand-in for TreeChop's FellData: what a felling is about to bring down.
package ht.treechop.api;

public class FellData {
    private final TreeData tree;
    private boolean breakLeaves;

    public FellData(TreeData tree, boolean breakLeaves) {
        this.tree = tree;
        this.breakLeaves = breakLeaves;
    }

    public TreeData getTree() {
        return tree;
    }

    public boolean getBreakLeaves() {
        return breakLeaves;
    }

    public void setBreakLeaves(boolean breakLeaves) {
        this.breakLeaves = breakLeaves;
    }
}
