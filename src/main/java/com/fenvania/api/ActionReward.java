/*
 * Immutable value holding a money amount and an XP amount, fixed at construction and read through
 * accessors.
 */
package com.fenvania.api;

public class ActionReward {

    private final double money;
    private final double xp;

    public ActionReward(double money, double xp) {
        this.money = money;
        this.xp = xp;
    }

    public double money() {
        return money;
    }

    public double xp() {
        return xp;
    }
}
