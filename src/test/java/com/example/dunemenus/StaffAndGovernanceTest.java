/*
 * Checks which menu a bare command opens and which staff tools appear for the player's permissions
 * and loaded plug-ins. It also checks how the governance screen reads DuneCore's politics.yml.
 */
package com.example.dunemenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StaffAndGovernanceTest extends ServerTest {
    @Test void bareCommandOpensCoreMenuThenLobbyNavigatorElseSaysUnavailable() throws Exception {
        menu("DuneCore", "Core Menu", 1);
        menu("DuneLobby", "Lobby Menu", 1);
        run("plugin DuneCore dune", "plugin DuneLobby", "join Alice");
        // DuneCore's menu title shows at slot 4; once DuneCore is disabled, DuneLobby's menu takes
        // its place, and with neither the command says it is unavailable.
        assertTrue(run("Alice /navigator").contains("4: Core Menu"));
        run("disable DuneCore");
        assertTrue(run("Alice /dunemenus").contains("4: Lobby Menu"));
        run("disable DuneLobby");
        assertTrue(run("Alice /navigator").contains("Alice: The Imperial Navigator is not available on this backend yet."));
    }

    @Test void staffOperationsShowsUsableToolsAndRunsTheChosenOne() throws Exception {
        run("plugin DuneStaff dunecase", "plugin DuneCore", "plugin DuneQuests dunequests",
                "join Alice dune.tickets.staff dune.admin", "join Carol");
        String menu = run("Alice /dunestaff");
        assertTrue(menu.contains("13: Assigned Cases") && menu.contains("16: Moderation & Tickets")
                && menu.contains("28: Houses & Governance") && menu.contains("31: Administration"));
        // Quest Administration lacks its permission, NPC Management its plug-in.
        assertFalse(menu.contains("Quest Administration") || menu.contains("NPC & Mission"));
        // Tool 13 opens its detail and 30 confirms it, running the command that DuneStaff owns.
        assertTrue(run("Alice click 13", "Alice click 30").contains("[DuneStaff] Alice ran /dunecase"));
        // DuneCore owns no "dune" command here, so the moderation desk does not run.
        assertTrue(run("Alice /dunemenus staff", "Alice click 16", "Alice click 30")
                .contains("Alice: The staff service could not open."));
        // DuneStaff is disabled between opening the detail and confirming, so the confirm reports
        // the tool gone.
        assertTrue(run("Alice /dunestaff", "Alice click 13", "disable DuneStaff", "Alice click 30")
                .contains("Alice: This staff tool is no longer available"));
        assertTrue(run("Carol /dunestaff").contains("Carol: No staff tools are available"));
    }

    @Test void governanceShowsOfficesAndListedHousesWithTheirOnlineMembers() throws Exception {
        write("plugins/DuneCore/politics.yml", """
                emperor: Shaddam
                electionWeek: 42
                leaders:
                  - {faction: Atreides, leader: Leto}
                  - {faction: Tleilaxu, leader: Scytale}
                  - {faction: Harkonnen, leader: Vladimir}
                factions: {Alice: Atreides, Cid: Atreides, bea: Atreides, Rabban: Harkonnen}
                """);
        run("plugin DuneCore", "plugin DuneStaff dunecase", "join Alice dune.admin", "join Cid", "join bea");
        String screen = run("Alice /dunemenus governance");
        assertTrue(screen.contains("10: Houses & Imperial Governance | Election week: 42"));
        assertTrue(screen.contains("13: Imperial Offices | Emperor: Shaddam / Spice steward: Not appointed"));
        // Atreides is listed as Aerdrecht, and its three online members are sorted without regard
        // to case; Rabban never joined, so Harkonnen's count stays 0.
        assertTrue(screen.contains("16: Aerdrecht | Current elected leader: Leto / Online members on this server: 3 / Alice, bea, Cid"));
        assertTrue(screen.contains("28: Harkveen | Current elected leader: Vladimir / Online members on this server: 0"));
        // Tleilaxu gets no house card, so its leader never appears.
        assertFalse(screen.contains("Scytale"));
        assertTrue(screen.contains("31: Assigned Case Corrections") && screen.contains("34: Refresh"));
        // A house card leads to a screen whose slot 13 returns to governance through the same
        // open-and-confirm clicks.
        assertTrue(run("Alice click 16", "Alice click 30").contains("13: Back to Governance"));
        assertTrue(run("Alice click 13", "Alice click 30").contains("13: Imperial Offices"));
    }

    @Test void governanceIsRefusedWithoutAdminAndReportsASnapshotOfTheWrongShape() throws Exception {
        write("plugins/DuneCore/politics.yml", "- not a map\n");
        run("plugin DuneCore", "join Bob", "join Alice dune.admin");
        // Bob lacks dune.admin, so the command prints nothing; a politics.yml holding a list
        // instead of a map makes the screen report the records unavailable.
        assertEquals("", run("Bob /dunemenus governance"));
        assertTrue(run("Alice /dunemenus governance").contains("Alice: Current political records are unavailable."));
    }
}
