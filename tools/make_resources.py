#!/usr/bin/env python3
"""Generate the binary data files of the solitaire MIDlet into src/main/resources.

Files written (formats follow ResourceManager.java and MenuScreen.java):
  r0          81 big-endian ints (offsets of packed resources, -size of separate
              files, entry 80 = length of r0), then the packed PNG images
  0, 3, 4     separate PNG images (sound prompt, logo, title)
  72          separate silent MIDI file (intro music)
  l0, l1      locale files: UTF code, UTF name, 103 ints, 103 UTF strings
  m           menu script read by MenuScreen

Art and sound are blank placeholders. Standard library only; output is
deterministic. Run: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)),
                   "..", "src", "main", "resources")

# ---------------------------------------------------------------- PNG images


def png(w, h, color, frames=1):
    """RGB PNG of a plain fill; each of `frames` equal-width frames gets a
    1-pixel darker border so the frames of a strip are distinguishable."""
    dark = tuple(c * 3 // 5 for c in color)
    fw = w // frames
    raw = bytearray()
    for y in range(h):
        raw.append(0)  # filter type None
        for x in range(w):
            fx = x % fw
            edge = y == 0 or y == h - 1 or fx == 0 or fx == fw - 1
            raw += bytes(dark if edge else color)

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data +
                struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))

    return (b"\x89PNG\r\n\x1a\n" +
            chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(bytes(raw), 9)) +
            chunk(b"IEND", b""))


WHITE, GREY, BLUE = (255, 255, 255), (200, 200, 200), (40, 70, 170)
GREEN, DKGREEN = (40, 140, 60), (20, 90, 40)

# packed resources of r0: index -> (width, height, colour, frames)
PACKED = {
    1: (176, 16, (60, 60, 90), 1),      # bottom bar
    2: (10, 10, (255, 200, 0), 1),      # hint arrow
    5: (12, 12, (255, 80, 80), 1),      # cursor
    14: (19, 30, BLUE, 1),              # card back
    19: (76, 30, GREEN, 4),             # empty foundations
    20: (38, 30, DKGREEN, 2),           # empty column / free cell
    29: (17, 27, BLUE, 1),              # card back, game 3
}
for s in range(4):
    PACKED[6 + s] = (247, 30, WHITE, 13)       # faces, suit s
    PACKED[10 + s] = (247, 30, GREY, 13)       # dimmed faces, suit s
    PACKED[15 + s] = (19, 30, (90, 120, 200), 1)   # flip frames
    PACKED[21 + s] = (19, 30, (60, 90, 190), 1)    # stock stacks
    PACKED[25 + s] = (221, 27, WHITE, 13)      # faces, game 3
    PACKED[30 + s] = (17, 27, (90, 120, 200), 1)   # flip frames, game 3


def silent_midi():
    """Format 0 standard MIDI file, one track: tempo, a note-on with velocity
    0 (a note off, so nothing sounds) and end of track after one second."""
    track = (b"\x00\xff\x51\x03\x07\xa1\x20"   # tempo 500000 us per quarter
             b"\x00\x90\x3c\x00"              # note on C4, velocity 0
             b"\x81\x40\xff\x2f\x00")          # delta 192: end of track
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) +
            b"MTrk" + struct.pack(">I", len(track)) + track)


SEPARATE = {
    0: png(40, 40, (230, 200, 60)),     # sound prompt image
    3: png(120, 40, (200, 40, 40)),     # logo
    4: png(160, 60, (40, 120, 200)),    # title
    72: silent_midi(),                  # intro music
}


def build_r0():
    count = 80
    header_len = (count + 1) * 4
    offsets = [None] * (count + 1)
    body = b""
    for n in sorted(PACKED):
        offsets[n] = header_len + len(body)
        body += png(*PACKED[n])
    end = header_len + len(body)
    for n, data in SEPARATE.items():
        offsets[n] = -len(data)
    # unused entries: offset of the next used packed entry, else end of r0
    nxt = end
    for n in range(count - 1, -1, -1):
        if offsets[n] is None:
            offsets[n] = nxt
        elif offsets[n] >= 0:
            nxt = offsets[n]
    offsets[count] = end
    return struct.pack(">81i", *offsets) + body

# ---------------------------------------------------------------- strings


def utf(s):
    """Java DataOutputStream.writeUTF (modified UTF-8 equals UTF-8 here)."""
    assert "\0" not in s and all(ord(c) < 0x10000 for c in s)
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


# id: (English, German). Ids not listed get "-". "\\n" is a line break.
STRINGS = {
    0: ("Play", "Spielen"),
    1: ("Options", "Optionen"),
    2: ("Help", "Hilfe"),
    3: ("About", "Info"),
    4: ("Player name", "Spielername"),
    5: ("More games", "Mehr Spiele"),
    6: ("Exit", "Beenden"),
    7: ("Back", "Zurück"),
    8: ("Sound", "Ton"),
    9: ("Auto moves", "Autozüge"),
    10: ("Animation", "Animation"),
    11: ("Loading...", "Lädt..."),
    12: ("Easy FreeCell", "Leichtes FreeCell"),
    13: ("Delete", "Löschen"),
    14: ("Select", "Auswählen"),
    15: ("Language", "Sprache"),
    16: ("Menu", "Menü"),
    17: ("On", "An"),
    18: ("Off", "Aus"),
    19: ("Yes", "Ja"),
    20: ("No", "Nein"),
    21: ("Enable sound?", "Ton einschalten?"),
    22: ("Quit the game?", "Spiel beenden?"),
    23: ("Klondike (draw 3)", "Klondike (3 ziehen)"),
    24: ("Klondike (draw 1)", "Klondike (1 ziehen)"),
    25: ("FreeCell", "FreeCell"),
    26: ("Peaks", "Gipfel"),
    27: ("Controls", "Steuerung"),
    28: ("Resume", "Weiter"),
    29: ("Restart", "Neu starten"),
    30: ("Solitaire", "Solitär"),
    31: ("Choose a game", "Spiel wählen"),
    32: ("Four solitaire games\\nVersion 1.0",
         "Vier Patiencen\\nVersion 1.0"),
    33: ("2, 4, 6, 8: move the cursor\\n5: pick up or drop cards\\n"
         "5 twice quickly: play the best move\\n1: deal from the stock\\n"
         "9: show a hint\\n#: undo\\nMenu: open the game menu",
         "2, 4, 6, 8: Cursor bewegen\\n5: Karten nehmen oder ablegen\\n"
         "5 zweimal schnell: besten Zug spielen\\n1: vom Stapel geben\\n"
         "9: Tipp zeigen\\n#: Zug zurück\\nMenü: Spielmenü öffnen"),
    34: ("Klondike, draw three\\nBuild the four foundations up by suit from "
         "Ace to King. In the columns build down in alternating colours; "
         "only a King fills an empty column. Press 1 to turn three cards "
         "from the stock; the waste is turned over when the stock is empty.",
         "Klondike, drei ziehen\\nLege die vier Ablagen nach Farbe vom Ass "
         "bis zum König. In den Spalten abwärts in wechselnden Farben legen; "
         "nur ein König darf in eine leere Spalte. Mit 1 werden drei Karten "
         "vom Stapel gezogen; ist er leer, wird der Ablagestapel umgedreht."),
    35: ("Klondike, draw one\\nSame rules as Klondike, but the stock turns "
         "one card at a time.\\nYou start with -52 points and score +5 for "
         "every card played to a foundation.",
         "Klondike, eins ziehen\\nWie Klondike, aber vom Stapel wird jeweils "
         "eine Karte gezogen.\\nDu beginnst mit -52 Punkten und erhältst +5 "
         "für jede Karte auf einer Ablage."),
    36: ("FreeCell\\nAll cards are dealt face up. Build the foundations up by "
         "suit. Columns build down in alternating colours. Each free cell "
         "holds one card; the number of free cells and empty columns limits "
         "how many cards you can move at once.",
         "FreeCell\\nAlle Karten liegen offen. Baue die Ablagen nach Farbe "
         "auf. In den Spalten abwärts in wechselnden Farben legen. Jede freie "
         "Zelle hält eine Karte; freie Zellen und leere Spalten begrenzen, "
         "wie viele Karten auf einmal bewegt werden."),
    37: ("Peaks\\nPlay any open card that is one rank above or below the "
         "waste card; Ace and King connect. Press 1 to turn a new waste card "
         "from the stock. Clear all the peaks to get a new board.",
         "Gipfel\\nSpiele jede offene Karte, die einen Rang über oder unter "
         "der Ablagekarte liegt; Ass und König schließen an. Mit 1 kommt eine "
         "neue Karte vom Stapel. Räume alle Gipfel ab für ein neues Feld."),
    38: ("Klondike, draw three\\nBuild foundations up by suit from Ace. "
         "Columns go down in alternating colours. 1 turns three cards.",
         "Klondike, drei ziehen\\nAblagen nach Farbe ab Ass aufbauen. Spalten "
         "abwärts in wechselnden Farben. 1 zieht drei Karten."),
    39: ("Scoring\\n+10 for a card moved onto a foundation\\n-10 for a card "
         "moved off a foundation",
         "Punkte\\n+10 für eine Karte auf eine Ablage\\n-10 für eine Karte "
         "von einer Ablage"),
    40: ("Klondike, draw one\\n1 turns one card. You start at -52 points "
         "and score +5 for each card on a foundation.",
         "Klondike, eins ziehen\\n1 zieht eine Karte. Start mit -52 Punkten, "
         "+5 für jede Karte auf einer Ablage."),
    41: ("FreeCell\\nBuild foundations up by suit. Use the four free cells "
         "to park single cards.",
         "FreeCell\\nAblagen nach Farbe aufbauen. Die vier freien Zellen "
         "nehmen je eine Karte auf."),
    42: ("Peaks\\nPlay a card one rank above or below the waste card. "
         "1 turns a new card. Clear the peaks for a new board.",
         "Gipfel\\nSpiele eine Karte einen Rang über oder unter der "
         "Ablagekarte. 1 zieht eine neue Karte. Räume die Gipfel ab."),
    43: ("Game menu", "Spielmenü"),
    44: ("Rules", "Regeln"),
    45: ("Scoring", "Punkte"),
    46: ("Peaks rules", "Gipfel-Regeln"),
    79: ("Game over", "Spiel vorbei"),
    80: ("You won!", "Gewonnen!"),
    81: ("Boards", "Felder"),
    82: ("Best run", "Beste Serie"),
    83: ("Your score", "Deine Punkte"),
    84: ("points", "Punkte"),
    85: ("Bonus", "Bonus"),
    88: ("Time bonus not counted", "Ohne Zeitbonus"),
    89: ("Final score", "Endstand"),
    90: ("No more moves?", "Keine Züge mehr?"),
    91: ("Give up", "Aufgeben"),
    92: ("Continue", "Weiterspielen"),
    93: ("Stop asking", "Nicht mehr fragen"),
    94: ("High scores", "Bestenliste"),
    95: ("Play again", "Nochmal"),
    96: ("Main menu", "Hauptmenü"),
}
STRING_COUNT = 103


def build_locale(code, name, lang):
    head = utf(code) + utf(name)
    assert len(utf(code)) == 7
    base = len(head) + 4 * STRING_COUNT
    offsets, body = [], b""
    for i in range(STRING_COUNT):
        offsets.append(base + len(body))
        body += utf(STRINGS[i][lang] if i in STRINGS else "-")
    return head + struct.pack(">%di" % STRING_COUNT, *offsets) + body

# ---------------------------------------------------------------- menu "m"


def u8(v):
    return struct.pack(">B", v)


def s16(v):
    return struct.pack(">h", v)


def i32(v):
    return struct.pack(">i", v)


OK, BACK = 4, 2
SELECT = [(14, OK), (7, BACK)]
MENU_COL, PAGE_COL = 0, 1
HEADER = [0xFFFFFF, 0x3060C0, 0x808080,       # text, selection, inactive
          0x1F006D, 0x202040, 0x004020, 0x402000, 0x000000, 0x303030]
LETTERS = [" 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7",
           "tuv8", "wxyz9"]


def screen(colour, title, commands):
    """Common screen part read by buildScreen (modes other than 2 and 4)."""
    out = u8(colour) + s16(title) + i32(-1) + struct.pack(">b", 0)
    out += u8(len(commands))
    for label, kind in commands:
        out += s16(label) + u8(kind)
    return out


def it(iid, label, target, flags, alt=0, oid=None, choices=(), slots=()):
    """One menu item: (bytes, rotation label count, slot byte count)."""
    out = u8(iid) + u8(alt) + s16(label) + i32(-1) + u8(target) + u8(flags)
    out += u8(len(choices))
    if choices:
        out += u8(oid) + b"".join(s16(c) for c in choices)
    out += u8(len(slots)) + bytes(slots)
    return out, len(choices), len(slots)


def items_level(entry, alt, colour, title, commands, items):
    """Mode 0. items: (bytes, rotation count, slot count) tuples."""
    out = u8(0) + u8(entry) + u8(alt) + screen(colour, title, commands)
    out += u8(len(items))
    out += u8(sum(r for _, r, _ in items)) + u8(sum(s for _, _, s in items))
    return out + b"".join(b for b, _, _ in items)


def page(entry, alt, text):
    return u8(2) + u8(entry) + u8(alt) + u8(PAGE_COL) + s16(text)


def switch(entry, alt):
    return u8(4) + u8(entry) + u8(alt)


NAV, EXIT_ACT, ROTATE, SLOTS = 1, 2, 4, 32
ON_OFF, OFF_ON = (17, 18), (18, 17)

LEVELS = {
    1: items_level(1, 4, MENU_COL, 30, [(14, OK), (6, BACK)], [
        it(30, 0, 2, NAV), it(31, 1, 6, NAV), it(32, 2, 7, NAV),
        it(33, 3, 8, NAV), it(34, 4, 14, NAV), it(35, 5, 3, NAV),
        it(36, 6, 4, NAV)]),
    2: items_level(1, 1, MENU_COL, 31, SELECT, [
        it(40 + g, 23 + g, 5, SLOTS | NAV, slots=(9, 4 + g, 7, 3))
        for g in range(4)]),
    3: switch(1, 1),
    4: (u8(1) + u8(1) + u8(1) + screen(PAGE_COL, 6, [(19, OK), (20, BACK)]) +
        s16(22) + u8(EXIT_ACT) + u8(0)),
    5: switch(1, 1),
    6: items_level(1, 1, MENU_COL, 1, SELECT, [
        it(50, 8, 0, ROTATE, oid=3, choices=ON_OFF),
        it(51, 9, 0, ROTATE, oid=10, choices=ON_OFF),
        it(52, 10, 0, ROTATE, oid=11, choices=ON_OFF),
        it(53, 12, 0, ROTATE, oid=12, choices=OFF_ON),
        it(2, 15, 22, NAV, alt=1)]),
    7: items_level(1, 1, MENU_COL, 2, SELECT, [
        it(60, 27, 9, NAV), it(61, 23, 10, NAV), it(62, 24, 11, NAV),
        it(63, 25, 12, NAV), it(64, 26, 13, NAV)]),
    8: page(1, 1, 32),
    14: (u8(3) + u8(1) + u8(1) + screen(PAGE_COL, 4, [(14, OK), (7, BACK)]) +
         u8(0) + u8(0) + u8(NAV) + u8(0)),
    22: u8(0) + u8(6) + u8(6) + screen(MENU_COL, 15, SELECT),
    24: items_level(1, 1, MENU_COL, 43, SELECT, [
        it(70, 28, 5, SLOTS | NAV, slots=(7, 9)),
        it(71, 29, 5, SLOTS | NAV, slots=(7, 10)),
        it(19, 44, 15, NAV, alt=1), it(20, 45, 16, NAV, alt=1),
        it(21, 44, 17, NAV, alt=1), it(22, 44, 18, NAV, alt=1),
        it(23, 46, 19, NAV, alt=1),
        it(72, 96, 1, NAV)]),
}
for k in range(5):
    LEVELS[9 + k] = page(7, 7, 33 + k)       # help pages
    LEVELS[15 + k] = page(24, 24, 38 + k)    # in-game help pages
LEVEL_COUNT = 24


def build_menu():
    table_end = 1 + 2 * LEVEL_COUNT
    head = b"".join(i32(c) for c in HEADER) + s16(0)
    head += b"".join(u8(len(g)) + g.encode("ascii") for g in LETTERS)
    pos, data, where = table_end + len(head), b"", {}
    for lid in sorted(LEVELS):
        where[lid] = pos + len(data)
        data += LEVELS[lid]
    table = b""
    for k in range(1, LEVEL_COUNT + 1):
        # the entry of level k ends at byte 2k; the offset counts from 2k+1
        table += s16(where.get(k, where[1]) - (2 * k + 1))
    return u8(LEVEL_COUNT) + table + head + data

# ---------------------------------------------------------------- main


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {"r0": build_r0(), "m": build_menu(),
             "l0": build_locale("en-US", "English", 0),
             "l1": build_locale("de-DE", "Deutsch", 1)}
    for n, data in SEPARATE.items():
        files[str(n)] = data
    for name in sorted(files):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(files[name])
        print("%-3s %6d bytes" % (name, len(files[name])))


if __name__ == "__main__":
    main()
