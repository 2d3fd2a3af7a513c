package bradezo.learn.draw;

/**
 * One step of a traced outline, on the screen's axes: N is up (y - 1), E is right (x + 1).
 */
public enum Direction {
	N, NE, E, SE, S, SW, W, NW
}
