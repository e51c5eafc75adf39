// Stand-in for FML's SidedThreadGroup: a thread group tied to a logical side.
package net.neoforged.fml.util.thread;

import java.util.concurrent.ThreadFactory;
import net.neoforged.fml.LogicalSide;

public final class SidedThreadGroup extends ThreadGroup implements ThreadFactory {
    private final LogicalSide side;

    SidedThreadGroup(LogicalSide side) {
        super(side.name());
        this.side = side;
    }

    public LogicalSide getSide() {
        return side;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = new Thread(this, runnable, "Stand-in " + side.name().toLowerCase() + " thread");
        t.setDaemon(true);
        return t;
    }
}
