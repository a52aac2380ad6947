package com.example.dunemenus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInPlayer;

/** Starts the stand-in server with DuneMenus loaded from plugin.yml, and drives it through its console. */
abstract class ServerTest {
    /** A choice for showChoices, which reads any object with these four methods. */
    public record Option(String label, String description, String imageUrl, Runnable action) {}

    @TempDir File folder;
    final List<String> out = new ArrayList<>();
    Console console;

    @BeforeEach void start() throws Exception { console = new Console(folder, out::add); }

    @AfterEach void stop() throws Exception { console.line("disable DuneMenus"); }

    /** Runs console lines and gives back what they printed. */
    String run(String... lines) throws Exception {
        out.clear();
        for (String line : lines) console.line(line);
        return String.join("\n", out);
    }

    void write(String path, String text) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** A plug-in's menu.yml of cards "Card N" in slots 0 to count - 1, each running "dune run N". */
    void menu(String plugin, String title, int count) throws IOException {
        StringBuilder yaml = new StringBuilder("title: \"" + title + "\"\nitems:\n");
        for (int i = 0; i < count; i++)
            yaml.append("  - {slot: ").append(i).append(", material: PAPER, name: \"Card ").append(i)
                    .append("\", command: \"dune run ").append(i).append("\"}\n");
        write("plugins/" + plugin + "/menu.yml", yaml.toString());
    }

    /** A model chest with paper in its first slots. */
    static Inventory chest(int items) {
        Inventory model = Bukkit.createInventory(null, Math.max(54, items), Component.text("Model"));
        for (int slot = 0; slot < items; slot++) model.setItem(slot, new ItemStack(Material.PAPER));
        return model;
    }

    static long count(String text, String part) { return text.lines().filter(line -> line.contains(part)).count(); }

    DuneMenus menus() { return (DuneMenus) Bukkit.getPluginManager().getPlugin("DuneMenus"); }

    StandInPlayer player(String name) { return console.server().player(name); }
}
