/*
 * Sends level-up and prestige notices to a Discord webhook as JSON of the form {"content": text}.
 * `level` and `prestige` only supply placeholders; `post` reads the URL on each call, renders the
 * message with no player context, strips colour codes, escapes the text into the body and sends it
 * without waiting for the reply.
 */
package com.fenvania.hook;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.util.MessageManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.bukkit.ChatColor;

/**
 * Posts level-ups and prestiges to a Discord webhook; an empty webhook URL turns it off.
 */
public class DiscordWebhook {

    private final FenvaNiaPlugin plugin;
    /**
     * One client is created per instance and reused for every post.
     */
    private final HttpClient client = HttpClient.newHttpClient();

    public DiscordWebhook(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    public void level(String player, String job, int level) {
        post("discord.level", "player", player, "job", job, "level", String.valueOf(level));
    }

    public void prestige(String player, String job, int prestige) {
        post("discord.prestige", "player", player, "job", job, "prestige", String.valueOf(prestige));
    }

    /** Sends the message text without colour codes; the request runs off the calling thread. */
    private void post(String key, String... placeholders) {
        // The URL is read at each post, so a changed setting takes effect without a new instance.
        String url = plugin.getConfigManager().features().discord().webhookUrl();
        if (url == null || url.isBlank()) {
            return;
        }
        // The text goes through `colorize` and then `stripColor`, which removes section-sign
        // colour codes so Discord gets plain text.
        String text = ChatColor.stripColor(MessageManager.colorize(
                plugin.getMessageManager().getFragment(null, key, placeholders)));
        HttpRequest request;
        // `URI.create` and the builder throw `IllegalArgumentException` for a malformed or
        // unsupported URL; that is logged and nothing is sent.
        try {
            request = HttpRequest.newBuilder(URI.create(url.trim()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"content\":\"" + escape(text) + "\"}"))
                    .build();
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid Discord webhook URL: " + url);
            return;
        }
        // The reply body is discarded; the callback runs on the client's threads and only logs an
        // error or a status of 300 or more.
        client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
            if (error != null || response.statusCode() >= 300) {
                plugin.getLogger().warning("Discord webhook failed: "
                        + (error != null ? error.getMessage() : "HTTP " + response.statusCode()));
            }
        });
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                default -> {
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
            }
        }
        return out.toString();
    }
}
