/**
 * Shared mutable state for a game object: position, size, facing, health, age, animation frames
 * and colors, plus an owner; subclasses supply per-frame update, drawing, damage handling and
 * reset.
 */
public abstract class Entity {
   public int posX;
   public int posY;
   public boolean visible;
   public byte direction;
   public boolean active;
   public boolean dead;
    public int[] frames = {0};
   public int hp;
   public short[] frameData;
   public int[] colors;
   public int width;
   public int height;
   public int age;
   public int timer;
   public int level;
   public byte facing;
    public EntityOwner owner;

    public Entity(MatchRound round) {
    }

   public abstract void update();

   public abstract void draw();

   public abstract void onHit(int amount);

   public abstract void reset();
}
