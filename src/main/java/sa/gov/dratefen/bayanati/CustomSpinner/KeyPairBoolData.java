package sa.gov.dratefen.bayanati.CustomSpinner;

/**
 * One entry of a MultiSpinnerSearch: a numeric id, the name shown, and whether it is ticked.
 */
public class KeyPairBoolData {

	int id;
	String name;
	boolean selected;

	public KeyPairBoolData(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
