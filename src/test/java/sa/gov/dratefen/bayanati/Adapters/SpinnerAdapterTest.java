/*
 * Checks SpinnerAdapter's drop-down rows under Robolectric. The first row shows a single space.
 * Tapping the "clear all" row unticks every item, and tapping the "select all" row ticks every
 * item. Tapping an item row toggles only that item. Item rows read two spaces, then "-" or a check
 * mark, then the item text.
 */
package sa.gov.dratefen.bayanati.Adapters;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sa.gov.dratefen.bayanati.DataModel.SpinnerItem;
import sa.gov.dratefen.bayanati.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpinnerAdapterTest {

    @Test
    public void selectAllClearAllAndToggleOneRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SpinnerItem> items = new ArrayList<>();
        // Positions matter: 0 is the blank row, 1 clear-all, 2 select-all, and items start at 3.
        for (String text : new String[]{"", "مسح الكل", "تحديد الكل", "أ", "ب"}) {
            SpinnerItem item = new SpinnerItem();
            item.setTagText(text);
            items.add(item);
        }
        Spinner spinner = new Spinner(activity);
        activity.setContentView(spinner);
        SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spinner_item, items, spinner);
        spinner.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(activity);

        // The blank first row renders as one space, not as an item line with a mark.
        assertEquals(" ", row(adapter, parent, 0).getText().toString());
        assertEquals("  - أ", row(adapter, parent, 3).getText().toString());

        // Select-all ticks both item rows, 3 and 4.
        row(adapter, parent, 2).performClick();
        assertEquals("  \u2714 أ", row(adapter, parent, 3).getText().toString());
        assertEquals("  \u2714 ب", row(adapter, parent, 4).getText().toString());

        // Clear-all then unticks both.
        row(adapter, parent, 1).performClick();
        assertEquals("  - أ", row(adapter, parent, 3).getText().toString());
        assertEquals("  - ب", row(adapter, parent, 4).getText().toString());

        // Toggling row 4 ticks ب alone and leaves أ unticked. The second tap below puts it back.
        row(adapter, parent, 4).performClick();
        assertEquals("  - أ", row(adapter, parent, 3).getText().toString());
        assertEquals("  \u2714 ب", row(adapter, parent, 4).getText().toString());
        row(adapter, parent, 4).performClick();
        assertEquals("  - ب", row(adapter, parent, 4).getText().toString());
    }

    /**
     * Each call inflates a fresh view with a null convertView, so every assertion reads the
     * adapter's current state and not an old row.
     */
    private TextView row(SpinnerAdapter adapter, FrameLayout parent, int position) {
        return (TextView) adapter.getDropDownView(position, null, parent).findViewById(R.id.spinnerItemTV);
    }
}
