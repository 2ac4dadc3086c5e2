/*
 * Contract for reading and changing which entry, by integer index, a panel shows.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A panel that shows one of several entries, selected by index.
 */
public interface IndexedPanel {
    public int getSelectedIndex();

    public void setSelectedIndex(int newIndex);
}
