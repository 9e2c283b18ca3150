/*
 * Holds no state or behavior; its private constructor blocks instantiation.
 */
package com.fenvinor.android.sdk;

public final class UnusedStub {
    private UnusedStub() {}
}
