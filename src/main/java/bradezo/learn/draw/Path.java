package bradezo.learn.draw;

import java.util.List;

/**
 * A traced outline: its origin corner and the one-pixel steps that walk it from there.
 */
public class Path {

	private final int originX;
	private final int originY;
	private final List<Direction> directions;

	public Path(int originX, int originY, List<Direction> directions) {
		this.originX = originX;
		this.originY = originY;
		this.directions = directions;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	public List<Direction> getDirections() {
		return directions;
	}
}
