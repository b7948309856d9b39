package com.fenvania.api;

/**
 * Kinds of action a job can pay a reward for.
 */
public enum ActionType {
    BREAK,
    HARVEST,
    PLACE,
    KILL,
    FISH,
    BREW,
    ENCHANT,
    CRAFT
}
