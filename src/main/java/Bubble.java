// One sprite on the field: an animal or villager (kind 0-7) or a zombie (8-10), in its keypad lane.
final class Bubble {

    float x;
    float y;
    float vx;
    float vy;
    float scale;
    int phase;
    int kind;
    int lane;
    boolean hit;
    boolean falling;

    // Places the sprite at (x, y), moving by (vx, vy) each frame, alive again.
    final void reset(float x, float y, float vx, float vy, int kind, int lane) {
	this.x = x;
	this.y = y;
	this.vx = vx;
	this.vy = vy;
	this.kind = kind;
	this.lane = lane;
	phase = 0;
	hit = false;
	falling = false;
	scale = 1.1f;
    }
}
