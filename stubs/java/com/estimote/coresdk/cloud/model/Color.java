// Stands in for the core SDK's device colours.
package com.estimote.coresdk.cloud.model;

public enum Color {
    MINT_COCKTAIL,
    BLUEBERRY_PIE,
    ICY_MARSHMALLOW,
    SWEET_BEETROOT,
    LEMON_TART,
    CANDY_FLOSS,
    VANILLA_JELLO,
    LIQUORICE_SWIRL,
    WHITE,
    TRANSPARENT,
    UNKNOWN
}
