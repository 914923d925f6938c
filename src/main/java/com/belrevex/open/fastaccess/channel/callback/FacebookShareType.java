package com.belrevex.open.fastaccess.channel.callback;

/**
 * Facebook share kinds, by the integer code the engine passes.
 */
public enum FacebookShareType {
    LINK(1),
    PHOTO(2);

    private final int type;

    FacebookShareType(int type) {
        this.type = type;
    }

    /** The kind with this code, or null. */
    public static FacebookShareType valueOfType(Integer type) {
        for (FacebookShareType t : values()) {
            // A null code matches nothing, so null and any unknown code both give null.
            if (type != null && t.type == type) {
                return t;
            }
        }
        return null;
    }
}
