/*
 * Adds writing to Store: putString edits values in memory, and save persists them.
 */
package app.codec;

/**
 * Supports read/write/load/save
 */
public abstract class EditableStore implements Store<EditableStore> {

    @Override
    public abstract EditableStore load();

    @Override
    public abstract String getString(String key, String defVal);

    public abstract EditableStore save();

    public abstract EditableStore putString(String key, String value);
}
