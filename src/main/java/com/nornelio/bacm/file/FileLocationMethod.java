/*
 * Enumerates eight constants: avatar sizes, picture sizes, emotion, cover and map.
 */
package com.nornelio.bacm.file;

public enum FileLocationMethod {

    avatar_small,
    avatar_large,
    picture_thumbnail,
    picture_bmiddle,
    picture_large,
    emotion,
    cover,
    map
}
