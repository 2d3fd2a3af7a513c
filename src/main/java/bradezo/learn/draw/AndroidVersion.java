/*
 * Holds one int image value, read and written through its two accessors.
 */
package bradezo.learn.draw;

class AndroidVersion {

	private int recyclerViewImage;

     public int getrecyclerViewImage() {
		return recyclerViewImage;
	}

	public void setrecyclerViewImage(int recyclerViewImage) {
		this.recyclerViewImage = recyclerViewImage;
	}
}
