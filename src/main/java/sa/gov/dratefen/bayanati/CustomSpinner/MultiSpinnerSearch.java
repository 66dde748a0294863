package sa.gov.dratefen.bayanati.CustomSpinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner for picking several items. A tap opens a dialog with a tick box per item name; the
 * ticks change the items' selected flags directly. Closing the dialog calls onCancel, which shows
 * the selected names joined by ", " and reports the items to the listener.
 */
public class MultiSpinnerSearch extends Spinner implements DialogInterface.OnCancelListener {

	List<KeyPairBoolData> items = new ArrayList<>();
	SpinnerListener listener;

	public MultiSpinnerSearch(Context context) {
		super(context);
	}

	public MultiSpinnerSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the caller's list, not a copy. position is the index of an item to select as well, or
	 * -1 for none; items already marked selected stay selected. The listener is not called here.
	 */
	public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
		this.items = items;
		this.listener = listener;
		if (position != -1)
			items.get(position).setSelected(true);
		showSelected();
	}

	@Override
	public boolean performClick() {
		String[] names = new String[items.size()];
		boolean[] checked = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i).getName();
			checked[i] = items.get(i).isSelected();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				items.get(which).setSelected(isChecked);
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	/**
	 * Also called by the screen itself, with a null dialog, after it changed the selection in code.
	 * Before setItems there is no listener to tell.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		showSelected();
		if (listener != null)
			listener.onItemsSelected(items);
	}

	void showSelected() {
		String text = "";
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSelected()) {
				if (!text.isEmpty())
					text += ", ";
				text += items.get(i).getName();
			}
		}
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
	}
}
