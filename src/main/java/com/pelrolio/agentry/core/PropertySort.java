package com.pelrolio.agentry.core;

/**
 * Simple wrapper class for holding a table sort property.
 */
public class PropertySort
{
    /**
     * The only field used by equals and hashCode; it never changes after construction.
     */
    private int _id;
    private String _internalName;
    private String _displayName;
    private boolean _isSelected;
    private boolean _isAscending;

    /**
     * Creates a new property sort with the supplied property settings.
     *
     * @param id              The identifier of the property.
     * @param internalName    Property name for application code
     * @param displayName     Property name shown for UI
     * @param selected        selected state of property
     * @param ascending       sort ascending state of property
     */
    public PropertySort(int id, String internalName, String displayName,
                        boolean selected, boolean ascending)
    {
        // No validation is done, so null names are stored as given.
        _id = id;
        _internalName = internalName;
        _displayName = displayName;
        _isSelected = selected;
        _isAscending = ascending;
    }

    /**
     * See parent documentation for details
     */
    public boolean equals(Object obj)
    {
        // The class must match exactly, so a subclass instance is never equal to a PropertySort,
        // even with the same id.
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        PropertySort that = (PropertySort)obj;

        // Identity is the id alone. Names and the selected and ascending flags are ignored, so
        // changing them never changes equality.
        return _id == that.getID();
    }

    /**
     * See parent documentation for details
     */
    public int hashCode()
    {
        // Uses only the id, matching equals, so instances stay findable in hash collections after
        // setSelectedState or setAscending.
        return _id;
    }

    /**
     * Gets the selected state for the property
     * @return the selected state of the property
     */
    public boolean isSelected()
    {
        return _isSelected;
    }

    /**
     * Sets the selected state for the property
     * @param selected the selected state to set
     */
    public void setSelectedState(boolean selected)
    {
        _isSelected = selected;
    }

    /**
     * Gets the identifier of the property
     * @return id of property
     */
    public int getID()
    {
        return _id;
    }

    /**
     * Gets the internal name of the property
     * @return internal name of property
     */
    public String getInternalName()
    {
        return _internalName;
    }

    /**
     * Gets the state of the ascending flag for the property
     * @return true if the ascending flag is set, false otherwise
     */
    public boolean isAscending()
    {
        return _isAscending;
    }

    /**
     * Sets the ascending flag for the property
     * @param ascending the ascending flag to set
     */
    public void setAscending(boolean ascending)
    {
        _isAscending = ascending;
    }

    /**
     * Gets the display name of the property
     * @return display name of property
     */
    public String getDisplayName()
    {
        return _displayName;
    }
}
