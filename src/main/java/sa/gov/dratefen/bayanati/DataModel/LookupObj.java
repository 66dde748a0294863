package sa.gov.dratefen.bayanati.DataModel;

/**
 * One entry of a lookup list: the text shown to the user and the id sent to the server. Both are
 * stored as passed.
 */
public class LookupObj {

    String name;
    String id;

    public LookupObj(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * ArrayAdapter and AutoCompleteTextView show and filter items by toString(), so this returns
     * the name.
     */
    @Override
    public String toString() {
        return name;
    }
}
