/*
 * Lists one row per book of Start.Images, each showing that book's first picture. Rows are added
 * in list order, so a tapped row's position is the book's index. On a tap it hands that index to
 * the show or draw view of every screen whose static view is set, then closes.
 */
package bradezo.learn.draw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the books by their first picture. The chosen book is set on the screen that opened the
 * list: the one whose static view is set (each screen's quit() clears its own).
 */
public class choose_book extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_book);

		ArrayList<AndroidVersion> books = new ArrayList<AndroidVersion>();
		for (List<Integer> book : Start.Images) {
			AndroidVersion item = new AndroidVersion();
			// get(0) throws on an empty book, so each book needs at least one picture.
			item.setrecyclerViewImage(book.get(0));
			books.add(item);
		}

		ListView list = (ListView) findViewById(R.id.books);
		// Resource id 0 is passed because getView builds every row itself and never inflates a
		// layout.
		list.setAdapter(new ArrayAdapter<AndroidVersion>(this, 0, books) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every row is a bare ImageView, so a recycled row is reused as it is and only its
				// image changes.
				ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				image.setImageResource(getItem(position).getrecyclerViewImage());
				return image;
			}
		});
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int book, long id) {
		if (Main.showView != null) {
			Main.showView.SetFirstPicture(book);
		}
		if (Dotted.drawView != null) {
			Dotted.drawView.SetFirstPicture(book);
		}
		if (MainShowOnly.showView != null) {
			MainShowOnly.showView.SetFirstPicture(book);
		}
		// If more than one static view is set, each of them gets the book before the list closes.
		finish();
	}
}
