package com.torroto.model;

/**
 * One selectable refinement, category or sort option. The id is a page URL for scraped shops or a
 * bol category id. A non-empty selected value means the refinement is active.
 */
public class RefinementModel implements Filter {

    private int count;
    /**
     * Set when the refinement is applied by posting a form, with the id as the field value.
     */
    private Form form;
    private String id;
    private String imageUrl;
    private String name;
    private String selected;
    /**
     * Holds extra data for the caller, such as bol's sorting option (an enum, so the model stays
     * serializable).
     */
    private Object tag;

    /**
     * Equal when both id and name are equal (nulls included), which lets lists of active filters
     * drop duplicates.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RefinementModel)) {
            return false;
        }
        final RefinementModel other = (RefinementModel) o;
        return (id == null ? other.id == null : id.equals(other.id))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return 31 * (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
    }

    /**
     * The number of items behind the refinement. 0 means unknown and is not shown.
     */
    public int getCount() {
        return count;
    }

    public Form getForm() {
        return form;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getSelected() {
        return selected;
    }

    public Object getTag() {
        return tag;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setForm(final Form form) {
        this.form = form;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setSelected(final String selected) {
        this.selected = selected;
    }

    public void setTag(final Object tag) {
        this.tag = tag;
    }
}
