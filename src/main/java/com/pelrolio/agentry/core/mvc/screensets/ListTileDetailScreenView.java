package com.pelrolio.agentry.core.mvc.screensets;

/** View of a list tile. */
public interface ListTileDetailScreenView extends DetailScreenView {

    void retargetToRow(long row);
}
