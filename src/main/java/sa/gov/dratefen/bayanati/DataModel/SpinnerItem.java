/*
 * Holds one selectable entry with an id, display text and a selected flag. The text is written
 * with setTagText and read with getDataText, and the fields start as null, null and false.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class SpinnerItem {
    private String Id;
    private String data;
    private boolean selected;

    public String getId() {
        return Id;
    }

    public void setId(String TagId) {
        this.Id = TagId;
    }

    public String getDataText() {
        return data;
    }

    public void setTagText(String tagText) {
        this.data = tagText;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
