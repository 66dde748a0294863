/*
 * Callback with one method that receives a list of KeyPairBoolData items.
 */
package sa.gov.dratefen.bayanati.CustomSpinner;

import java.util.List;

public interface SpinnerListener {
	void onItemsSelected(List<KeyPairBoolData> items);
}
