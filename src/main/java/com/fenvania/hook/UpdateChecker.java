/*
 * Checks once, without blocking, whether a newer release exists and tells operators about it.
 * `create` returns an instance only when the check is enabled with a URL, and starts one GET
 * request. The response callback stores a strictly newer version in `latest`. `notify` reads it,
 * so until a reply arrives, or if the check fails, nothing is sent.
 */
package com.fenvania.hook;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.manager.FeatureSettings;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.entity.Player;

/**
 * Reads the latest version number (plain text) from the URL in the settings once at start-up and
 * tells operators on join when it is newer than the running version.
 */
public class UpdateChecker {

    private final FenvaNiaPlugin plugin;
    /**
     * Volatile because the HTTP callback thread writes it and the server thread reads it in
     * `notify`.
     */
    private volatile String latest;

    /**
     * Private, so an instance exists only through `create`, which always starts the check.
     */
    private UpdateChecker(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Returns null when the check is off or has no URL; otherwise starts the check. */
    public static UpdateChecker create(FenvaNiaPlugin plugin) {
        FeatureSettings.UpdateCheck settings = plugin.getConfigManager().features().updateChecker();
        if (!settings.enabled() || settings.url() == null || settings.url().isBlank()) {
            return null;
        }
        UpdateChecker checker = new UpdateChecker(plugin);
        checker.check(settings.url().trim());
        return checker;
    }

    private void check(String url) {
        try {
            // A 10-second timeout makes a silent server end in a logged failure rather than an
            // endless wait.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
            HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
                // Any status other than 200 counts as failure, including redirects, which the
                // default client does not follow.
                if (error != null || response.statusCode() != 200) {
                    plugin.getLogger().warning("Update check failed: "
                            + (error != null ? error.getMessage() : "HTTP " + response.statusCode()));
                    return;
                }
                // Trimming lets a trailing newline in the file pass.
                String version = response.body().trim();
                // An equal or older version leaves `latest` null, so operators get no notice.
                if (newer(version, plugin.getDescription().getVersion())) {
                    latest = version;
                    plugin.getLogger().info("A newer version is available: " + version);
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid update-checker URL: " + url);
        }
    }

    public void notify(Player player) {
        // Non-operators never get the notice.
        if (latest != null && player.isOp()) {
            plugin.getMessageManager().send(player, "update.available",
                    "current", plugin.getDescription().getVersion(), "latest", latest);
        }
    }

    /** Compares the numeric parts in order: "1.10.0" is newer than "1.9.3". */
    private static boolean newer(String candidate, String current) {
        // Splitting on runs of non-digits drops separators and suffixes, e.g. "1.2.0-beta" gives
        // 1, 2, 0.
        String[] a = candidate.split("\\D+");
        String[] b = current.split("\\D+");
        // A missing part counts as 0, so "1.2" and "1.2.0" compare equal and give false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = part(a, i);
            long y = part(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static long part(String[] parts, int i) {
        try {
            // Empty parts and numbers too large for a long count as 0.
            return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
