package com.fenvania.api;

/**
 * Outcome of joining a job.
 */
public enum JoinResult {
    SUCCESS,
    UNKNOWN_JOB,
    ALREADY_JOINED,
    LIMIT_REACHED,
    COOLDOWN,
    CANCELLED
}
