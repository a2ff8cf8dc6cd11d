import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

/**
 * One round on a save slot's map: the setup screen, then the match of five periods. The values
 * come from rounds.dat: the teams, then one entry a map.
 */
public final class MatchRound {
    /** The player's side: strength, speed and the roster it has room for. */
    public static final class Player {
        public int strength;
        public int speed;
        public EntityOwner roster = new EntityOwner();
        public int maxRoster;
    }

    /**
     * These are static, so each new round replaces them for every holder.
     */
    public static String[] teamNames;
    // Per team: low, high, percent, and the values shown beside labels 90, 89 and 91.
    public static int[][] teamStats;

    public boolean[] unlocked;
    public byte[] dayCounts = new byte[7];
    public int[] stats = new int[7];
    public int power, defense, speed, stamina, skill, luck;
    public Player player = new Player();
    public String helpId;
    public String soundId;
    public byte teamIndex;
    public boolean hintsEnabled;
    public int nextScreen, nextAction, nextLevel;

    public int outcome;
    public int firstScore, secondScore, thirdScore, fourthScore, fifthScore;
    public int tryCount;

    private final byte slot;
    private int map;
    private int points;
    private int target;
    private ResourcePack pack;
    private final Random random = new Random();

    /** A new game writes the slot as map 0 with no points; otherwise the slot is read. */
    public MatchRound(byte slot, boolean newGame, boolean hintsOn) throws Exception {
        this.slot = slot;
        hintsEnabled = hintsOn;
        if (newGame) {
            // A new game leaves map at 0, so only the first entry of rounds.dat is used.
            writeSlot(0, 0);
        } else {
            // A slot holds the map index as a byte, then the points as an int.
            RecordStore file = new RecordStore("reg" + slot + ".dat");
            file.open();
            DataInputStream in = file.getInputStream();
            map = in.readByte();
            points = in.readInt();
            file.close();
        }
        DataInputStream in = Display.openStream("rounds.dat");
        int teams = in.readShort();
        teamNames = new String[teams];
        teamStats = new int[teams][6];
        for (int t = 0; t < teams; t++) {
            teamNames[t] = Text.get(in.readShort());
            for (int i = 0; i < 6; i++) {
                teamStats[t][i] = in.readShort();
            }
        }
        // One flag per team, refilled by every entry read below.
        unlocked = new boolean[teams];
        // Entries before this map's are read over.
        for (int m = 0; m <= map; m++) {
            // Each pass overwrites these fields, so for map 2 three entries are read and only the
            // third stays.
            target = in.readShort();
            helpId = Text.get(in.readShort());
            soundId = in.readUTF();
            for (int t = 0; t < teams; t++) {
                unlocked[t] = in.readByte() == 1;
            }
            in.readFully(dayCounts);
            for (int i = 0; i < 7; i++) {
                stats[i] = in.readShort();
            }
            power = in.readShort();
            defense = in.readShort();
            speed = in.readShort();
            stamina = in.readShort();
            skill = in.readShort();
            luck = in.readShort();
            player.strength = in.readShort();
            player.speed = in.readShort();
            player.roster.count = in.readShort();
            player.maxRoster = in.readShort();
        }
        in.close();
        // teamIndex starts at 0, so this picks the lowest unlocked team; at least one team must be
        // unlocked.
        while (!unlocked[teamIndex]) {
            teamIndex++;
        }
    }

    /**
     * Writes the whole slot again in the layout the constructor reads.
     */
    private void writeSlot(int newMap, int newPoints) throws Exception {
        RecordStore file = new RecordStore("reg" + slot + ".dat");
        file.open();
        DataOutputStream out = file.getOutputStream();
        out.writeByte(newMap);
        out.writeInt(newPoints);
        // The record reaches RMS when the file is closed, not the stream.
        out.close();
        file.close();
    }

    /**
     * Outcome 1 when the player backs out of the setup screen; else the match: 0 when the total
     * reaches the map's target, which saves the next map and the points, or 2.
     */
    public final void execute() throws Exception {
        Display.playMusic(soundId, true);
        pack = new ResourcePack("round.lmb");
        new CreationScreen(pack, this).execute();
        // Only nextScreen 6 after the setup screen goes on to the match.
        if (nextScreen != 6) {
            outcome = 1;
        } else {
            if (hintsEnabled) {
                InfoBox hint = new InfoBox(5, 65, Screen.height - 55, "fontSmall", helpId, GameMain.palettes[0], 0,
                        20, Text.get(117), pack);
                hint.execute();
                hint.close();
                // InfoBox unloads the font it was given.
                Text.loadFont("fontSmall");
            }
            int[] team = teamStats[teamIndex];
            int[] scores = new int[5];
            for (int i = 0; i < 5; i++) {
                // The roll is uniform over low to high inclusive; low 3 and high 7 give 3 to 7.
                // High must not be below low, or nextInt throws.
                int roll = team[0] + random.nextInt(team[1] - team[0] + 1);
                // team[2] is the percent chance that a period scores; a period that misses keeps
                // 0, though its roll is still drawn.
                if (random.nextInt(100) < team[2]) {
                    // Counts only the periods that scored.
                    tryCount++;
                    scores[i] = roll;
                }
            }
            firstScore = scores[0];
            secondScore = scores[1];
            thirdScore = scores[2];
            fourthScore = scores[3];
            fifthScore = scores[4];
            int total = firstScore + secondScore + thirdScore + fourthScore + fifthScore;
            // A total of 12 against a target of 10 saves map + 1 and adds 12 to the stored points.
            if (total >= target) {
                writeSlot(map + 1, points + total);
                outcome = 0;
            } else {
                outcome = 2;
            }
        }
        // Music stops for every outcome, backing out included.
        Display.stopMusic();
    }

    public final void close() {
        // pack is only set by execute, so close must come after it.
        pack.release();
    }
}
