package unnamed;

/** A filter as the filter strips list it: its id and its name. */
public class FilterItem {
    public int id;
    public String name;

    public FilterItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
