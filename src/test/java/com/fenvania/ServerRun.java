package com.fenvania;

import console.ConsoleServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the console server with the plug-in on typed lines, as a user would, and returns what it printed. */
final class ServerRun {

    private ServerRun() {}

    /** One server run from start to "stop"; the plug-in's data stays in plugins/FenvaNia under the folder. */
    static String play(Path folder, String... lines) throws Exception {
        return run(folder, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
    }

    /** As play, with an admin's edit of a data file once the server has started, before the first line is read. */
    static String playEditing(Path folder, String file, String from, String to, String... lines) throws Exception {
        return run(folder, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)) {
            boolean edited;

            @Override
            public synchronized int read(byte[] bytes, int offset, int length) {
                try {
                    if (!edited) edit(folder, file, from, to);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                edited = true;
                return super.read(bytes, offset, length);
            }
        });
    }

    private static String run(Path folder, InputStream input) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            new ConsoleServer().run(folder.resolve("plugins").toFile(), input);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8).replaceAll("§.", "");
    }

    /** Replaces text in one of the plug-in's data files between runs, as an admin editing it would. */
    static void edit(Path folder, String file, String from, String to) throws Exception {
        Path path = folder.resolve("plugins/FenvaNia").resolve(file);
        String text = Files.readString(path);
        if (!text.contains(from)) throw new IllegalStateException(file + " has no " + from);
        Files.writeString(path, text.replace(from, to));
    }
}
