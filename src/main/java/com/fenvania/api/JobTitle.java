package com.fenvania.api;

/**
 * Title a player carries from the given job level on, with a short and a full name.
 */
public record JobTitle(int level, String shortName, String fullName) {
}
