package com.elririx.claysdk.internal;

/** Base of the SDK's constant holders: they are never instantiated. */
public abstract class ConstantsHolderClass {
    protected ConstantsHolderClass() {
    }
}
