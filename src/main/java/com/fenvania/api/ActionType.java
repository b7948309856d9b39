/*
 * Fixed set of action-kind constants with no fields or methods of their own.
 */
package com.fenvania.api;

public enum ActionType {
    BREAK,
    TNTBREAK,
    HARVEST,
    PLACE,
    STRIPLOGS,
    BRUSH,
    KILL,
    BREED,
    TAME,
    MILK,
    FISH,
    COLLECT,
    EAT,
    BREW,
    ENCHANT,
    CRAFT,
    SMELT,
    BAKE,
    EXPLORE
}
