/*
 * Tests MarchingSquares on pictures built from filled rectangles. picture() paints them opaque on
 * a transparent ground, and walk() replays each Path to check that it closes, stays within the
 * given bounds, runs clockwise and matches the static SurfaceLen. The expected step counts are
 * perimeters in pixel edges.
 */
package bradezo.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The outline tracing on shapes of known size.
 */
public class MarchingSquaresTest {

	private static final int SHAPE = 0xFF000000;

	private static int[] picture(int width, int height, int[]... rectangles) {
		int[] pixels = new int[width * height];
		for (int[] r : rectangles) {
			// r is {x, y, width, height}; overlapping rectangles simply paint the same pixels
			// again.
			for (int y = r[1]; y < r[1] + r[3]; y++) {
				for (int x = r[0]; x < r[0] + r[2]; x++) {
					pixels[y * width + x] = SHAPE;
				}
			}
		}
		return pixels;
	}

	// Walks the outline and checks that it closes, that it never leaves the shape's bounding box,
	// and that it goes clockwise; returns its step count
	private static int walk(Path path, int left, int top, int right, int bottom) {
		int x = path.getOriginX();
		int y = path.getOriginY();
		int area = 0;
		for (Direction step : path.getDirections()) {
			// Parsing the name lets NE or SW move along both axes, though identifyPerimeter only
			// emits N, E, S and W.
			int dx = step.name().contains("E") ? 1 : step.name().contains("W") ? -1 : 0;
			int dy = step.name().contains("S") ? 1 : step.name().contains("N") ? -1 : 0;
			// This is twice the signed area (shoelace). With y pointing down, a clockwise walk
			// gives a positive sum: a one-pixel square from (0, 0) going E, S, W, N adds 0 + 1 + 1
			// + 0 = 2.
			area += x * dy - y * dx;
			x += dx;
			y += dy;
			// The bounds are inclusive, since corners run from left to left + width.
			assertTrue(x >= left && x <= right && y >= top && y <= bottom);
		}
		assertEquals(path.getOriginX(), x);
		assertEquals(path.getOriginY(), y);
		assertTrue(area > 0);
		assertEquals(MarchingSquares.SurfaceLen, path.getDirections().size());
		return path.getDirections().size();
	}

	@Test
	public void squareOfSideNTakesFourNStepsFromItsTopLeftCorner() {
		Path path = new MarchingSquares(30, 20, picture(30, 20, new int[] { 5, 7, 10, 10 })).identifyPerimeter();
		assertEquals(5, path.getOriginX());
		assertEquals(7, path.getOriginY());
		assertEquals(Direction.E, path.getDirections().get(0));
		// A 10 x 10 square has 4 * 10 = 40 edges, and the walk starts at (5, 7) heading E.
		assertEquals(40, walk(path, 5, 7, 15, 17));
	}

	@Test
	public void shapesAtTheEdgesConcaveOrTouchingAtACornerAreTracedWhole() {
		// The whole picture
		assertEquals(24, walk(new MarchingSquares(8, 4, picture(8, 4, new int[] { 0, 0, 8, 4 })).identifyPerimeter(), 0, 0, 8, 4));
		// An L: a 6 x 2 bar over a 2 x 4 leg
		int[] l = picture(10, 10, new int[] { 1, 1, 6, 2 }, new int[] { 1, 3, 2, 4 });
		// The L lacks only its inner corner, so its perimeter equals its 6 x 6 bounding box: 2 *
		// (6 + 6) = 24.
		assertEquals(2 * (6 + 6), walk(new MarchingSquares(10, 10, l).identifyPerimeter(), 1, 1, 7, 7));
		// Two squares meeting at a corner, both ways round
		int[] down = picture(10, 10, new int[] { 1, 1, 3, 3 }, new int[] { 4, 4, 2, 2 });
		// Corner (4, 4) has up-left (3, 3) and down-right (4, 4) set, which is state 9. The single
		// outline takes in both perimeters, 12 + 8.
		assertEquals(12 + 8, walk(new MarchingSquares(10, 10, down).identifyPerimeter(), 1, 1, 6, 6));
		int[] up = picture(10, 10, new int[] { 4, 1, 3, 3 }, new int[] { 2, 4, 2, 2 });
		// Here corner (4, 4) has up-right (4, 3) and down-left (3, 4) set, which is state 6.
		assertEquals(12 + 8, walk(new MarchingSquares(10, 10, up).identifyPerimeter(), 2, 1, 7, 6));
	}

	@Test
	public void onlyPixelsThatAreNotTransparentAreTheShape() {
		int[] pixels = picture(10, 10, new int[] { 2, 2, 3, 3 });
		pixels[0] = 0x00FFFFFF;
		// An alpha of 0x01 still counts as shape, and pixel 0 has alpha 0, so the walk starts at
		// (2, 2) with 12 steps.
		pixels[2 * 10 + 2] = 0x01000000;
		Path path = new MarchingSquares(10, 10, pixels).identifyPerimeter();
		assertEquals(2, path.getOriginX());
		assertEquals(12, walk(path, 2, 2, 5, 5));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aPictureWithNoShapeHasNoOutline() {
		// A fresh int array is all zero, so every pixel has alpha 0.
		new MarchingSquares(4, 4, new int[16]).identifyPerimeter();
	}
}
