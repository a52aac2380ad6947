/*
 * Guards one pending view for one player by holding its owner, the exact model object, a token, an
 * expiry time and a live permission check. A claim succeeds at most once, and cancel also uses up
 * that claim.
 */
package com.example.dunemenus;

import java.util.function.BooleanSupplier;

final class ViewGate {
    final java.util.UUID owner; final Object model; final String token; final long expires; final BooleanSupplier allowed; private boolean claimed;
    ViewGate(java.util.UUID owner, Object model, String token, long expires, BooleanSupplier allowed) { this.owner=owner; this.model=model; this.token=token; this.expires=expires; this.allowed=allowed; }
    /**
     * The model is compared by reference, and the method reads claimed without locking.
     */
    boolean current(java.util.UUID viewer, Object observed, long now) { return !claimed && owner.equals(viewer) && model == observed && now < expires && allowed.getAsBoolean(); }
    synchronized boolean claim(java.util.UUID viewer, String submitted, long now) {
        if (claimed || !owner.equals(viewer) || !token.equals(submitted) || now >= expires || !allowed.getAsBoolean()) return false;
        claimed=true; return true;
    }
    synchronized void cancel() { claimed=true; }
    /**
     * This check ignores the token and the claimed flag, so it keeps passing after a successful
     * claim until expiry or loss of permission.
     */
    boolean allowedAfterClaim(java.util.UUID viewer, long now) { return owner.equals(viewer) && now < expires && allowed.getAsBoolean(); }
}
