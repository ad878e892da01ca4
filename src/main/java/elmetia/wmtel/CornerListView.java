/*
 * A ListView with only the inflation constructor, so it can be named in layout XML and used like a
 * plain ListView.
 */
package elmetia.wmtel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the More screen.
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
