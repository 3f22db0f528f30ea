import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Menu screen driven by the script resource "m". */
public final class MenuScreen
    implements TokenProvider
{

    /** Header data */
    private static int[] header;
    /** Displayed items table */
    public static int[][] table;

    /**
     * Rotation choice labels of all items in script order, as "item [choice]"; an item's choices
     * start at its table column 4.
     */
    private static String[] labels;
    /**
     * Slot OIDs of all items; runActions reads an item's entries in (OID, value) pairs from its
     * table column 6.
     */
    private static int[] slots;

    /** Count of visible items */
    private static int count;

    /**
     * entryId is loaded by key action 1 and by confirming a form or location; altEntry by BACK,
     * key action 2 and leaving a message.
     */
    private static int entryId;
    private static int altEntry;

    /** Screen mode, one of: 0 - items, 1 - select, 2 - message, 3 - text input, 7 - purchase */
    private static int mode;

    /** Script reader */
    private static DataInputStream stream;

    /**
     * Like lineDlt and pageDlt, these are set from key and command events and consumed by the next
     * update call.
     */
    private static boolean reset;
    private static boolean action;
    private static boolean cmdPressed;

    // deltas for key events handling
    private static int lineDlt;
    private static int pageDlt;


    /**
     * This field is static, so every MenuScreen uses the canvas passed to the last constructor.
     */
    private static GameCanvas c;
    private static Command[] cmd;
    /**
     * state is 0 for menu modes, 1-3 for modes 4-6 and 4 for the browse fallback.
     */
    private static boolean dirty;
    private static int state;

    /**
     * Multi-tap letter groups for digit keys 0-9; each must be non-empty, since cycling takes the
     * index modulo the group length.
     */
    private static String[] letters = new String[10];

    private StringBuffer text;
    private int index;
    /**
     * Digit of the letter still being cycled, or -1 when the next press starts a new letter.
     */
    private int ltr = -1;
    private int timeout;
    /**
     * False while the text field still needs its cursor redraw in update.
     */
    private boolean first = true;
    private int fieldID;
    /**
     * 1 restricts text input to digits; 0 shows a trailing "_" cursor.
     */
    private int flags;
    /**
     * It has type CANCEL, so it takes the canvas's single negative command slot.
     */
    private Command cmdSelect;

    /** Open url constant */
    private String moreGamesUrl =
        "http://wap.games.example/fuel/enduser/endUserWMLDir?categoryID=1966"; //then token

    public MenuScreen(GameCanvas c) {

        int n;
        int levels;

        try {

            this.c = c;

            // Script layout: a one-byte level count, a two-byte offset per level, nine ints of
            // header, a length-prefixed oids section, then ten letter groups.
            stream = new DataInputStream(getClass().getResourceAsStream("m"));

            // read header
            header = new int[9];

            // skip the level offset table
            readValue(-2 * (levels = readValue(2)));

            // header data
            for (int i = 0; i < 9; i++)
            {
                header[i] = readValue(4);
            }

            // skip the oids section
            readValue(-readValue(3));

            // letters
            n = 0;
            // Each group has a one-byte length, then one byte per character, so only chars 0-255
            // occur.
            do {
                StringBuffer l = new StringBuffer();
                int l_n = readValue(2);
                for (int i = 0; i < l_n; i++)
                {
                    l.append((char) readValue(2));
                }
                letters[n] = l.toString();
            } while(++n < 10);

            stream.close();
            stream = null;
            // One saved selection per level, indexed by level id minus 1, so level ids run from 1
            // to levels.
            Dice.selections = new int[levels];

            // load startup menu
            loadLevel(1);
        } catch(Exception e) {
        }
    }

    public final int[] getHeader()
    {
        return header;
    }

    /** Loads the given level from the script. */
    public final void loadLevel(int levelId)
    {

        int id;
        int n;

        // Level 25 has no script data: it only runs the browse action (bit value 2) and leaves the
        // current commands in place. For other levels, level k's offset is the two-byte entry at
        // byte 2k-1, after the one-byte level count. Level 1 reads bytes 1-2 and level 3 reads
        // bytes 5-6. The offset counts from the byte after that entry and must not be negative,
        // since readValue reads instead of skipping for a positive argument.
        if(levelId == 25) {

           runActions(2);

        } else {

           // init stream, closing the one a purchase level or a level without a built screen
           // left open
           try { stream.close(); } catch (Exception e) {}
           stream = new DataInputStream(getClass().getResourceAsStream("m"));
           // seek to the level's offset entry
           readValue(-(2 * levelId - 1));
           // seek on level data
           readValue(-readValue(3));

           // screen mode
           mode = readValue(2);


           // Purchase levels show nothing. The item data, whose length is the Dice value of
           // the item id, is skipped and the success level is loaded in its place, so mode,
           // entryId and state become that level's.
           if(mode == 7) {
               // shop purchase
                   readValue(2); // just skip - purchase ID

                   id = readValue(2); // item ID
                   int id_n = Dice.getValue(id); // length of item data

                   readValue(-id_n); // skip item data

                   n = readValue(2); // success goto ID

                   loadLevel(n);

           } else {


               // specific data, depending on mode
               entryId = readValue(2);
               // After these two bytes the stream stays open at the screen data, and buildScreen
               // reads on from there in the next update.
               altEntry = readValue(2);

               // Modes 4-6 only switch game state and never set reset, so no menu screen is built
               // for them.
               switch (mode)
               {
                   case 4:
                       state = 1;
                       break;
                   case 5:
                       state = 2;
                       break;
                   case 6:
                       state = 3;
                       break;
                   default:
                       reset = true;
                       state = 0;
               }

               // The state switch is deferred to processState; dirty is set only when the state
               // actually changes.
               if(Dice.mode != state) {

                   dirty = true;
               }

               // This is set before buildScreen runs, which uses the level for the locations list
               // and the saved selection.
               Dice.setLevel(levelId);
           }

           if (cmd != null) {

               for (int i = 0; i < cmd.length; i++) {
                   if (cmd[i] != null) {
                       c.clearCommand(cmd[i]);
                   }
               }
           }
           cmd = null;
           cmdSelect = null;
       }
    }

    /** Sets screen data. */
    private void buildScreen()
    {
        int color;
        int j, n;
        int label;
        int nj_n, nj_t;
        String tmp;
        Image img;

        int id;
        int sK, sV, sN;
        // j and sV count label and slot entries across all items, so each item's start index is an
        // offset into the shared arrays.
        j = sK = sV = 0;

        // background colour
        color = readValue(2);

        // screen name string id
        label = readValue(3);
        // items table, a single row unless items are read
        table = new int[1][8];

        // Message Mode
        if (mode == 2)
        {
            // Message mode reads only colour and title; cmd stays null and updateCommands, which
            // iterates it, is not reached.
            MenuView.showBox(20, 20, GameMIDlet.screenWidth - 40, GameMIDlet.screenHeight - 40, 255, color, new int[] { -1, -1, -1});
            MenuView.setText(ResourceManager.getString(label));
            return;
        }


        // background, null if transparent
        img = ResourceManager.loadImage(readValue(4));
        // A nonzero signed byte hides the title.
        if(readValue(1) != 0) {
          label = -2; // set '' for no screen name
        }


        // fetch commands
        cmd = new Command[n = readValue(2)];
        for (int i = 0; i < n; i++)
        {
            // Each command is a two-byte label id, a one-byte MIDP command type and priority 1.
            cmd[i] = new Command(ResourceManager.getString(readValue(3)), readValue(2), 1);
        }

        // Items Mode
        if (mode == 0)
        {
            count = 0;
            // Level 22 lists locales instead of script items; the chosen index is stored in
            // Dice value 2.
            if (Dice.getLevel() == 22)
            {
                // user locations mode handling
                String[] locales = ResourceManager.getLocaleNames();

                MenuView.initList(locales.length, img, label, color, 0, 0, -1, -1, null);
                for (int i = 0; i < locales.length; i++)
                {
                    MenuView.setItem(i, null, locales[i], 0);
                    count++;
                }
                // Saved as this level's selection too, which is restored below.
                Dice.selected = Dice.selections[21] = Dice.getValue(2);
                MenuView.scroll(0);
            }
            else
            {

                // normal items fetching
                // number of items

                MenuView.initList(n = readValue(2), img, label, color, 0, 0, -1, -1, null);

                // table for items data, element 7 holds the alternate mode
                // of the item (1 - the item is skipped)
                table = new int[n][8];

                // The sizes are the totals of rotation labels and slot entries over all items.
                labels = new String[readValue(2)];
                slots = new int[readValue(2)];

                for (int i = 0; i < n; i++)
                {

                    id = readValue(2); // item id
                    // saved data
                    sK = readValue(2);

                    if(sK != 0) { // alternate mode
                        sK = Dice.getItemMode(id);
                    }
                    // This writes to the next free row; a hidden item does not advance count, so
                    // the following item reuses the row.
                    table[count][7] = sK;

                    // After id and mode, an item holds a label (2), an image (4), a target level
                    // (1), flags (1) and a rotation count (1). With rotations, one OID byte and a
                    // 2-byte label per rotation follow, then a slot count (1) and one byte per
                    // slot. The else branch skips exactly this.
                    if(sK != 1) {

                        table[count][0] = id;

                        tmp = ResourceManager.getString(readValue(3)); // label
                        img = ResourceManager.loadImage(readValue(4)); // image

                        table[count][1] = readValue(2); // target level
                        table[count][2] = readValue(2); // action flags

                        // set 'rotations' data
                        table[count][3] = nj_n = readValue(2); // number of items
                        table[count][4] = nj_t = j; // start ID


                        // For rotation items column 0 becomes the OID holding the current choice,
                        // and that stored value must be below nj_n.
                        if (nj_n > 0)
                        {

                            table[count][0] = readValue(2); // read OID

                            // This is the labels index of the current choice: with j = 5 and a
                            // stored value of 2, label 7 is shown.
                            nj_t += Dice.getValue(table[count][0]);



                            // labels
                            for (int i2 = 0; i2 < nj_n; i2++)
                            {
                                // set 'rotation' labels in items table
                                // item.0 [value.0]
                                labels[j] = tmp + " [" +
                                            ResourceManager.getString(readValue(3) /*label ID*/) + "]";

                                j++; // increase labels counter
                            }

                            // set current 'rotation' label
                            tmp = labels[nj_t];
                        }

                        // slots
                        table[count][5] = sN = readValue(2); // number of slots
                        table[count][6] = sV; // start slot ID

                        if(sN > 0)
                        {

                            for (int i2 = 0; i2 < sN; i2++)
                            {

                                slots[sV] = readValue(2); // read OID

                                sV++;
                            }
                        }

                        MenuView.setItem(count, img, tmp, sK);

                        count ++; // increase items counter

                    } else {

                        // skip item
                        readValue(-8);
                        nj_n = readValue(2);
                        // min(1, nj_n) adds the OID byte only when there are rotations: 3
                        // rotations skip 1 + 6 = 7 bytes, none skip 0.
                        readValue(-(2*nj_n + Math.min(1, nj_n)));
                        nj_n = readValue(2); // number of slots
                        readValue(-nj_n);
                    }
                }
            }
        }
        else // Other Modes
        {
            tmp = null;

            if (mode == 3) // Text Input
            {
                // A CANCEL command: handleCommand turns it into a delete while text is
                // present.
                cmdSelect = new Command(ResourceManager.getString(13), Command.CANCEL, 1);
                fieldID = readValue(2);
                flags = readValue(2);
                String text = Dice.getString(fieldID);
                this.text = new StringBuffer();
                if (text != null) {
                    this.text.append(text);
                }
                tmp = this.text.toString();
                // This makes the next expired timeout in update redraw the text with its cursor.
                first = false;
            }
            else if (mode == 1) // Select
            {
                tmp = ResourceManager.getString(readValue(3));
            }

            // ('dummy' item)
            // target level and action flags
            table[0][7] = 0;
            // Forms use the single dummy row 0: confirming goes to entryId and runs the flags read
            // here.
            table[0][1] = this.entryId;
            table[0][2] = readValue(2);

            // read slots data
            table[0][5] = n = readValue(2);

            slots = new int[2*n];

            for (int i2 = 0; i2 < n; i2++)
            {
                slots[i2] = readValue(2); // OID (id or value)
            }

            MenuView.initForm(img, label, color, 0, 0, -1, -1, null);
            MenuView.setText(tmp);
        }

        try
        {
            stream.close();
        }
        catch (Exception e)
        {
        }
        stream = null;

        // restore the selection saved for this level
        Dice.selected = Dice.selections[Dice.getLevel() - 1];
        // A saved row past the rows this level shows now (hidden items vary) gives the first row.
        if (Dice.selected >= count)
        {
            Dice.selected = 0;
        }

        // This runs last, so text mode can hide BACK when the restored text is non-empty.
        updateCommands();
        MenuView.scroll(0);
    }



    /** updates visible commands */
    private void updateCommands()
    {
        int i;

        if (cmdSelect != null)
        {
            c.clearCommand(cmdSelect);
        }

        // In text mode with text present, BACK (type 2) is hidden and cmdSelect shown. cmdSelect
        // is added after the loop so it ends up in the canvas's negative slot.
        for (i = 0; i < cmd.length; i++)
        {
            c.clearCommand(cmd[i]);
            if (mode != 3 || text.length() == 0 || cmd[i].getCommandType() != 2)
            {
                c.setCommand(cmd[i], null);
            }
        }
        if (mode == 3 && this.text.length() != 0)
        {
            c.setCommand(cmdSelect, null);
        }
    }

    /** Executes specified actions, marked by flags; */
    private void runActions(int a)
    {
        GameMIDlet url;

        int u;
        int n;
        int j;

        // call actions
        for (int i = 7, a2; i >= 0; i--)
        {
            // Bits run from 7 down to 0 with a2 = 1 << i, so slot writes (32) come before rotation
            // (4), browse (2) and navigation (1). Flags come from one unsigned byte, so a stays
            // below 256 and each bit is tested once. Bits 3, 4, 6 and 7 are only cleared.
            a2 = 1;
            for (int j2 = 0; j2 < i; j2++)
            {
                a2 <<= 1;
            }
            if (a >= a2)
            {
                switch (i)
                {
                    case 0: // action
                        u = table[Dice.selected][1];
                        // The target level's saved selection is reset so it opens at its first
                        // item.
                        Dice.selections[u - 1] = 0;
                        loadLevel(u);
                        break;
                    case 1: // browse
                        if (Dice.getPlatform() == 4) {
                            try
                            {
                                url = GameMIDlet.getInstance();
                                String moreGamesUrlDD =
                                    url.getAppProperty("MIDlet-MoreGames-URL");
                                if (moreGamesUrlDD != null)
                                {
                                    moreGamesUrl = moreGamesUrlDD;
                                    // A property ending in '?' gets "tok=" directly and any other
                                    // gets "&tok="; without the property the built-in address is
                                    // opened without a token.
                                    if (moreGamesUrl.charAt(moreGamesUrl.length() - 1) != '?')
                                    {
                                        moreGamesUrl += "&";
                                    }
                                    moreGamesUrl += "tok=" + url.tokenSource.getToken();
                                }

                                url.platformRequest(moreGamesUrl);
                                // Returning skips the lower bit, so a browse item never also
                                // navigates.
                                return;
                            }
                            catch (Exception e)
                            {
                                System.err.println(e.getMessage());
                                return;
                            }
                        } else {
                            // just go to the menu
                            state = 4;
                            dirty = true;
                        }
                        break;
                    case 2: // 'rotation' cycle
                        // get count
                        n = table[Dice.selected][3];

                        // In Java, -1 % n is -1, which is wrapped to n - 1: with 3 choices, value
                        // 0 and a left press give 2. n must be nonzero.
                        j = (Dice.getValue(table[Dice.selected][0]) + pageDlt) % n;

                        if (j < 0)
                        {
                            j = n - 1;
                        }

                        // update item's OID data
                        Dice.setValue(table[Dice.selected][0], j);
                        // update label
                        MenuView.setItem(Dice.selected, null, labels[table[Dice.selected][4] + j], 0);
                        MenuView.scroll(0);
                        break;
                    case 5:

                        // get count
                        n = table[Dice.selected][5];

                        // start from item
                        j = table[Dice.selected][6];

                        // Slots are (OID, value) pairs: n = 4 sets two values, so the slot count
                        // should be even.
                        for(int i2 = 0; i2 < n; i2+=2) {
                            Dice.setValue(slots[j+i2], slots[j+i2+1]);
                        }
                        break;

                }
                a -= a2;
            }
        }
    }

    public final void onKeyAction(int key)
    {
        // The game state is set to 0 before the level changes.
        Dice.mode = 0;
        switch (key)
        {
            case 1:
                loadLevel(entryId);
                break;
            case 2:
                loadLevel(altEntry);
                break;
        }
    }

    /**
     * The view is reset before the game state changes.
     */
    public final void processState()
    {
        if (dirty)
        {
            MenuView.reset();
            Dice.mode = state;
            dirty = false;
        }
    }

    public final void onEnter()
    {
    }

    /** The text typed into field 0. */
    public final String getToken()
    {
        return Dice.getString(0);
    }

    /** Screen updating. */
    public final void update(int dt, int keyHeld)
    {
        timeout -= dt;
        timeout = Math.max(0, timeout);
        // After the multi-tap pause the letter is committed and the text redrawn; at 20 characters
        // no redraw happens.
        if (timeout == 0 && !first && mode == 3 && text.length() < 20)
        {
            ltr = -1;
            if (flags == 0)
            {
                MenuView.setText(this.text.toString() + "_");
            }
            else
            {
                MenuView.setText(this.text.toString());
            }
            MenuView.scroll(0);
            first = true;
        }

        if (reset)
        {
            // reset menu
            buildScreen();
            // Pending deltas and action from before the rebuild are dropped so they do not act on
            // the new screen.
            reset = false;
            lineDlt = pageDlt = 0;
            action = false;
        }

        if (lineDlt != 0)
        {

            if (mode == 0)
            {
                // The selection stays within 0..count-1 and is saved per level for buildScreen to
                // restore.
                if (Dice.selected + lineDlt >= 0 && Dice.selected + lineDlt < count)
                {
                    Dice.selected += lineDlt;
                    MenuView.scroll(lineDlt);
                    Dice.selections[Dice.getLevel() - 1] = Dice.selected;
                }
            }
            else if (mode == 2 && lineDlt == 1 && MenuView.isAtEnd())
            {
                // Down at the end of a message leaves to altEntry.
                MenuView.reset();
                loadLevel(altEntry);
            }
            else
            {
                MenuView.scroll(lineDlt);
            }
            lineDlt = 0;
        }


        if (pageDlt != 0)
        {
            // Left and right only cycle items whose flags are exactly 4 and whose mode is 0; the
            // locale list (level 22) has no item rows.
            if (mode == 0 && Dice.getLevel() != 22 && table[Dice.selected][2] == 4 && table[Dice.selected][7] == 0)
            {
                runActions(4);
            }
            pageDlt = 0;
        }
        if (action)
        {
            action = false;
            if (mode == 2)
            {
                MenuView.reset();
                loadLevel(altEntry);
            }
            else if (Dice.getLevel() == 22)
            {
                // set player's location
                Dice.setValue(2, Dice.selected);
                MenuView.reset();
                // go for default mode
                loadLevel(entryId);
            }
            else if (table[Dice.selected][7] == 0)
            {
                // Fire on a pure rotation item advances it by one; with other bits set pageDlt is
                // 0 and the choice is kept.
                if (table[Dice.selected][2] == 4) // page
                {
                    pageDlt = 1;
                    runActions(table[Dice.selected][2]);
                    pageDlt = 0;
                }
                else
                {
                    runActions(table[Dice.selected][2]);
                }
            }
        }
        if (cmdPressed)
        {
            loadLevel(altEntry);
            cmdPressed = false;
        }
    }

    public final void paintFrame(Graphics g, boolean painted)
    {
        MenuView.paint(g);
        return;
    }

    /**
     * c is the key code here and hides the canvas field c; g is the game action.
     */
    public final void handleKey(int c, int g)
    {
        if (mode == 3)
        { // Editor mode
            if (c >= '0' && c <= '9')
            { // digit keys
                // c is now the digit 0-9 used to index letters.
                c -= '0';

                if (flags == 1) {
                    appendChar((char)(c+'0'));
                } else {

                    // The same key before timeout cycles the last character through its group: a
                    // 3-letter group gives indexes 0, 1, 2, 0.
                    if (c == this.ltr)
                    {
                        // set next letter
                        index++;
                        index %= letters[c].length();
                        this.text.setCharAt(text.length() - 1, letters[c].charAt(index));

                        Dice.setString(fieldID, this.text.toString());

                    }
                    else
                    {
                        index = 0;
                        appendChar(letters[c].charAt(this.index));
                    }
                }

                // The first character makes the delete command replace BACK.
                if (text.length() == 1)
                {
                    updateCommands();
                }
                ltr = c;
                timeout = 1200;
                MenuView.setText(this.text.toString());
                MenuView.scroll(0);
            }
            else if (c == '#' || c == '8' || g == Canvas.DOWN)
            {
                // commit the current letter
                timeout = 0;
                ltr = -1;
            }
            first = false;

            // Key code -8 deletes the last character.
            if (c == -8 && mode == 3 && text.length() != 0)
            {
                appendChar('\0');
                return;
            }

        } else {
            // Navigation only records a delta; update applies it.
            if (c == '2' || g == Canvas.UP)
            {
                lineDlt = -1;
                return;
            }
            if (c == '8' || g == Canvas.DOWN)
            {
                lineDlt = 1;
                return;
            }
            if (c == '5' || g == Canvas.FIRE)
            {
                action = true;
                return;
            }
            if (c == '4' || g == Canvas.LEFT)
            {
                pageDlt = -1;
                return;
            }
            if (c == '6' || g == Canvas.RIGHT)
            {
                pageDlt = 1;
            }

        }

    }

    public final void handleCommand(Command cmd)
    {
        switch (cmd.getCommandType())
        {
            case 2: // BACK
                // BACK acts only in item, select and text modes.
                if (mode != 0 && mode != 1 && mode != 3)
                {
                    return;
                }
                cmdPressed = true;
                break;
            case 3: // CANCEL
                // While text remains, CANCEL deletes a character.
                if(mode == 3 && text.length() != 0)
                {
                    appendChar('\0');
                    return;
                }
                break;
            // Type 4 is Command.OK and works like fire.
            case 4:

                action = true;

                break;
            // Type 7 is Command.EXIT and runs the browse action.
            case 7:
                runActions(2);
                break;

        }
    }

    private void appendChar(char c)
    {

        // '\0' is the delete marker, so it can never be typed in.
        if (c == '\0')
        {
            text.deleteCharAt(text.length() - 1);
            first = false;
            // Empty text brings BACK back in place of the delete command.
            if (this.text.length() == 0)
            {
                updateCommands();
            }
        }
        else
        {
            // At 20 characters a new character replaces the last one.
            if (text.length() < 20)
            {
                text.append(c);
            }
            else
            {
                text.setCharAt(text.length() - 1, c);
            }
        }
        // Every change is stored under fieldID at once.
        Dice.setString(fieldID, this.text.toString());
    }

    /** Reads a value of the given kind from the current script position, or skips -n bytes. */
    private static int readValue(int n)
    {
        int val = 0;
        try
        {
            // The kind is not a byte width: 1 is a signed byte, 2 an unsigned byte, 3 a signed
            // two-byte short and 4 an int. Any other n, including 0, skips -n bytes and returns 0.
            switch (n)
            {
                case 1:
                    val = stream.readByte();
                    break;
                case 2:
                    val = stream.readUnsignedByte();
                    break;
                case 3:
                    val = stream.readShort();
                    break;
                case 4:
                    val = stream.readInt();
                    break;
                default:
                    stream.skipBytes(-n);
            }
        }
        catch (Exception e)
        {
        }
        // Read failures and end of stream return 0, so a truncated script reads as zeros.
        return val;
    }
}
