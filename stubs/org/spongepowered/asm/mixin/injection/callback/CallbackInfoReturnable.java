// Stand-in for Mixin's CallbackInfoReturnable (plain type: the stand-in game applies no mixin).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable) {
        super(name, cancellable);
    }

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() { return returnValue; }

    public void setReturnValue(R value) {
        // Mixin throws CancellationException here when not cancellable, not IllegalStateException.
        cancel();
        this.returnValue = value;
    }
}
