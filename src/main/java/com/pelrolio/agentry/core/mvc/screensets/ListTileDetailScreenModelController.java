package com.pelrolio.agentry.core.mvc.screensets;

/** Model of a tile that shows one row of a list tile widget. */
public interface ListTileDetailScreenModelController extends DetailScreenModelController {

    /**
     * Binds the tile to another row of the list.
     */
    void retargetToRow(long row);
}
