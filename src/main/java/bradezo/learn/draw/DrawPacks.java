/*
 * Record of a drawing pack that keeps only its short name and purchase state from the constructor;
 * loaded starts false and can only become true.
 */
package bradezo.learn.draw;

public class DrawPacks {

	private boolean PackState;// bayed or not
	private final String shortPackName;
	private boolean Loaded;

	public DrawPacks(String name, String shortName, boolean state, String price) {

		shortPackName = shortName;
		PackState = state;
		Loaded = false;
	}

	public String GetShortName() {
		return shortPackName;
	}

	public boolean isBayed() {
		return PackState;
	}

	public boolean isLoaded() {
		return Loaded;
	}

	public void setLoaded() {
		Loaded = true;
	}

}
