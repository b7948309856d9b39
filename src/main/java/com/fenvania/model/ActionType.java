package com.fenvania.model;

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
