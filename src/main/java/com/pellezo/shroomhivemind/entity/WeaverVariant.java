/*
 * Lists the Shroom Weaver variants, each with a lowercase string id and a max health of 16 for
 * LUSH or 12 otherwise, and looks them up by ordinal or by id.
 */
package com.pellezo.shroomhivemind.entity;

public enum WeaverVariant {
    BROWN("brown"),
    RED("red"),
    SCULK("sculk"),
    LUSH("lush"),
    PALE("pale");

    /**
     * Cached once because values() returns a fresh array on every call.
     */
    private static final WeaverVariant[] VALUES = values();

    private final String id;

    WeaverVariant(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Lush weavers are sturdier than the other variants.
     */
    public double maxHealth() {
        return this == LUSH ? 16.0D : 12.0D;
    }

    public static WeaverVariant byOrdinal(int ordinal) {
        // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return VALUES[ordinal];
    }

    public static WeaverVariant byId(String id) {
        // Linear match on id; a null or unknown id falls through to the exception.
        for (WeaverVariant variant : VALUES) {
            if (variant.id.equals(id)) {
                return variant;
            }
        }

        throw new IllegalArgumentException("Unknown Shroom Weaver variant: " + id);
    }
}
