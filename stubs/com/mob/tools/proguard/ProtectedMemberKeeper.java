package com.mob.tools.proguard;

/**
 * Stand-in for the payment SDK's marker interface: it tells an obfuscator to keep protected
 * members, and holds none.
 */
public interface ProtectedMemberKeeper {
}
