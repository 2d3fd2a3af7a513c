package bradezo.learn.draw;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the outline of the shape in a picture: the pixels that are not transparent. The walk
 * goes along pixel corners, clockwise on screen, from the top-left corner of the first shape pixel
 * in reading order, one N, E, S or W step at a time, until it is back at that corner.
 */
public class MarchingSquares {

	// Steps of the last traced perimeter
	public static int SurfaceLen;

	private final int width;
	private final int height;
	private final int[] pixels;

	public MarchingSquares(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	private boolean isSet(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height && (pixels[y * width + x] >>> 24) != 0;
	}

	/**
	 * Throws IllegalArgumentException when the picture has no shape pixel.
	 */
	public Path identifyPerimeter() {
		int start = 0;
		while (start < width * height && !isSet(start % width, start / width)) {
			start++;
		}
		if (start == width * height) {
			throw new IllegalArgumentException("No shape in the picture");
		}
		int originX = start % width;
		int originY = start / width;

		List<Direction> directions = new ArrayList<Direction>();
		int x = originX;
		int y = originY;
		Direction previous = null;
		do {
			// The four pixels around corner (x, y): up-left, up-right, down-left, down-right
			int state = (isSet(x - 1, y - 1) ? 1 : 0) | (isSet(x, y - 1) ? 2 : 0)
					| (isSet(x - 1, y) ? 4 : 0) | (isSet(x, y) ? 8 : 0);
			Direction step;
			switch (state) {
			case 2: case 10: case 14:
				step = Direction.N;
				break;
			case 4: case 5: case 7:
				step = Direction.S;
				break;
			case 1: case 3: case 11:
				step = Direction.W;
				break;
			case 6:
				// Pixels that touch at a corner belong to one shape
				step = previous == Direction.E ? Direction.N : Direction.S;
				break;
			case 9:
				step = previous == Direction.S ? Direction.E : Direction.W;
				break;
			default: // 8, 12, 13
				step = Direction.E;
				break;
			}
			switch (step) {
			case N:
				y--;
				break;
			case S:
				y++;
				break;
			case W:
				x--;
				break;
			default:
				x++;
				break;
			}
			directions.add(step);
			previous = step;
		} while (x != originX || y != originY);

		SurfaceLen = directions.size();
		return new Path(originX, originY, directions);
	}
}
