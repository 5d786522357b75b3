/**
 * Per-type data of the enemies. forType gives the hurtBoxFrames table that Hero.checkAttackHit
 * indexes with Npc.hitStreak (0 to 3): the frame whose box is the enemy's hurt box, or -1 where it
 * can't be hit. Every type's data file shares one layout, in which frame 0 holds the body box.
 */
public final class NpcData {
    /**
     * Every type gets this one shared array, so a write into it changes every type.
     */
    private static final int[] HURT_BOX_FRAMES = {0, 0, 0, 0};

    public static int[] forType(int npcType) {
        return HURT_BOX_FRAMES;
    }
}
