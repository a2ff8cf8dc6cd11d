/**
 * What owns entities, such as the player's roster; count is how many it owns.
 */
public final class EntityOwner {
    /**
     * MatchRound sets this from rounds.dat for each map entry it reads.
     */
    public int count;
}
