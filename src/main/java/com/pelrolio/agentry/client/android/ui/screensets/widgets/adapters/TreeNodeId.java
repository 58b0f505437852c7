package com.pelrolio.agentry.client.android.ui.screensets.widgets.adapters;

import java.util.Arrays;

/**
 * A node of the tree widget's tree. The tree is made from the model's rows: a node at level d
 * stands for the rows whose level strings 0..d equal its path, and a node at the last level is one
 * row (a leaf). getLeaf() is a model row: the row itself for a leaf, the first row of the group
 * otherwise.
 */
public class TreeNodeId {
    private final String[] _path;
    private final boolean _isLeaf;
    private int _row;

    public TreeNodeId(String[] path, int row, boolean isLeaf) {
        _path = path;
        _row = row;
        _isLeaf = isLeaf;
    }

    public TreeNodeId dup() {
        return new TreeNodeId(_path.clone(), _row, _isLeaf);
    }

    /** @return the node's depth, 0 for the top level */
    public int getLevel() {
        return _path.length - 1;
    }

    String[] getPath() {
        return _path;
    }

    public boolean isLeaf() {
        return _isLeaf;
    }

    /** @return the model row this node stands for */
    public int getLeaf() {
        return _row;
    }

    void setLeaf(int row) {
        _row = row;
    }

    /** @return a number unique among the nodes shown: the level in the high half, the row in the low half */
    public long toLong() {
        return ((long) getLevel() << 32) | (_row & 0xffffffffL);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TreeNodeId)) {
            return false;
        }
        TreeNodeId other = (TreeNodeId) o;
        // Groups are the same node when their paths match; leaves must also be the same row.
        return _isLeaf == other._isLeaf && Arrays.equals(_path, other._path) && (!_isLeaf || _row == other._row);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_path);
    }

    @Override
    public String toString() {
        return Arrays.toString(_path) + (_isLeaf ? "#" + _row : "");
    }
}
