/**
 * Frame sequences of the Npc states, one entry a phase. Each entry is a frame index into the
 * type's /npcN.s, or -1 for a phase where nothing is drawn. Every type's data file shares one
 * layout (frame 0 standing, 1 striking, 2 reeling), so one set of sequences serves every type.
 */
public final class NpcFrames {
    /**
     * Each method returns the same shared array for every type, so a caller that writes into one
     * changes it for all.
     */
    private static final int[] IDLE = {0, 0, 0, 0};
    private static final int[] ATTACK = {0, 1, 1, 1, 0};
    private static final int[] GRAB = {1, 1, 1, 1, 1};
    private static final int[] HURT = {2, 2, 2, 2};
    // Knock-up and death follow the 14-phase arc that drawGameScreen moves the enemy along.
    private static final int[] KNOCK_UP = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0};
    /**
     * Length 16, so removal comes at entry 14, the first -1. The two -1 phases are never drawn.
     */
    private static final int[] DEATH = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, -1, -1};

    /** State 1. For the breakable prop (type 11) this is its break animation. */
    public static int[] idleFrames(int npcType) {
        return IDLE;
    }

    /** State 2. */
    public static int[] attackFrames(int npcType) {
        return ATTACK;
    }

    /** State 3. */
    public static int[] grabFrames(int npcType) {
        return GRAB;
    }

    /** State 4. */
    public static int[] hurtFrames(int npcType) {
        return HURT;
    }

    /** State 5. */
    public static int[] knockUpFrames(int npcType) {
        return KNOCK_UP;
    }

    /** State 6. The enemy is removed at entry length - 2. */
    public static int[] deathFrames(int npcType) {
        return DEATH;
    }
}
